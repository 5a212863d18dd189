/*
 * Holds administrative data of a business object: user, procedure, office, and a period whose
 * start is the creation date and whose end is the last change date. Procedure and office are
 * transient; writeExternal stores only their IDs, and readExternal resolves them back through
 * AbstractSchluessel.fuerId. The user and the period are written as whole objects, and
 * readExternal must read the four values in the order writeExternal writes them.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.go.VerwaltungsinfoModell;
import de.priletia.uis.xfw.go.Zeitraum;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Calendar;
import java.util.Date;

/**
 * Externalizable needs a public no-argument constructor; here it is the implicit one.
 */
public class Verwaltungsinfo implements VerwaltungsinfoModell, Externalizable {
	static final long serialVersionUID = -7163000946565976350L;

	private String iBenutzer;
	/**
	 * Written only as its ID by writeExternal.
	 */
	private transient Verfahren iVerfahren;

	private transient Dienststelle iDienststelle;

	/**
	 * Set by initialize or readExternal; the date getters and setters use it directly.
	 */
	private Zeitraum iHistorie;

	/**
	 * Initialisiert mit dem aktuellen Benutzer, der übergebenen Dienststelle und
	 * einer Historie, die zum aktuellen Zeitpunkt beginnt.
	 */
	public void initialize(final Dienststelle dst) {
		setBenutzer(AppUserAuth.getInstance().getUser());
		setVerfahren(null);
		setDienststelle(dst);
		// The period starts now, so creation date and period start are the same moment.
		iHistorie = new Zeitraum(Calendar.getInstance().getTime());
	}

	@Override
	public String getBenutzer() {
		return iBenutzer;
	}

	@Override
	public Verfahren getVerfahren() {
		return iVerfahren;
	}

	@Override
	public Dienststelle getDienststelle() {
		return iDienststelle;
	}

	@Override
	public Date getAnlagedatum() {
		return iHistorie.getVon();
	}

	@Override
	public Date getAenderungsdatum() {
		return iHistorie.getBis();
	}

	@Override
	public void touch() {
		try {
			// Any Throwable from setBis is swallowed and the date stays as it was.
			iHistorie.setBis(Calendar.getInstance().getTime());
		} catch (final Throwable ige) {
			// ignorieren
		}
	}

	@Override
	public void setBenutzer(final String benutzer) {
		iBenutzer = benutzer;
	}

	@Override
	public void setVerfahren(final Verfahren verfahren) {
		iVerfahren = verfahren;
	}

	@Override
	public void setDienststelle(final Dienststelle dienststelle) {
		iDienststelle = dienststelle;
	}

	@Override
	public void setAnlagedatum(final Date datum) {
		try {
			iHistorie.setVon(datum);
		} catch (final Throwable ige) {
			// ignorieren
		}
	}

	@Override
	public void setAenderungsdatum(final Date datum) {
		try {
			iHistorie.setBis(datum);
		} catch (final Throwable ige) {
			// ignorieren
		}
	}

	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		out.writeObject(iBenutzer);
		// Null is written when the key is missing, and readExternal then leaves the field unset.
		out.writeObject((getVerfahren() == null) ? null : getVerfahren().getID());
		out.writeObject((getDienststelle() == null) ? null : getDienststelle().getID());
		out.writeObject(iHistorie);
	}

	@Override
	public void readExternal(final ObjectInput in)
			throws IOException, ClassNotFoundException {
		iBenutzer = (String) in.readObject();
		Object id = in.readObject();
		// A key is resolved only for a non-null ID.
		if (id != null) {
			setVerfahren((Verfahren) AbstractSchluessel.fuerId(Verfahren.class, id));
		}
		id = in.readObject();
		if (id != null) {
			setDienststelle((Dienststelle) AbstractSchluessel.fuerId(Dienststelle.class, id));
		}
		// Read last, matching the write order.
		iHistorie = (Zeitraum) in.readObject();
	}
}
