/*
 * Entity for an administrative unit, read from the table TABLE; its public fields match the
 * column-name constants. Besides its names, it holds a point (rechtswert, hochwert) and a
 * rectangle with a lower-left (lu) and upper-right (ro) corner. These corners use the same MER_
 * column names that the TK25 sheet query compares.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWEntitaetImpl;

/**
 * Eine Organisationseinheit wie Aufsichtsbehörde, Amt, Meldestelle oder
 * Untersuchungseinrichtung.
 * 
 */
public class Verwaltungseinheit extends FWEntitaetImpl implements Schluessel {

    /**
     * Name der Datenbanktabelle.
     */
    public static final String TABLE = "UIS_VE_VERZEICHNIS_OAC";

    /**
     * FFC, OAC and VE_KENNZ are column names of this table, matching the fields ffc, oac and
     * ve_kennz.
     */
    public static final String ID_FFC = "FFC";

    public static final String ID_OAC = "OAC";

    public static final String ID_VE_KENNZ = "VE_KENNZ";

    public static final String ATTR_RECHTSWERT = "RECHTSWERT";

    public static final String ATTR_HOCHWERT = "HOCHWERT";

    public static final String ATTR_MER_LU_X = "MER_LU_X";

    public static final String ATTR_MER_LU_Y = "MER_LU_Y";

    public static final String ATTR_MER_RO_X = "MER_RO_X";

    public static final String ATTR_MER_RO_Y = "MER_RO_Y";

    public int ffc;

    public int oac;

    public long ve_kennz;

    public String kurzname;

    public String langname;

    public int rechtswert;

    public int hochwert;

    /**
     * Rechteck, das die Fläche des Zuständigkeitsbereichs umgibt (Westgrenze).
     */
    public int mer_lu_x;

    /**
     * Südgrenze.
     */
    public int mer_lu_y;

    /**
     * Ostgrenze.
     */
    public int mer_ro_x;

    /**
     * Nordgrenze.
     */
    public int mer_ro_y;

    /**
     * Siehe {@link Schluessel}
     */
    @Override
    public Object getExternalID() {
        // The external ID is the internal ID from getID, with no conversion.
        return getID();

    }

    @Override
    public String getKurzname() {
        return kurzname;

    }

    @Override
    public String getLangname() {
        return langname;

    }

    @Override
    public String toString() {
        // Gives the long name, null if it is unset.
        return langname;

    }
}
