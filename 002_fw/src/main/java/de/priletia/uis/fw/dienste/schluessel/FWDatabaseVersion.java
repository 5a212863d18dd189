/*
 * Database version entry identified by a composite key of version, release and revision, loaded
 * through FWRetrieve. Ordering, equals and hashCode all depend only on these three numbers.
 * getHighest sorts every row by that order and takes the largest.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWEntitaetImpl;
import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.dbconnect.PrimaryKey;

import java.util.Collections;
import java.util.List;

public class FWDatabaseVersion extends FWEntitaetImpl implements Schluessel, Comparable<FWDatabaseVersion> {
    public static final String TABLE = "UIS_DB_VERSION_INFO";
    public static final String ATTR_VERSION = "VERSION";
    public static final String ATTR_RELEASE = "RELEASE";
    public static final String ATTR_REVISION = "REVISION";
	
    public int version;
    public int release;
    public int revision;
    public String kurzname;
    public String langname;

	public static FWDatabaseVersion fuerId(Object id) {
		return FWRetrieve.unique(FWDatabaseVersion.class, id);
	}
	
	public static FWDatabaseVersion fuerId(int version, int release, int revision) {
		Object id = createId(version, release, revision);
		return fuerId(id);
	}
	
	public static FWDatabaseVersion getHighest() {
		List<? extends FWDatabaseVersion> all = FWRetrieve.all(FWDatabaseVersion.class);
		if(all.isEmpty()) {
			return null;
		} else {
			// Sorts the returned list in place in ascending order, so the last element is the
			// highest: 2.1.0, 1.9.9 and 2.0.9 become 1.9.9, 2.0.9, 2.1.0, and 2.1.0 is returned.
			Collections.sort(all);
			return all.get(all.size()-1);
		}
	}
	
	/**
	 * Creates an object suitable for use as primary key.
	 * @return a primary key
	 */
	public static Object createId(int version, int release, int revision) {
        // The key elements must stay in the order version, release, revision, the same order
        // fuerId(int, int, int) uses.
        return PrimaryKey.newFor(new Object[]{Integer.valueOf(version), Integer.valueOf(release),
                Integer.valueOf(revision)});
	}
		
	@Override
	public Object getExternalID() {
		return getID();
	}
	
	/**
	 * The three numbers are joined with dots, for example 2.0.15.
	 */
	public String getVersionReleaseRevision() {
		return version + "." + release + "." + revision;
	}
	
	public String getKurzname() {
		return this.kurzname;
	}
	
	public String getLangname() {
		return this.langname;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof FWDatabaseVersion) {
			return version == ((FWDatabaseVersion)o).version &&
					release == ((FWDatabaseVersion)o).release &&
					revision == ((FWDatabaseVersion)o).revision;
		} else {
			return false;
		}
	}

    /**
     * Compares the numbers, not the text, field by field, so 1.10.0 is higher than 1.9.5 because
     * release 10 is greater than 9.
     */
    public int compareTo(FWDatabaseVersion o) {
        FWDatabaseVersion peer = o;
        if (this.version < peer.version) return -1;
        if (this.version > peer.version) return 1;
        if (this.release < peer.release) return -1;
        if (this.release > peer.release) return 1;
        if (this.revision < peer.revision) return -1;
        if (this.revision > peer.revision) return 1;
        return 0;
    }
	
	@Override
	public int hashCode() {
		// Equal versions give equal sums, so this agrees with equals; different versions can
		// collide, for example 1.2.3 and 3.2.1 both give 6.
		return version + release + revision;
	}
	
	public String toString() {
		return this.langname;
	}

}
