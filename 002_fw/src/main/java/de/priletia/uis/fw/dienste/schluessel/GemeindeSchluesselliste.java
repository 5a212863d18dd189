/*
 * Key list for Gemeinden, whose IDs embed the Landkreis ID as their thousands part. holeAlleFuer
 * selects a Landkreis's Gemeinden by ID range, sorted by LANGNAME; holeRingFuer divides the
 * Gemeinde ID by 1000 to load the Landkreis.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWRetrieve;

import java.util.Vector;

public class GemeindeSchluesselliste extends AbstractSchluesselbundliste
{

	public GemeindeSchluesselliste() {
		super(Gemeinde.class);
	}

	@Override
	public Schluesselbund[] holeAlleFuer(Schluesselbund einLandkreis)
	{
		// getID must return an Integer; any other type makes the cast fail.
		int id = (Integer)einLandkreis.getID();
		// Example: Landkreis 8111 gives lower 8110999 and upper 8112000, matching Gemeinde IDs
		// 8111000 to 8111999.
		int lower = id * 1000 - 1;
		int upper = (id + 1) * 1000;
		StringBuilder clause = new StringBuilder("WHERE (");
		clause.append(Gemeinde.ID);
		clause.append('>');
		clause.append(lower);
		clause.append(") AND (");
		clause.append(Gemeinde.ID);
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
	public Landkreis holeRingFuer(Schluesselbund eineGemeinde)
	{
		// Example: Gemeinde 8111042 leads to Landkreis 8111.
		int id = (Integer)eineGemeinde.getID();
		id /= 1000; // Der Landkreis ist der durch 1000 ganzzahlige Anteil der GemeindeID.
		return FWRetrieve.unique(
				Landkreis.class,
				id);
	}
}
