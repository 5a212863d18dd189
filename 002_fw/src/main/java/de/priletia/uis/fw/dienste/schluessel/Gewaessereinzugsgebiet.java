/*
 * Gewässereinzugsgebiet key loaded by FWRetrieve, identified by a long FG_ID and also findable by
 * its FGKZ number. Its external ID is the plain ID, which parseExternalID reads from a string and
 * fuerExternalID looks up again. Equality and hash use only the ID, so two instances of the same
 * row compare equal.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWEntitaetImpl;
import de.priletia.uis.fw.FWRetrieve;

import java.text.ParseException;
import java.util.Vector;

public class Gewaessereinzugsgebiet extends FWEntitaetImpl implements Schluessel {
	
	public static final String	TABLE	= "UIS_GEWAESSEREINZUGSGEBIET";
	public static final String	ID	= "FG_ID";
	
	public static final String	ATTR_FGKZ		= "FGKZ_NR";
	public static final String	ATTR_FLAECHE	= "FLAECHE";
	
	/**
	 * Selects basis areas; GewaessereinzugsgebietBasisSchluesselliste uses the same condition as a
	 * literal.
	 */
	public static final String	COND_BASISGEBIET =
			"EINZUGSGEBIET_TYP = 'B'";
	
	public long		id;
	public long		fgkz;
	public double	flaeche;
	public String	langname;
	
	public static Gewaessereinzugsgebiet fuerId(Object id) {
		return FWRetrieve.unique(Gewaessereinzugsgebiet.class, id);
	}

	public static Gewaessereinzugsgebiet fuerId(long id) {
		// Boxes to Long so the lookup key has the same type as the one parseExternalID produces.
		return FWRetrieve.unique(Gewaessereinzugsgebiet.class, Long.valueOf(id));
	}
	
	public static Gewaessereinzugsgebiet fuerFGKZ(long fgkz) {
		// Returns the first match only, or null when no row has this FGKZ.
		Vector<? extends Gewaessereinzugsgebiet> v = 
				FWRetrieve.all(Gewaessereinzugsgebiet.class, "WHERE FGKZ_NR="+fgkz);
		if (v.size() == 0) {
			return null;
		} else {
			return v.elementAt(0);
		}
	}
	
	@Override
	public Object getExternalID() {
		return getID();
	}

	public static Object parseExternalID(String s) throws ParseException {
		// Any failure, including a null or non-numeric string, becomes a ParseException with
		// offset 0.
		try {
			return Long.valueOf(s);
		} catch (Exception ex) {
			throw new ParseException(ex.toString(), 0);
		}
	}

	public static Schluessel fuerExternalID(Object id)
	{
		return fuerId(id);
	}
	
	@Override
	public String getKurzname() {
		return langname;
	}
	
	@Override
	public String getLangname() {
		return langname;
	}
	
	public long getFGKZ() {
		return fgkz;
	}

	public double getFlache() {
		return flaeche;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof Gewaessereinzugsgebiet) {
			return this.id == ((Gewaessereinzugsgebiet)o).id;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Same hash as Long.hashCode on the ID, matching equals.
		return (int)(id ^ (id >>> 32));
	}
	
	@Override
	public String toString() {
		return langname;
	}
}
