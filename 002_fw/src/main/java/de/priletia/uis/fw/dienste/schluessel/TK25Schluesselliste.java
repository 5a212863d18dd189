/*
 * Lists and locates TK25 map sheets by querying key entries limited to the origin record from
 * RWHWHerkunftSchluesselliste.getTK25Schluessel. Both methods fill the shared field tk25 on first
 * use and reuse it afterwards. holeAlle returns that origin's sheets sorted by long name.
 * findeRechtsHoch selects the sheets whose rectangle contains a coordinate pair and, when several
 * match, picks the one the point lies deepest inside.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWRetrieve;

import java.util.List;

/**
 * Alle Kartenblätter der TK25-Reihe.
 *
 */
public class TK25Schluesselliste extends KartenblattSchluesselliste {

    /**
     * TK25 origin record whose id restricts every query here; null until either method first needs
     * it.
     */
    private RWHWHerkunft tk25 = null;

    /**
     * Kartenblattnummer für nicht zugeordnete Flächen.
     */
    public static final int UNBEKANNT = 9999;

    @Override
    public Schluessel[] holeAlle() {
        if ( tk25 == null ) {
            tk25 = new RWHWHerkunftSchluesselliste().getTK25Schluessel();

        }

        // Only sheets of the TK25 origin are returned, sorted by long name.
        String where = "WHERE RW_HW_HERKUNFT_NR = " + tk25.id + " ORDER BY LANGNAME";
        return SchluesselProvider.getInstance().getAlleSchluessel( getSchluesselKlasse(), where );
    }

    /**
     * @return null falls nicht gefunden.
     */
    public Kartenblatt findeRechtsHoch( double rw, double hw ) {

        if ( tk25 == null ) {
            tk25 = new RWHWHerkunftSchluesselliste().getTK25Schluessel();

        }
        // The lower-left edges are inclusive and the upper-right edges exclusive, so a point on a
        // border shared by two sheets matches only the sheet east or north of it.
        StringBuilder sb = new StringBuilder( 200 );
        sb.append( "WHERE " );
        sb.append( "RW_HW_HERKUNFT_NR" );
        sb.append( '=' );
        sb.append( tk25.id );
        sb.append( " AND " );
        sb.append( rw );
        sb.append( ">=" );
        sb.append( "MER_LU_X" );
        sb.append( " AND " );
        sb.append( rw );
        sb.append( '<' );
        sb.append( "MER_RO_X" );
        sb.append( " AND " );
        sb.append( hw );
        sb.append( ">=" );
        sb.append( "MER_LU_Y" );
        sb.append( " AND " );
        sb.append( hw );
        sb.append( '<' );
        sb.append( "MER_RO_Y" );

        Class<Kartenblatt> schluesselKlasse = (Class<Kartenblatt>) getSchluesselKlasse();
        List<? extends Kartenblatt> treffer = FWRetrieve.all( schluesselKlasse, sb.toString() );
        int count = treffer.size();
        if ( count == 1 )
            return treffer.get( 0 );
        if ( count == 0 )
            return null;

        // Mehr als eine Übereinstimmung:
        double maxDelta = -1.0;
        Kartenblatt bestMatching = null;
        Kartenblatt unbekannt = null;

        for ( Kartenblatt k : treffer ) {
            if ( k.getKartenblattNr() == UNBEKANNT ) {
                unbekannt = k;
                continue;
            }

            // Example: rw 5 in a sheet spanning x 0 to 10 gives min(5, 5) = 5, but in a sheet
            // spanning 4 to 20 it gives min(1, 15) = 1.
            double deltaX = Math.min( Math.abs( rw - k.getLinksUntenX() ),
                    Math.abs( rw - k.getRechtsObenX() ) );
            double deltaY = Math.min( Math.abs( hw - k.getLinksUntenY() ),
                    Math.abs( hw - k.getRechtsObenY() ) );
            double delta = deltaX + deltaY;
            if ( bestMatching == null || delta > maxDelta ) {
                bestMatching = k;
                maxDelta = delta;
            }
        }

        // Null here means only UNBEKANNT sheets matched, so that sheet is returned.
        return (bestMatching == null) ? unbekannt : bestMatching;
    }
}
