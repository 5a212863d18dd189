/*
 * Office key with an optional address number; the constants name its table, key column and address
 * column.
 */
package de.priletia.uis.fw.dienste.schluessel;

public class Dienststelle extends AbstractSchluessel {
    public static final int ID_UIS_BW = 0;
    public static final String TABLE = "UIS_DIENSTSTELLE";
    public static final String ID = "DIENSTSTELLE_NR";
    public static final String ATTR_ADRESSE_NR = "ADRESS_NR";

    /**
     * NB: Do not access directly, but use {@link #getAdresseNr()}.
     */
    public Long adresseNr;

    public Long getAdresseNr() {
        return adresseNr;
    }
}
