/*
 * Key list of Teilgemeinde entries that can list the parts of one municipality, sorted by long
 * name, and map a part back to its municipality. The filtering relies on the municipality's ID
 * being its GEMEINDE_NR.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWRetrieve;

import java.util.Vector;

public class TeilgemeindeSchluesselliste extends AbstractSchluesselbundliste {

    public TeilgemeindeSchluesselliste() {
        super( Teilgemeinde.class );

    }

    @Override
    public Schluesselbund[] holeAlleFuer( Schluesselbund eineGemeinde ) {
        // The municipality's ID must be an Integer, or a ClassCastException is thrown.
        int id = ((Integer) eineGemeinde.getID()).intValue();
        StringBuilder clause = new StringBuilder( "WHERE " );
        clause.append( Teilgemeinde.ID_GEMEINDE );
        clause.append( '=' );
        clause.append( id );
        clause.append( " ORDER BY " );
        clause.append( "LANGNAME" );
        Vector<?> eintraege = FWRetrieve.all( getSchluesselKlasse(), clause.toString() );
        int size = eintraege.size();
        // An empty result yields an empty array. copyInto needs every element to be a
        // Schluesselbund, which Teilgemeinde is.
        Schluesselbund[] list = new Schluesselbund[size];
        eintraege.copyInto( list );
        return list;

    }

    /** Gibt zu einer Teilgemeinde die zugehörige Gemeinde zurück. */
    @Override
    public Gemeinde holeRingFuer( Schluesselbund eineTeilgemeinde ) {
        // The argument must be a Teilgemeinde.
        return ((Teilgemeinde) eineTeilgemeinde).holeRing();

    }
}
