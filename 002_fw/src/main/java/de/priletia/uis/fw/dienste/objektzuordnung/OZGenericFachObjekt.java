package de.priletia.uis.fw.dienste.objektzuordnung;

import de.priletia.uis.fw.FWGenericFachObjekt;
import de.priletia.uis.fw.FWUISID;

import java.sql.Connection;

/** Generisches Fachobjekt, das die Connection des Zuordnungsdienstes verwendet. */
public class OZGenericFachObjekt extends FWGenericFachObjekt
{
	/**
	 * Der Dienst.
	 */
	private ZuordnungsDienst mDienst;

	/**
	 * Instanziieren.
	 * 
	 * @param dienst
	 *            Der Dienst.
	 * @param fid
	 *            Das Fachobjekt.
	 */
	public OZGenericFachObjekt(ZuordnungsDienst dienst, FWUISID fid)
	{
		// No key name is given, so the superclass receives null for identName.
		this(dienst, fid, null);
	}

	/**
	 * Instanziieren.
	 * 
	 * @param dienst
	 *            Der Dienst.
	 * @param fid
	 *            Das Fachobjekt.
	 * @param identName
	 *            Der Key-Name.
	 */
	public OZGenericFachObjekt(ZuordnungsDienst dienst, FWUISID fid, String identName)
	{
		super(fid, identName);
		// The service may be null; getConnection then falls back to the superclass connection.
		mDienst = dienst;
	}

	/**
	 * Liefert die Connection.
	 * 
	 * @return Connection.
	 */
	@Override
	protected Connection getConnection()
	{
		// The service connection is preferred, so this object works in the same connection as the
		// service that created it.
		return mDienst == null ? super.getConnection() : mDienst.getConnection();
	}
}
