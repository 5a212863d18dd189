/*
 * Landkreis key whose parent is the Bundesland derived from its ID by LandkreisSchluesselliste.
 * Its Gemeinden are loaded through GemeindeSchluesselliste on the first holeBund call and then
 * cached.
 */
package de.priletia.uis.fw.dienste.schluessel;

/**
 * Landkreis (oder kreisfreie Gemeinde); Aggregationsstufe zwischen
 * Gemeinde und Bundesland.
 */
public class Landkreis extends AbstractSchluesselbund {

	/**
	 * Cached Gemeinden; null until first requested.
	 */
	protected Schluesselbund []					iBund;

	public static final String						TABLE					= "UIS_KREIS";
	public static final String						ID						= "KREIS_NR";	

	@Override
	public Bundesland holeRing() {
		return new LandkreisSchluesselliste().holeRingFuer(this);
	}

	@Override
	public Schluesselbund[] holeBund() {
		if (iBund == null) {
			iBund = new GemeindeSchluesselliste().holeAlleFuer(this);
		}
		return iBund;
	}
}
