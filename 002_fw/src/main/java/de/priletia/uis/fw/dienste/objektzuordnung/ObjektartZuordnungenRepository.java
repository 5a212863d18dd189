package de.priletia.uis.fw.dienste.objektzuordnung;

import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.dbconnect.Context;

import java.util.Iterator;
import java.util.Vector;

/**
 * Liest Objektartzuordnungen aus der Tabelle UIS_ZUORD_OBJEKTART.
 */
class ObjektartZuordnungenRepository
{

	/**
	 * Liefert alle Objektartzuordnungen, die zum Filter passen.
	 * 
	 * @param filter
	 *            Die Kriterien, die alle gelieferten Zuordnungen erfüllen sollen.
	 * @return Alle passenden Objektartzuordnungen, nie null.
	 */
	Vector<de.priletia.uis.fw.dienste.objektzuordnung.ObjektartZuordnungImpl> retrieveAll(Context context, ZuordnungenFilter filter)
	{
		Vector<? extends ObjektartZuordnungImpl> v;

		ObjektartZuordnung oaz = filter.getObjektartZuordnung();
		// When the filter names one specific mapping, that mapping is checked in memory and loaded
		// by id, which avoids a query over the whole table.
		if (oaz != null && checkFilter(filter, oaz))
		{
			// Optimierungsstep
			Vector<de.priletia.uis.fw.dienste.objektzuordnung.ObjektartZuordnungImpl> result = new Vector<de.priletia.uis.fw.dienste.objektzuordnung.ObjektartZuordnungImpl>();
			// The filter's own wantObjektartZuordnung check still applies after checkFilter.
			if (filter.wantObjektartZuordnung(oaz))
			{
				ObjektartZuordnungImpl oazImpl = this.retrieveUnique(context, oaz);
				// If no row exists for the id, retrieveUnique's result is added as it is.
				result.addElement(oazImpl);
			}
			return result;

		}
		else
		{
			// Hier den regulären Weg gehen!
			String where = this.getWhereKlausel(filter);
			// A null where clause loads every row.
			v = FWRetrieve.all(ObjektartZuordnungImpl.class, context, where, null);
			if (v == null)
			{
				return new Vector<de.priletia.uis.fw.dienste.objektzuordnung.ObjektartZuordnungImpl>();
			}

			de.priletia.uis.fw.dienste.objektzuordnung.ObjektartZuordnungImpl oz;
			Vector<de.priletia.uis.fw.dienste.objektzuordnung.ObjektartZuordnungImpl> result = new Vector<de.priletia.uis.fw.dienste.objektzuordnung.ObjektartZuordnungImpl>(
					v.size()); // genau passend füllen.
			Iterator<? extends ObjektartZuordnungImpl> it = v.iterator();
			while (it.hasNext())
			{
				oz = it.next();
				// Rows are filtered again in memory, so the filter may also hold criteria that are
				// not in SQL.
				if (filter.wantObjektartZuordnung(oz))
				{
					result.addElement(oz);
				}
			}
			return result;
		}
	}

	ObjektartZuordnungImpl retrieveUnique(Context context, ObjektartZuordnung z)
	{
		return this.retrieveUnique(context, z.getID());
	}

	/**
	 * Holt eine ObjektartZuordnung aus der Datenbank.
	 * 
	 * @param id
	 *            ObjektartZuordnungId
	 * @return ObjektartZuordnung
	 * 
	 */
	ObjektartZuordnungImpl retrieveUnique(Context context, Object id)
	{
		return FWRetrieve.unique(ObjektartZuordnungImpl.class, context, id);
	}

