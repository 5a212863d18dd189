/*
 * Version entity of the UIS database structure, looked up by a key from createId or fetched as the
 * highest stored row.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWRetrieve;

import java.util.Collections;
import java.util.List;

/**
 * Entität zur Repräsentation der Version der
 * UIS-Datenbankstruktur.
 * 
 * Korrespondiert mit der Datenbanktabelle <b><code>UIS_DB_VERSION_INFO</code>
 * </b>.
 */
public class UISDatabaseVersion extends FWDatabaseVersion {

    public static final String TABLE = "UIS.UIS_DB_VERSION_INFO";

    public static FWDatabaseVersion fuerId( Object id ) {
        return FWRetrieve.unique( UISDatabaseVersion.class, id );
    }

    public static FWDatabaseVersion fuerId( int version, int release, int revision ) {
        // createId builds the key from version, release and revision.
        Object id = createId( version, release, revision );
        return fuerId( id );
    }

    public static FWDatabaseVersion getHighest() {
        // Loads every row and sorts that list in place in natural order; the last element is the
        // highest. An empty table gives null.
        List<? extends UISDatabaseVersion> all = FWRetrieve.all( UISDatabaseVersion.class );
        if ( all.isEmpty() )
            return null;
        Collections.sort( all );
        return all.get( all.size() - 1 );
    }

    @Override
    public boolean equals( Object o ) {
        // Equality holds only against another UISDatabaseVersion; the comparison itself is done by
        // the superclass.
        if ( o instanceof UISDatabaseVersion ) {
            return super.equals( o );
        }
        return false;
    }
}
