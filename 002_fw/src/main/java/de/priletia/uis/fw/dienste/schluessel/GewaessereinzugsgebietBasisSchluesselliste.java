/*
 * Key list restricted to Gewässereinzugsgebiete of type 'B', fetched through SchluesselProvider
 * either sorted by LANGNAME or unsorted.
 */
package de.priletia.uis.fw.dienste.schluessel;

public class GewaessereinzugsgebietBasisSchluesselliste extends AbstractSchluesselliste {
	
	/**
	 * The two clauses differ only in the ORDER BY, so sorted and unsorted results hold the same
	 * entries.
	 */
	private static final String WHERE			= "where EINZUGSGEBIET_TYP = 'B'";
	private static final String	WHERE_ORDER		= "where EINZUGSGEBIET_TYP = 'B' order by LANGNAME";
	
	public GewaessereinzugsgebietBasisSchluesselliste() {
		super(Gewaessereinzugsgebiet.class);
	}
	
	@Override
	public Schluessel[] holeAlle() {
		return SchluesselProvider.getInstance().getAlleSchluessel(getSchluesselKlasse(), WHERE_ORDER);
	}
	
	@Override
	public Schluessel[] holeAlleUnsortiert() {
		return SchluesselProvider.getInstance().getAlleSchluessel(getSchluesselKlasse(), WHERE);
	}
}
