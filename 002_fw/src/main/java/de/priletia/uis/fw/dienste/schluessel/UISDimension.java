package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWRetrieve;

import java.util.List;

/**
 * Schlüssel für Dimensionen (m, mm, ...).
 * 
 * Falls es eine CVUA-Dimension gibt, so enthält das Attribut
 * {@link UISDimension#cvuaNr} den Ersatzschlüssel der CVUA-Dimension, ansonsten
 * ist das Attribut null.
 * 
 */
public class UISDimension extends AbstractSchluessel {

    /* Einige vordefinierte Maße */
    public static final int METER = 28;

    public static final int ZENTIMETER = 26;

    public static final int MIKROGRAMM_PRO_LITER = 131;

    public static final String TABLE = "UIS_DIMENSION";

    public static final String ID = "DIMENSION_NR";

    public static final String ATTR_GRUNDDIMENSION = "GRUNDDIMENSION_NR";

    public static final String ATTR_UMRECHNUNGSFAKTOR = "UMRECHNUNGSFAKTOR";

    public static final String ATTR_EINHEIT = "EINHEIT";

    public static final String ATTR_CVUA_NR = "CVUA_DIM_NR";

    /**
     * ID der Grunddimension oder null.
     */
    public Integer grunddimension;

    /**
     * Enthält den Umrechnungsfaktor zur Grunddimension.
     * 
     */
    public double umrechnungsfaktor;

    /**
     * Enthält den externen Schlüssel des Einheitenschlüssels.
     * 
     */
    public int einheit;

    /**
     * CVUA Schlüssel zu dieser Dimension.
     * 
     */
    public String cvuaNr;

    /**
     * The CVUA number is bound as a parameter, not concatenated into the SQL.
     */
    private static final String WHERE_CVUA = "WHERE " + ATTR_CVUA_NR + " = ?";

    public UISDimension getGrunddimension() {
        // A dimension without a base dimension returns null.
        if ( grunddimension == null ) {
            return null;
        }
        // Resolved through the SchluesselProvider by the ID of the base dimension.
        return UISDimension.getDimensionFor( grunddimension.intValue() );
    }

    public double getUmrechnungsfaktor() {
        return umrechnungsfaktor;
    }

    public int getEinheit() {
        return einheit;
    }

    public String getCVUANr() {
        return cvuaNr;
    }

    public static UISDimension getDimensionFor( int id ) {
        return SchluesselProvider.getInstance().get( UISDimension.class, id );
    }

    /**
     * Several dimensions can share one CVUA number, so a list is returned; it is empty when none
     * match.
     */
    public static List<? extends UISDimension> getDimensionForCVUA( Object cvuaNr ) {
        Object[] parameter = { cvuaNr };
        return FWRetrieve.all( UISDimension.class, WHERE_CVUA, parameter );
    }
}
