/*
 * Key list over all Gewässereinzugsgebiete, with the sorted variant ordered by LANGNAME through
 * SchluesselProvider.
 */
package de.priletia.uis.fw.dienste.schluessel;

public class GewaessereinzugsgebietSchluesselliste extends AbstractSchluesselliste {
	public GewaessereinzugsgebietSchluesselliste() {
		super(Gewaessereinzugsgebiet.class);
	}
	
	@Override
	public Schluessel[] holeAlle() {
		return SchluesselProvider.getInstance().getAlleSchluessel(
			getSchluesselKlasse(), "ORDER BY LANGNAME");
	}
	
	@Override
	public Schluessel[] holeAlleUnsortiert() {
		// Uses the inherited holeAlle, not the sorted override above.
		return super.holeAlle();
	}
}