	/**
	 * Baut die Where-Klausel für die zum Filter passenden ObjektartZuordnungen.
	 * 
	 * @param f
	 *            Filter
	 * 
	 * @return Where-Klausel oder null, wenn nichts eingeschränkt wird
	 */
	private String getWhereKlausel(ZuordnungenFilter f)
	{

		final String kurzname = f.getKurzname();
		final String tabellenname = f.getTabellenname();
		FWObjektArt art1 = f.getArt1();
		FWObjektArt art2 = f.getArt2();
		// Richtung 0 allows both directions, 2 swaps art1 and art2, and any other value matches
		// forward only.
		int richtung = f.getRichtung();
		ObjektartZuordnung mz = f.getObjektartZuordnung();

		Object objMzId = null, objOac1 = null, objOac2 = null, objFfc1 = null, objFfc2 = null;
		SQLAusdruck und = SQLAusdruck.und(), oder = SQLAusdruck.oder();
		String relevant = null, verwInfo = null;

		// Richtung 2: Objektarten vertauschen
		if (richtung == 2)
		{
			art1 = f.getArt2();
			art2 = f.getArt1();
		}

		// Anwenden
		if (art1 != null)
		{
			// The codes are boxed as Long, so gleich(String, Object) writes them as numbers and
			// skips null sides.
			objOac1 = (long) (art1.getOac());
			objFfc1 = (long) (art1.getFfc());
		}
		if (art2 != null)
		{
			objOac2 = (long) (art2.getOac());
			objFfc2 = (long) (art2.getFfc());
		}
		if (mz != null)
		{
			objMzId = mz.getID();
		}

		// With no Objektart given, vorwaerts is null and adds no condition at all.
		String vorwaerts = und.init().gleich("OAC1", objOac1).gleich("FFC1", objFfc1).gleich("OAC2", objOac2)
				.gleich("FFC2", objFfc2).get();
		// Richtung 0: beide Richtungen zulassen
		if (richtung == 0)
		{
			String rueckwaerts = und.init().gleich("OAC1", objOac2).gleich("FFC1", objFfc2).gleich("OAC2", objOac1)
					.gleich("FFC2", objFfc1).get();
			// The same und object is reset with init, so vorwaerts must already be taken out as a
			// String by get() before this point.
			relevant = oder.init().add(vorwaerts).add(rueckwaerts).get();
		}
		else
		{
			relevant = vorwaerts;
		}

		if (f.getEigenesVerfahren())
			verwInfo = ObjektartZuordnung.ATTR_HAT_VERWINFO + "!=0";

		// Example: with only kurzname "X" and art1 (ffc 1, oac 5), the result is "where
		// (KURZNAME='X') and ((OAC1=5) and (FFC1=1))".
		return und.init().gleich(ObjektartZuordnung.ID, objMzId).gleichS("KURZNAME", kurzname)
				.gleichS(ObjektartZuordnung.ATTR_TABNAME, tabellenname).add(verwInfo).add(relevant).getWhere();
	}

	/**
	 * Prüft, ob eine Objektartzuordnung zum Filter passt.
	 *
	 * @param f
	 *            Welche Zuordnungen sollen geliefert werden?
	 * @param oaz
	 *            Zu prüfende Objektartzuordnung.
	 * 
	 * @return true, wenn die Zuordnung zum Filter passt
	 */
	private boolean checkFilter(ZuordnungenFilter f, ObjektartZuordnung oaz)
	{
		final String kurzname = f.getKurzname();
		final String tabellenname = f.getTabellenname();
		FWObjektArt art1 = f.getArt1();
		FWObjektArt art2 = f.getArt2();
		int richtung = f.getRichtung();
		ObjektartZuordnung mz = f.getObjektartZuordnung();

		// Auf Namen checken
		if (kurzname != null)
		{
			if (!kurzname.equals(oaz.getKurzname()))
			{
				return false;
			}
		}
		if (tabellenname != null)
		{
			if (!tabellenname.equals(oaz.getZuordnungTabName()))
			{
				return false;
			}
		}
		if (f.getEigenesVerfahren())
		{
			if (!oaz.hatVerwaltungsinfo())
			{
				return false;
			}
		}
		if (mz != null)
		{
			// Assumes mz.getID() is not null.
			if (!mz.getID().equals(oaz.getID()))
			{
				return false;
			}
		}

		// Richtung 2: Objektarten vertauschen
		if (richtung == 2)
		{
			art1 = f.getArt2();
			art2 = f.getArt1();
		}

		// Anwenden
		boolean vorwaerts = (art1 == null || art1.equals(oaz.getArt1()))
				&& (art2 == null || art2.equals(oaz.getArt2()));
		boolean relevant;
		// Richtung 0: beide Richtungen zulassen
		if (richtung == 0)
		{
			// Backward means that the filter's art2 is the mapping's art1 and the other way round.
			boolean rueckwaerts = (art2 == null || art2.equals(oaz.getArt1()))
					&& (art1 == null || art1.equals(oaz.getArt2()));
			relevant = vorwaerts || rueckwaerts;
		}
		else
		{
			relevant = vorwaerts;
		}

		if (!relevant)
			return false;

		return true;
	}

}
