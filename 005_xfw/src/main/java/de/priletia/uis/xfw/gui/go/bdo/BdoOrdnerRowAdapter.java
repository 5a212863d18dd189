/*
 * Supplies table cells for folders. It inserts an "Anzahl" column, holding the number of entries,
 * at index 1 among the columns of a wrapped BenutzerobjektListeRowAdapter for the same object.
 * Columns to either side are delegated, shifted by one after the inserted column.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.bdo.BdoOrdner;
import de.priletia.uis.xfw.gui.go.AbstractGeschaeftsobjektRowAdapter;

public final class BdoOrdnerRowAdapter extends AbstractGeschaeftsobjektRowAdapter<BdoOrdner>
{
    private static final String[] specialTitles =
            {"Anzahl"};

    /**
     * The count column is inserted at index 1; columns from AFTER on go to the common adapter
     * shifted by one, and column names come from insertColumnNames at index 1.
     */
    private static final int START = 1;
    private static final int AFTER = START + specialTitles.length;

    private static final String[] titles = BenutzerobjektListeRowAdapter.insertColumnNames(specialTitles, START);

    private final BenutzerobjektListeRowAdapter mCommon;

    public BdoOrdnerRowAdapter(Geschaeftsobjekt go, Object initParameter)
    {
        super(go, initParameter);
        mCommon = new BenutzerobjektListeRowAdapter(go, initParameter);
    }

    @Override
    public final Object getObjectAt(int column)
    {
        // For example, column 0 goes to common column 0, column 1 is the count, and column 2 goes
        // to common column 1.
        if (column < START)
            return mCommon.getObjectAt(column);
        if (column >= AFTER)
            return mCommon.getObjectAt(column - specialTitles.length);

        switch (column)
        {
            case START:
                // The cast needs the business object to be a BdoOrdner; otherwise it throws a
                // ClassCastException.
                return ((BdoOrdner) getGeschaeftsobjekt()).getAnzahlEintraege();
            default:
                return null;
        }
    }

    @Override
    public String getColumnName(int column)
    {
        return titles[column];
    }

    @Override
    public int getColumnCount()
    {
        return titles.length;
    }

    @Override
    public final int getPreferredColumnWidth(int column)
    {
        if (column < START)
            return mCommon.getPreferredColumnWidth(column);
        if (column >= AFTER)
            return mCommon.getPreferredColumnWidth(column - specialTitles.length);
        // The count column asks for a fixed preferred width of 50.
        if (column == START)
            return 50;
        return -1;
    }

}
