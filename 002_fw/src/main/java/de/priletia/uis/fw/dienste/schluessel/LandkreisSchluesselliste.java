/*
 * Key list for Landkreise, whose IDs embed the Bundesland ID as their thousands part. holeAlleFuer
 * selects a Bundesland's Landkreise by ID range, sorted by LANGNAME; holeRingFuer divides the
 * Landkreis ID by 1000 to load the Bundesland.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWRetrieve;

import java.util.Vector;

public class LandkreisSchluesselliste
		extends AbstractSchluesselbundliste {

	public LandkreisSchluesselliste() {
		super(Landkreis.class);
	}

	@Override
	public Schluesselbund[] holeAlleFuer(Schluesselbund einBundesland)
	{
		// getID must return an Integer, or the cast throws.
		int id = (Integer)einBundesland.getID();
		// Example: Bundesland 8 gives lower 7999 and upper 9000, matching Landkreis IDs 8000 to
		// 8999.
		int lower = id * 1000 - 1;
		int upper = (id + 1) * 1000;
		StringBuilder clause = new StringBuilder("WHERE (");
		clause.append(Landkreis.ID);
		clause.append('>');
		clause.append(lower);
		clause.append(") AND (");
		clause.append(Landkreis.ID);
		clause.append('<');
		clause.append(upper);
		clause.append(") ORDER BY ");
		clause.append("LANGNAME");
		@SuppressWarnings("unchecked")
		Vector<Schluesselbund> v = (Vector<Schluesselbund>) FWRetrieve.all(getSchluesselKlasse(),
					clause.toString());
		int size = v.size();
		Schluesselbund[] list = new Schluesselbund[size];
		v.copyInto(list);
		return list;
	}

	@Override
	public Bundesland holeRingFuer(Schluesselbund einLandkreis)
	{
		// Example: Landkreis 8111 leads to Bundesland 8.
		int id = (Integer)einLandkreis.getID();
		id /= 1000; // Das Bundesland ist der durch 1000 ganzzahlige Anteil der LandkreisID.
		return FWRetrieve.unique(
				Bundesland.class,
				id);
	}
}
