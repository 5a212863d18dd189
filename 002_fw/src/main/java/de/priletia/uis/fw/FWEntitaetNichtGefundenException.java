/*
 * Signals a missing persistent object. It records its class, key and, if given, its UIS-ID, so
 * callers can test with forEntitaet which object is meant. The class and key constructors build a
 * details text through identifyObject; the text-only one sets no details.
 */
package de.priletia.uis.fw;

import de.priletia.uis.fw.dienste.schluessel.Objektart;

public class FWEntitaetNichtGefundenException extends FWException {
	private static final long serialVersionUID = -2633915951647694495L;

	private final Class<?> mClass; // die gesuchte entity-klasse
	private final Object mID; // primary key
	private final FWUISID mUISID;

	public FWEntitaetNichtGefundenException(Object id, Class<?> _class) {
		super("Ein persistentes Objekt wurde nicht gefunden.");
		this.mClass = _class;
		this.mID = id;
		this.mUISID = null;

		initDetails();
	}

	public FWEntitaetNichtGefundenException(FWUISID uisid, Class<?> _class) {
		super("Ein persistentes Objekt wurde nicht gefunden.");
		this.mClass = _class;
		// The key becomes the UIS-ID's number, so both forEntitaet checks can match.
		this.mID = uisid.getNr();
		this.mUISID = uisid;

		initDetails();
	}

	public FWEntitaetNichtGefundenException(String einText) {
		super(einText);
		this.mClass = null;
		this.mID = null;
		this.mUISID = null;

		// gibt normalerweise keine dedizierten Details...
	}

	private void initDetails() {
		setDetails(identifyObject("Das folgende Objekt wurde nicht gefunden:"));
	}

	public boolean forEntitaet(Object numID, Class<?> _class) {
		// Needs equal key types as well, e.g. Long 5 does not match Integer 5.
		return mID != null && mID.equals(numID) && mClass != null && mClass.equals(_class);
	}

	public boolean forEntitaet(FWUISID uisid) {
		return mUISID != null && mUISID.equals(uisid);
	}

	/**
	 * Erzeuge Objektbeschreibung fuer das gesuchte Objekt.
	 * 
	 * @param prefix
	 *            einleitender Text der Beschreibung
	 * @return Einleitungstext gefolgt von Klasse, Objektart und ID des Objekts.
	 */
	private String identifyObject(String prefix) {
		Objektart objektart = null;
		if (mUISID != null) {
			objektart = mUISID.getArt().getSchluessel();
		}
		// E.g. class a.B and ID 42 without UIS-ID give prefix, "\nKlasse: a.B" and "\nID: 42".
		StringBuffer buf = new StringBuffer(prefix);
		if (mClass != null) {
			buf.append("\n" + "Klasse" + ": ");
			buf.append(mClass.getName());
		}
		if (objektart != null) {
			buf.append("\n" + "Objektart" + ": ");
			buf.append(objektart.getLangname());
		}
		buf.append("\n" + "ID" + ": ");
		buf
				.append(mID == null ? /* NLS */"?" : mID);
		return buf.toString();

	}
}
