package de.priletia.uis.fw;

import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;

import java.sql.Timestamp;

/**
 * Holds administrative data. The public setters mark the object as changed, while the ...Impl
 * setters do not and store their values unchanged, for example while loading.
 */
public abstract class FWVerwObjektImpl extends FWAustauschObjektImpl implements FWVerwObjekt
{
	private String iBenutzer;
	private Verfahren iVerfahren;
	private Dienststelle iDienststelle;
	private Timestamp anlageZeitpunkt;
	private Timestamp aenderungsZeitpunkt;
	

	public void FWVerwObjekt()
	{
	}

	/**
	 *
	 * @param benutzer Setzt die Benutzerkennung für den Anlage-/Aenderungsuser
	 *
	 */
	public void setBenutzer(String benutzer)
	{
		hasChanged();
		iBenutzer = benutzer;
	}

	@Override
	public String getBenutzer()
	{
		return iBenutzer;
	}

	/**
	 *
	 * @param verfahren Setzt das EDV Verfahren für den Anlage-/Aenderungsuser
	 *
	 */
	public void setVerfahren(Verfahren verfahren)
	{
		hasChanged();
		iVerfahren = verfahren;
	}

	@Override
	public Verfahren getVerfahren()
	{
		return iVerfahren;
	}

	/**
	 *
	 * @param dienststelle Setzt die Organisationseinheit für den Anlage-/Aenderungsuser
	 *
	 */
	public void setDienststelle(Dienststelle dienststelle)
	{
		hasChanged();
		iDienststelle = dienststelle;
	}

	@Override
	public Dienststelle getDienststelle()
	{
		return iDienststelle;
	}

	/**
	 *
	 * @param zeitstempel Setzt den Zeitpunkt der Anlage des Datensatzes
	 *
	 */
	public void setAnlagedatum(Timestamp zeitstempel)
	{
		hasChanged();
		// Only the marking setters cut the timestamp to whole seconds.
		anlageZeitpunkt = prepareTimestamp(zeitstempel);
	}

	@Override
	public Timestamp getAnlagedatum()
	{
		return anlageZeitpunkt;
	}

	/**
	 *
	 * @param zeitstempel Setzt den Zeitpunkt der letzten Aenderung des Datensatzes
	 *
	 */
	public void setAenderungsdatum(Timestamp zeitstempel)
	{
		hasChanged();
		aenderungsZeitpunkt = prepareTimestamp(zeitstempel);
	}

	@Override
	public Timestamp getAenderungsdatum()
	{
		return aenderungsZeitpunkt;
	}
	
	
	/**
	 *
	 * @param benutzer Setzt die Benutzerkennung für den Anlage-/Aenderungsuser,
	 * 				   ohne changeMarker zu setzen.
	 *
	 */
	public final void setBenutzerImpl(String benutzer)
	{
		iBenutzer = benutzer;
	}

	/**
	 *
	 * @return Liefert die Benutzerkennung für den Anlage-/Aenderungsuser.
	 *
	 */
	public final String getBenutzerImpl()
	{
		return iBenutzer;
	}
	
	

	/**
	 *
	 * @param verfahren Setzt das EDV Verfahren für den Anlage-/Aenderungsuser, ohne changeMarker zu setzen.
	 *
	 */
	public final void setVerfahrenImpl(Verfahren verfahren)
	{
		iVerfahren = verfahren;
	}

	/**
	 *
	 * @return Liefert das EDV Verfahren für den Anlage-/Aenderungsuser.
	 *
	 */
	public final Verfahren getVerfahrenImpl()
	{
		return iVerfahren;
	}

	/**
	 *
	 * @param dienststelle Setzt die Organisationseinheit für den  Anlage-/Aenderungsuser, ohne changeMarker zu setzen.
	 *
	 */
	public final void setDienststelleImpl(Dienststelle dienststelle)
	{
		iDienststelle = dienststelle;
	}

	/**
	 *
	 * @return Liefert Die Organisationseinheit für den Anlage-/Aenderungsuser.
	 *
	 */
	public final Dienststelle getDienststelleImpl()
	{
		return iDienststelle;
	}

	/**
	 *
	 * @param zeitstempel Setzt den Zeitpunkt der Anlage des Datensatzes, ohne changeMarker zu setzen.
	 *
	 */
	public final void setAnlagedatumImpl(Timestamp zeitstempel)
	{
		anlageZeitpunkt = zeitstempel;
	}

	/**
	 *
	 * @return Liefert den Zeitpunkt der Anlage des Datensatzes.
	 *
	 */
	public final Timestamp getAnlagedatumImpl()
	{
		return anlageZeitpunkt;
	}

	/**
	 *
	 * @param zeitstempel Setzt den Zeitpunkt der letzten Aenderung des Datensatzes, ohne changeMarker zu setzen.
	 *
	 */
	public final void setAenderungsdatumImpl(Timestamp zeitstempel)
	{
		aenderungsZeitpunkt = zeitstempel;
	}

	/** @return Liefert den Zeitpunkt der letzten Aenderung des Datensatzes. */
	public final Timestamp getAenderungsdatumImpl()
	{
		return aenderungsZeitpunkt;
	}

	/** Schneidet Sekundenbruchteile ab, so dass der Timestamp sekundengenau ist.
	 */
	private Timestamp prepareTimestamp(Timestamp t)
	{
		if (t != null && t.getNanos() != 0)
		{
	    	// A copy is made so the caller's Timestamp is not changed. Example: 12:00:00.750
	    	// becomes 12:00:00.000. Values without fractional seconds are returned as is.
	    	t = new Timestamp(t.getTime());
	    	t.setNanos(0);
		}
		return t;
	}

}
