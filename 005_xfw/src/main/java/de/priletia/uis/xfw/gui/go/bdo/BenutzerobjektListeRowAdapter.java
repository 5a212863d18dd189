/*
 * Supplies one table row per Benutzerobjekt, with four columns: name, creation date, change date
 * and user. The business object is fetched once in the constructor and read on every cell request.
 * The static helpers build longer header arrays by splicing extra titles into TITLES.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.fw.util.FWDateTime;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.gui.go.AbstractGeschaeftsobjektRowAdapter;

public class BenutzerobjektListeRowAdapter extends AbstractGeschaeftsobjektRowAdapter<Benutzerobjekt> {

    public static final int COL_NAME = 0;
    public static final int COL_ANGELEGT = 1;
    public static final int COL_GEAENDERT = 2;
    public static final int COL_BENUTZER = 3;

    protected static final String[] TITLES = { 
            "Name", "angelegt", "ge\u00e4ndert", "Benutzername"};
    
    /**
     * Typed object taken from the superclass once at construction, so each cell lookup reads from
     * the same instance.
     */
    private final Benutzerobjekt bo;
    
    public BenutzerobjektListeRowAdapter(Geschaeftsobjekt go, Object initParameter) {
        super(go, initParameter);
        bo = getGeschaeftsobjekt();
    }

    @Override
    public Object getObjectAt(int column) {
        // Column indices outside 0..3 yield null here, whereas getColumnName would throw for the
        // same index.
        switch(column) {
        case COL_NAME:
            return bo.getName();
        case COL_ANGELEGT:
            // Both date columns read from the object's Verwaltungsinfo and pass through
            // FWDateTime.wrap before being returned.
            return FWDateTime.wrap(bo.getVerwaltungsinfo().getAnlagedatum());
        case COL_GEAENDERT:
            return FWDateTime.wrap(bo.getVerwaltungsinfo().getAenderungsdatum());
        case COL_BENUTZER:
            return bo.getBenutzer();
        default:
            return null;
        }
    }

    @Override
    public String getColumnName(int column) {
        return TITLES[column];
    }

    @Override
    public int getColumnCount() {
         return TITLES.length;
    }

    @Override
    public int getPreferredColumnWidth(int column) {
        // Only the name column asks for a fixed 200; -1 is returned for every other column.
        if (column == COL_NAME)
            return 200;
        return -1;
    }
    
    public static String[] insertColumnNames(String[] toInsert, int at) {
        return insertColumnNames(TITLES, toInsert, at);
    }
    
    /**
     * Copies names[0..at), then all of toInsert, then names[at..end). For example, inserting {"X"}
     * at 1 into TITLES gives Name, X, angelegt, geändert, Benutzername. at must lie in
     * 0..names.length, otherwise System.arraycopy throws.
     */
    protected static String[] insertColumnNames(String[] names, String[] toInsert, int at) {
        String[] result = new String[toInsert.length+names.length];
        int pos = 0;
        System.arraycopy(names, 0, result, pos, at);
        pos += at;
        System.arraycopy(toInsert, 0, result, pos, toInsert.length);
        pos += toInsert.length;
        System.arraycopy(names, at, result, pos, names.length-at);
        return result;
    }

}
