/*
 * Map sheet key identified by the pair of its RWHWHerkunft type and sheet number, with corner
 * coordinates from the MER_ columns. External IDs carry only the sheet number; fuerExternalID
 * rebuilds the full key by pairing it with the TK25 type taken from a shared
 * RWHWHerkunftSchluesselliste. Lookups by long or short name scan every entry of
 * TK25Schluesselliste and compare trimmed names exactly. Equality uses both the number and the
 * type.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWEntitaetImpl;
import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.dbconnect.PrimaryKey;

import java.text.ParseException;

public class Kartenblatt extends FWEntitaetImpl implements Schluessel {
	public static final String	TABLE	= "UIS_KARTENBLATT";
					
	public static final String	ID_TYP	= "RW_HW_HERKUNFT_NR";
	public static final String	ID_NR	= "KARTE_NR";
				
	public static final String	ATTR_LU_X	= "MER_LU_X";
	public static final String	ATTR_LU_Y	= "MER_LU_Y";
	public static final String	ATTR_RO_X	= "MER_RO_X";
	public static final String	ATTR_RO_Y	= "MER_RO_Y";
				
	/**
	 * Type reference; getTyp resolves it through FWRetrieve.get.
	 */
	public RWHWHerkunft	typ;
	public int			kartenblattNr;
	public String		kurzname;
	public String		langname;
								
	public int		luX;
	public int		luY;
	public int		roX;
	public int		roY;
	
	/**
	 * Shared by all calls to fuerExternalID to find the TK25 type.
	 */
	private static RWHWHerkunftSchluesselliste mListe = new RWHWHerkunftSchluesselliste();
								
	public static Kartenblatt fuerId(Object id) {
		return FWRetrieve.unique(Kartenblatt.class, id);
	}

	public static Kartenblatt fuerId(RWHWHerkunft typ, int kartenblattNr) {
		// The composite key order is type ID first, then sheet number.
		return FWRetrieve.unique(
			Kartenblatt.class,
			PrimaryKey.newFor(typ.id, kartenblattNr));
	}
	
	@Override
	public Object getExternalID() {
		// Drops the type, so the value is only meaningful together with the TK25 type used by
		// fuerExternalID.
		return getKartenblattNr();
	}
	
	/**
	 * Wandelt einen String, der eine externe ID darstellt,
	 * in einen Integer um und gibt diesen zurueck.
	 * 
	 * @param s String
	 * @return Die externe ID als Integer.
	 */
	public static Object parseExternalID(String s) throws ParseException {
		try {
			return Integer.valueOf(s);
		} catch (Exception ex) {
			throw new ParseException(ex.toString(), 0);
		}
	}
	
	public static Schluessel fuerExternalID(Object id) {
		// Requires an Integer; null fails on unboxing.
		int val = (Integer) id;
		RWHWHerkunft tk25 = mListe.getTK25Schluessel();
		// Without a TK25 type no sheet can be built, so null is returned.
		if (tk25 == null) return null;
		else return Kartenblatt.fuerId(tk25, val);
	}
	
	public static Schluessel fuerExternalName(String name) {
		return fuerLangname(name);
	}

	public static Schluessel fuerLangname(String name) {
		// A null name throws here. Entries whose name is null never match; the first exact,
		// case-sensitive match after trimming wins.
		name = name.trim();
		Schluessel s[] = SchluessellisteProvider.getInstance().getSchluesselliste(
				TK25Schluesselliste.class).holeAlle();
		for (Schluessel element : s) {
			String sname = element.getLangname();
			if (sname != null) {
				sname = sname.trim();
			}
			if ((name.equals(sname))) {
				return element;
			}
		}
		return null;
	}

	public static Schluessel fuerKurzname(String name) {
		// Same matching as fuerLangname, but on the short name.
		name = name.trim();
		Schluessel s[] = SchluessellisteProvider.getInstance().getSchluesselliste(
				TK25Schluesselliste.class).holeAlle();
		for (Schluessel element : s) {
			String sname = element.getKurzname();
			if (sname != null) {
				sname = sname.trim();
			}
			if ((name.equals(sname))) {
				return element;
			}
		}
		return null;
	}

	@Override
	public String getKurzname() {
		return kurzname;
	}
								
	@Override
	public String getLangname() {
		return langname;
	}
								
	public int getKartenblattNr() {
		return kartenblattNr;
	}
								
	public RWHWHerkunft getTyp() {
		return FWRetrieve.get(typ);
	}
								
	public int getLinksUntenX() {
		return luX;
	}
									
	public int getLinksUntenY() {
		return luY;
	}
									
	public int getRechtsObenX() {
		return roX;
	}
								
	public int getRechtsObenY() {
		return roY;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Kartenblatt) {
			// A null typ throws here when the sheet numbers are equal.
			return (kartenblattNr == ((Kartenblatt)o).kartenblattNr) && typ.equals(((Kartenblatt)o).typ);
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the langname.
	 */
	@Override
	public String toString() {
		return langname;
	}
	
}
