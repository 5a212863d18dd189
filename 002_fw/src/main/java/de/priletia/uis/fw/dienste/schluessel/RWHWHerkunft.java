/*
 * RWHWHerkunft key with an accuracy value read from GENAUIGKEIT; its int constants are key IDs,
 * and getRWHWHerkunft fetches one through SchluesselProvider.
 */
package de.priletia.uis.fw.dienste.schluessel;

public class RWHWHerkunft extends AbstractSchluessel {

    public static final String TABLE = "UIS_RW_HW_HERKUNFT";
    public static final String ID = "RW_HW_HERKUNFT_NR";
    public static final String ATTR_GENAUIGKEIT = "GENAUIGKEIT";

    public int genauigkeit;

    public int getGenauigkeit() {
        return genauigkeit;
    }

    public static final int TK25 = 8;

    public static final int DGM_1 = 17;

    public static final int GPS = 2;
    
    /**
     * SchluesselProvider.get passes straight to FWRetrieve.unique without using its list cache.
     */
    public static RWHWHerkunft getRWHWHerkunft(int id) {
        SchluesselProvider provider = SchluesselProvider.getInstance();
        return provider.get(RWHWHerkunft.class, id);
    }
}
