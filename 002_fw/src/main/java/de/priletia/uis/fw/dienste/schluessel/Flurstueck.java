/*
 * Parcel key identified by four numbers: Gemarkung, Flur, Flurstück and sub-number, loaded through
 * FWRetrieve. It can be found by this composite key or by RIPS number. It also converts between
 * the four numbers and a text identifier of the form xxxx-xxx-xxxxx/xxx. createKennung zero-pads
 * each part to its width. parseKennung splits the text again and checks each part against the
 * largest value its width allows. equals looks only at the four key numbers.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWEntitaetImpl;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.dbconnect.PrimaryKey;

import java.text.NumberFormat;
import java.util.List;

@Deprecated
public class Flurstueck extends FWEntitaetImpl implements Schluessel {

    public static final String TABLE = "UIS_FLURSTUECK";

    public static final String ID_GEMARKUNG = "GEMARKUNG_NR";
    public static final String ID_FLUR_NR = "FLUR_NR";
    public static final String ID_FLURSTUECK_NR = "FLURSTUECK_NR";
    public static final String ID_FLURSTUECK_UNTER_NR = "FLURSTUECK_UNTERNR";

    public static final String ATTR_FLURSTUECK_FOLGE = "FLURSTUECK_FOLGE";
    public static final String ATTR_FLAECHE = "FLURSTUECK_FLAECHE";
    public static final String ATTR_RIPS_NR = "FLURSTUECK_RIPS_NR";

    public static final int SIZE_GEMARKUNG = 4;
    public static final int SIZE_FLUR_NR = 3;
    public static final int SIZE_FLURSTUECK_NR = 5;
    public static final int SIZE_FLURSTUECK_UNTER_NR = 3;

    /**
     * Largest value per part, in key order: 10^4-1 = 9999, 999, 99999 and 999; parseKennung
     * rejects values above these or below zero.
     */
    private static final int[] MAX_VALUES = {
            (int) Math.pow(10, SIZE_GEMARKUNG) - 1,
            (int) Math.pow(10, SIZE_FLUR_NR) - 1,
            (int) Math.pow(10, SIZE_FLURSTUECK_NR) - 1,
            (int) Math.pow(10, SIZE_FLURSTUECK_UNTER_NR) - 1};

    public int gemarkungNr;
    public int flurNr;
    public int flurstueckNr;
    public int flurstueckUnterNr;
    public int flurstueckFolge;
    public int flaeche;
    public long ripsNr;
    public String kurzname;
    public String langname;

    public static Flurstueck fuerId(Object id) {
        return FWRetrieve.unique(Flurstueck.class, id);
    }

    public static Flurstueck fuerId(int gemarkungNr, int flurNr, int flurstueckNr, int flurstueckUnterNr) {
        // The key elements go in the order Gemarkung, Flur, Flurstück, sub-number, the same order
        // the int[] overload and createKennung use.
        return FWRetrieve.unique(Flurstueck.class,
                                 PrimaryKey.newFor(new Object[]{Integer.valueOf(gemarkungNr),
                                                    Integer.valueOf(flurNr), Integer.valueOf(flurstueckNr),
                                                    Integer.valueOf(flurstueckUnterNr)}));
    }

    /**
     * Obtain or create a key for the given identifiers.
     *
     * @param nummern array of the 4 primary key elements that
     *                identify the resulting {@link Flurstueck} uniquely.
     * @return the key for the identifiers
     * @see #fuerId(int, int, int, int)
     */
    public static Flurstueck fuerId(int[] nummern) {
        // The array needs at least four elements, or an ArrayIndexOutOfBoundsException is thrown;
        // any extra elements are ignored.
        return FWRetrieve.unique(Flurstueck.class,
                                 PrimaryKey.newFor(new Object[]{Integer.valueOf(nummern[0]),
                                                    Integer.valueOf(nummern[1]), Integer.valueOf(nummern[2]),
                                                    Integer.valueOf(nummern[3])}));
    }

    public static Flurstueck fuerRIPSNr(long nr) {
        // When several rows match, the first one returned is used; when none match, the result is
        // null.
        List<? extends Flurstueck> v = FWRetrieve.all(Flurstueck.class, "WHERE " + ATTR_RIPS_NR + "=" + nr);
        if (v.isEmpty()) {
            return null;
        }

        return v.get(0);
    }

    public Object getExternalID() {
        return getID();
    }

    public String getKurzname() {
        return kurzname;
    }

    public String getLangname() {
        return langname;
    }

    public int getGemarkungNr() {
        return gemarkungNr;
    }

    public int getFlurNr() {
        return flurNr;
    }

    public int getFlurstueckNr() {
        return flurstueckNr;
    }

    public int getFlurstueckUnterNr() {
        return flurstueckUnterNr;
    }

    public int getFolge() {return flurstueckFolge;}
    public int getFlaeche() {return flaeche;}

    /**
     * Names, area, sequence and RIPS number play no part; parcels with the same four key numbers
     * are equal.
     */
    public boolean equals(Object o) {
        if (o instanceof Flurstueck) {
            return gemarkungNr == ((Flurstueck) o).gemarkungNr &&
                    flurNr == ((Flurstueck) o).flurNr &&
                    flurstueckNr == ((Flurstueck) o).flurstueckNr &&
                    flurstueckUnterNr == ((Flurstueck) o).flurstueckUnterNr;
        } else {
            return false;
        }
    }

    public String toString() {
        return getLangname();
    }

    public String getKennung() {
        return createKennung(gemarkungNr, flurNr, flurstueckNr, flurstueckUnterNr);
    }

    /**
     * Example: 1234, 5, 67, 0 gives 1234-005-00067/000. Numbers wider than the minimum width are
     * not cut, so 12345 keeps all five digits.
     */
    public static String createKennung(int gemarkungNr, int flurNr, int flurstueckNr, int flurstueckUnterNr) {
        return format(gemarkungNr, SIZE_GEMARKUNG) + "-" +
        format(flurNr, SIZE_FLUR_NR) + "-" +
        format(flurstueckNr, SIZE_FLURSTUECK_NR) + "/" +
        format(flurstueckUnterNr, SIZE_FLURSTUECK_UNTER_NR);
    }

    /**
     * Create an internal representation of the {@link #getKennung() Flurstueckskennung}.
     *
     * @param nummern array of the 4 internal primary key elements that
     *                identify the resulting {@link Flurstueck} uniquely.
     * @return the <i>Flurstueckskennung</i> as a string, adhering to the convention
     * @see #getKennung()
     * @see #fuerId(int[])
     */
    public static String createKennung(int[] nummern) {
        return createKennung(nummern[0], nummern[1], nummern[2], nummern[3]);
    }

    /**
     * Retrieve values from a {@link #createKennung(int, int, int, int) Flurstueckskennung}.
     *
     * @param kennung the string representation of the <i>Flurstueckskennung</i>
     *                as created by {@link #createKennung(int, int, int, int)}.
     * @return the resulting array, containing the extracted integer values.
     * @throws FWException if the format is wrong
     * @see #getKennung()
     * @see #fuerId(int[])
     */
    public static int[] parseKennung(String kennung) throws FWException {
        // Returns the four numbers in key order, ready for fuerId(int[]).
        try {
            String[] parts = new String[4];
            int sep1 = kennung.indexOf('-');
            // The post-increments move each start index past its separator. For
            // "1234-005-00067/000" the separators are found at 4, 8 and 14, and the parts are
            // 1234, 005, 00067 and 000.
            parts[0] = kennung.substring(0, sep1++);
            int sep2 = kennung.indexOf('-', sep1);
            parts[1] = kennung.substring(sep1, sep2++);
            int sep3 = kennung.indexOf('/', sep2);
            parts[2] = kennung.substring(sep2, sep3++);
            parts[3] = kennung.substring(sep3);

            int[] result = new int[4];
            for (int i = 0; i < result.length; i++) {
                // The widths of the parts are not checked, only their values, so "12-5-67/0" is
                // accepted as 12, 5, 67, 0.
                result[i] = Integer.parseInt(parts[i]);
                if (result[i] < 0 || result[i] > MAX_VALUES[i]) {
                    // An out-of-range value is turned into the same FWException by the catch
                    // below.
                    throw new Exception();
                }
            }

            return result;
        } catch (Exception ex) {
            throw new FWException("Flurstückskennung der Form xxxx-xxx-xxxxx/xxx erwartet: " + kennung);
        }
    }

    /**
     * Pads with zeros to minDigits using the default locale's number format with grouping off and
     * no fraction part, so format(5, 3) gives 005.
     */
    private static String format(int number, int minDigits) {
        NumberFormat result = NumberFormat.getInstance();
        result.setMaximumFractionDigits(0);
        result.setMinimumFractionDigits(0);
        result.setMinimumIntegerDigits(minDigits);
        result.setGroupingUsed(false);
        return result.format(number);
    }

}
