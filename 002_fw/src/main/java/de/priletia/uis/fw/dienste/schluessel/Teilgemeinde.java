/*
 * Entity for a part of a municipality, keyed by the pair gemeindeNr and ortsteilNr, which both
 * fuerId variants pass as a composite key. For the external ID, both numbers are packed into one
 * long: getExternalID builds it, parseExternalID turns text into that Long, and fuerExternalID
 * splits it and loads the row. holeRing leads to the parent Gemeinde, while ladeAlleFuerBundesland
 * preloads all parts of a state by a range on the municipality number.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWEntitaetImpl;
import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.dbconnect.PrimaryKey;

import java.text.ParseException;

public class Teilgemeinde extends FWEntitaetImpl implements Schluesselbund {

    public static final String TABLE = "GW_SL_ORTSTEIL";

    public static final String ID_GEMEINDE = "GEMEINDE_NR";

    public static final String ID_ORTSTEIL = "ORTSTEIL_NR";

    public int gemeindeNr;

    public int ortsteilNr;

    public String kurzname;

    public String langname;

    /**
     * @return {@link Teilgemeinde} für die übergebene ID.
     */
    public static Teilgemeinde fuerId( Object id ) {
        return FWRetrieve.unique( Teilgemeinde.class, id );
    }

    /**
     * @return {@link Teilgemeinde} für die übergebenen IDs.
     *
     */
    public static Teilgemeinde fuerId( Gemeinde gemeinde, int ortsteilNr ) {
        return FWRetrieve.unique( Teilgemeinde.class, PrimaryKey.newFor(
                new Object[]{ Integer.valueOf( gemeinde.id ), Integer.valueOf( ortsteilNr ) } ) );
    }

    @Override
    public Object getExternalID() {
        // The 1000L makes the product long, so it does not overflow int. Example: gemeindeNr
        // 8111000 and ortsteilNr 12 give 8111000012. Splitting recovers both only while ortsteilNr
        // stays between 0 and 999.
        return gemeindeNr * 1000L + ortsteilNr;
    }

    /**
     * Any failure of Long.valueOf, such as non-numeric text, becomes a ParseException with offset
     * 0.
     */
    public static Object parseExternalID( String text ) throws ParseException {
        try {
            return Long.valueOf( text );
        }
        catch ( Exception ex ) {
            throw new ParseException( ex.toString(), 0 );

        }
    }

    public static Schluessel fuerExternalID( Object id ) {
        // id must be a Long, as parseExternalID returns; other types throw ClassCastException.
        long val = ((Long) id).longValue();
        // Example: 8111000012 splits into 8111000 and 12.
        int gemeindeNr = (int) (val / 1000);
        int ortsteilNr = (int) (val % 1000);
        return FWRetrieve.unique( Teilgemeinde.class, PrimaryKey.newFor(
                new Object[]{ Integer.valueOf( gemeindeNr ), Integer.valueOf( ortsteilNr ) } ) );
    }

    @Override
    public String getKurzname() {
        return kurzname;

    }

    @Override
    public String getLangname() {
        return langname;

    }

    public int getOrtsteilNr() {
        return ortsteilNr;

    }

    /**
     * @return Die Gemeinde, die diesen Ortsteil enthält.
     */
    public final Gemeinde getGemeinde() {
        return AbstractSchluessel.fuerId( Gemeinde.class, gemeindeNr );
    }

    /**
     * Ortsteilnr und Gemeindenr sind relevant.
     */
    @Override
    public boolean equals( Object o ) {
        // Only the two key numbers count; names are ignored.
        if ( o instanceof Teilgemeinde ) {
            return (ortsteilNr == ((Teilgemeinde) o).ortsteilNr)
                    && (gemeindeNr == ((Teilgemeinde) o).gemeindeNr);

        }
        return false;

    }

    @Override
    public String toString() {
        return langname;

    }

    /** Siehe {@link Schluesselbund} */
    @Override
    public final Gemeinde holeRing() {
        return getGemeinde();

    }

    /** Siehe {@link Schluesselbund} */
    @Override
    public Schluesselbund[] holeBund() {
        // Returns null rather than an empty array, so callers must check for null.
        return null;

    }

    /** Lädt alle Teilgemeinden eines Bundeslandes in der Laufzeitumgebung vor. */
    public static void ladeAlleFuerBundesland( int bundeslandID ) {
        // Nur die Teilgemeinden laden, die zu diesem Bundesland gehören:
        int lower = bundeslandID * 1000000 - 1;
        int upper = (bundeslandID + 1) * 1000000;
        // Both bounds are exclusive. Example: bundeslandID 8 gives 7999999 < GEMEINDE_NR <
        // 9000000, so numbers 8000000 through 8999999 are selected.
        String clause = "WHERE (" + Teilgemeinde.ID_GEMEINDE + ">" + lower + ") AND ("
                + Teilgemeinde.ID_GEMEINDE + "<" + upper + ")";
        SchluesselProvider.getInstance().loadAlleSchluessel( Teilgemeinde.class, clause );
    }
}
