package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWRetrieve;

import java.util.List;

/**
 * A Gemarkung belongs to one Gemeinde through gemeindeNr, and that Gemeinde is its ring, the next
 * higher level.
 */
public class Gemarkung extends AbstractSchluesselbund {
	public static final String					TABLE				= "UIS_GEMARKUNG";
	public static final String					ATTR_GEMEINDE		= "GEMEINDE_NR";
	public static final String					ID					= "GEMARKUNG_NR";
	
	public static final String					ATTR_RECHTSWERT	= "RECHTSWERT";
	public static final String					ATTR_HOCHWERT		= "HOCHWERT";

	public Integer										rechtswert;
	public Integer										hochwert;
	public int											gemeindeNr;


	public final Gemeinde getGemeinde() {
		// The lookup is cast to Gemeinde, so gemeindeNr must be the ID of an existing Gemeinde
		// key.
		return fuerId(Gemeinde.class, gemeindeNr);
	}

	public Integer getRechtswert() {
		return rechtswert;
	}

	public Integer getHochwert() {
		return hochwert;
	}

	@Override
	public final Gemeinde holeRing() {
		return getGemeinde();
	}

	public static Gemarkung fuerId(int id) {
		return fuerId(Gemarkung.class, id);
	}

	/**
	 * Returns all Gemarkungen of one Gemeinde, sorted by LANGNAME. eineGemeinde must not be null.
	 */
	public static List<Gemarkung> fuerGemeinde(Gemeinde eineGemeinde) {
		StringBuilder clause = new StringBuilder("WHERE ");
		clause.append(ATTR_GEMEINDE);
		clause.append("=");
		// The numeric ID goes straight into the clause, for example "WHERE GEMEINDE_NR=42 ORDER BY
		// LANGNAME".
		clause.append(eineGemeinde.id);
		clause.append(" ORDER BY ");
		clause.append("LANGNAME");
		return FWRetrieve.all(
				Gemarkung.class,
				clause.toString());
	}

	/**
	 * Sucht die entsprechende Teilgemeinde zu einer Gemarkung.
	 * @param gemarkung die Gemarkung, deren Teilgemeinde man finden will.
	 * @return die gefundene Teilgemeinde, null wenn keine Teilgemeinde gefunden
	 */
	public static Teilgemeinde findTeilgemeinde(Gemarkung gemarkung) {
		// The match is by long name, ignoring case, and only within the same Gemeinde. The first
		// hit wins.
		String name = gemarkung.getLangname();
		Gemeinde g = gemarkung.getGemeinde();
		if (name == null || g == null) {
			return null;
		}
		Object[] list = new TeilgemeindeSchluesselliste().holeAlleFuer(g);
		for (Object entry : list) {
			// Every entry is cast to Teilgemeinde, so the list must hold only Teilgemeinden.
			Teilgemeinde tg = (Teilgemeinde) entry;
			if (name.equalsIgnoreCase(tg.getLangname())) {
				return tg;
			}
		}
		return null;
	}
	
	/**
	 * Sucht die entsprechende Gemarkung zu einer Teilgemeinde.
	 * @param tg die Teilgemeinde, deren Gemarkung man finden will.
	 * @return die gefundene Gemarkung, null wenn keine Gemarkung gefunden
	 */
	public static Gemarkung findGemarkung(Teilgemeinde tg) {
		// This mirrors findTeilgemeinde, matching by long name ignoring case within the Gemeinde.
		String name = tg.getLangname();
		Gemeinde g = tg.getGemeinde();
		if (name == null || g == null) {
			return null;
		}
		List<Gemarkung> list = Gemarkung.fuerGemeinde(g);
		for (Gemarkung entry : list) {
			if (name.equalsIgnoreCase(entry.getLangname())) {
				return entry;
			}
		}
		return null;
	}
}
