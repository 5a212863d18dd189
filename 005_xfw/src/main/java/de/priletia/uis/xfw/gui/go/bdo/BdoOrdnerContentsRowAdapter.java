/*
 * Supplies table cells for a folder's contents. It puts an "Art" column holding the object kind in
 * front of the columns of a wrapped BenutzerobjektListeRowAdapter for the same object, and shifts
 * every later index by one when it delegates. Rows that are folders get a bold renderer.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.bdo.BdoOrdner;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.gui.go.AbstractGeschaeftsobjektRowAdapter;
import de.priletia.uis.xfw.gui.table.ExtTableCellRenderer;

import java.awt.Font;

import javax.swing.table.TableCellRenderer;

public final class BdoOrdnerContentsRowAdapter extends AbstractGeschaeftsobjektRowAdapter<Benutzerobjekt>
{
    /**
     * Shared by all rows and made bold once, when the class loads.
     */
    private static final ExtTableCellRenderer ordnerRenderer = new ExtTableCellRenderer();
    static
    {
        ordnerRenderer.setFontStyle(Font.BOLD);
    }

    private static final int COL_ART = 0;

    private static final String[] specialTitles =
            {"Art",};

    private static final int START = 0;
    /**
     * START is 0 and AFTER is 1, so column 0 is "Art" and any column n from 1 on maps to common
     * column n - 1. The column < START branches never apply here.
     */
    private static final int AFTER = START + specialTitles.length;

    private static final String[] titles = BenutzerobjektListeRowAdapter.insertColumnNames(specialTitles, START);

    private final BenutzerobjektListeRowAdapter mCommon;

    public BdoOrdnerContentsRowAdapter(Geschaeftsobjekt go, Object initParameter)
    {
        super(go, initParameter);
        mCommon = new BenutzerobjektListeRowAdapter(go, initParameter);
    }

    @Override
    public final Object getObjectAt(int column)
    {
        if (column < START)
            return mCommon.getObjectAt(column);
        if (column >= AFTER)
            return mCommon.getObjectAt(column - specialTitles.length);

        switch (column)
        {
            case COL_ART:
                return getGeschaeftsobjekt().getObjektArt();
            default:
                return null;
        }
    }

    @Override
    public TableCellRenderer getCellRenderer(int column)
    {
        // For folder rows, both the own column 0 and column 1, the first common column (1 - 1 ==
        // COL_ART), render bold. Other rows and columns return null.
        if (getGeschaeftsobjekt() instanceof BdoOrdner && (column == COL_ART || column - specialTitles.length == COL_ART))
        {
            return ordnerRenderer;
        }
        return null;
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
    public Class< ?> getColumnClass(int column)
    {
        if (column < START)
            return mCommon.getColumnClass(column);
        if (column >= AFTER)
            return mCommon.getColumnClass(column - specialTitles.length);
        // Only column 0 reaches this line, and it reports Object.class.
        return Object.class;
    }

    @Override
    public final int getPreferredColumnWidth(int column)
    {
        if (column < START)
            return mCommon.getPreferredColumnWidth(column);
        if (column >= AFTER)
            return mCommon.getPreferredColumnWidth(column - specialTitles.length);
        return -1;
    }

}
