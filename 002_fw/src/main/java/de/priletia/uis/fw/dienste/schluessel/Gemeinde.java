/*
 * Gemeinde key that sits between Landkreis and Teilgemeinde in the hierarchy. Upward it reaches
 * its Landkreis through GemeindeSchluesselliste, which derives the Landkreis from the Gemeinde ID.
 * Downward it loads its Teilgemeinden once and caches them. ladeAlleFuerBundesland bulk-loads
 * every Gemeinde whose ID lies in the Bundesland's million-range.
 */
package de.priletia.uis.fw.dienste.schluessel;

public class Gemeinde extends AbstractSchluesselbund {

	/**
	 * Cached Teilgemeinden; stays null until holeBund is first called.
	 */
	protected Schluesselbund[]						iBund;

	public static final String						TABLE	= "UIS_GEMEINDE";
	public static final String						ID	= "GEMEINDE_NR";
	
	public static final String						ATTR_RECHTSWERT	= "RECHTSWERT";
	public static final String						ATTR_HOCHWERT	= "HOCHWERT";

	public Integer										rechtswert;
	public Integer										hochwert;


	@Override
	public Landkreis holeRing() {
		// Builds a fresh list and queries again on each call; the result is not cached.
		return new GemeindeSchluesselliste().holeRingFuer(this);
	}

	@Override
	public Schluesselbund[] holeBund() {
		if (iBund == null) {
			iBund = new TeilgemeindeSchluesselliste().holeAlleFuer(this);
		}
		return iBund;
	}
	
	/**
	 * Laedt alle Gemeinden fuer ein Bundesland aus der Datenbank.
	 * @param bundeslandID die ID des Bundeslandes.
	 */
	public static void ladeAlleFuerBundesland(int bundeslandID) {
		// Example: bundeslandID 8 gives lower 7999999 and upper 9000000, so IDs 8000000 to 8999999
		// are loaded.
		int lower = bundeslandID * 1000000 - 1;
		int upper = (bundeslandID + 1) * 1000000;
		StringBuilder clause = new StringBuilder("WHERE (");
		clause.append(ID);
		clause.append('>');
		clause.append(lower);
		clause.append(") AND (");
		clause.append(ID);
		clause.append('<');
		clause.append(upper);
		clause.append(")");
		SchluesselProvider.getInstance().loadAlleSchluessel(Gemeinde.class, clause.toString());
	}

	public Integer getRechtswert() {
		return rechtswert;
	}

	public Integer getHochwert() {
		return hochwert;
	}
}
