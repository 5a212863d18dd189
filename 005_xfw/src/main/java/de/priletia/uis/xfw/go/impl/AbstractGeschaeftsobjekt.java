/*
 * Common base for business objects: it holds an administrative-info model and gives neutral
 * defaults of no container, no validity period and a shared dummy when no info is set. Only that
 * info is externalized; subclasses that add state call these methods first.
 */
package de.priletia.uis.xfw.go.impl;

import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.VerwaltungsinfoDummy;
import de.priletia.uis.xfw.go.VerwaltungsinfoModell;
import de.priletia.uis.xfw.go.Zeitraum;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public abstract class AbstractGeschaeftsobjekt implements Externalizable, Geschaeftsobjekt {

	static final long serialVersionUID = -4294442841977313929L;

	protected VerwaltungsinfoModell mVerwaltungsinfo;

	public AbstractGeschaeftsobjekt() {
		super();
	}

	@Override
	public abstract Object getID();

	@Override
	public Geschaeftsobjekt getContainer() {
		return null;
	}

	@Override
	public Zeitraum getGueltigkeit() {
		return null;
	}

	@Override
	public void setGueltigkeit(Zeitraum t) {
	}

	@Override
	public de.priletia.uis.xfw.go.Verwaltungsinfo getVerwaltungsinfo() {
		// Callers never receive null; an object without info yields VerwaltungsinfoDummy.INSTANCE.
		return mVerwaltungsinfo == null ? VerwaltungsinfoDummy.INSTANCE : mVerwaltungsinfo;
	}

	/**
	 * Initialisiert die Verwaltungsinfo mit der eigenen Dienststelle.
	 * 
	 * @see AbstractGeschaeftsobjekt#initVerwaltungsinfo(Dienststelle)
	 */
	protected final void initVerwaltungsinfo() {
		initVerwaltungsinfo(AppSettings.getInstance().getEigeneDienststelle());
	}

	/**
	 * Initialisiert die Verwaltungsinfo mit der uebergebenen Dienststelle.
	 * 
	 * @param dst Dienststelle, mit der die Verwaltungsinfo gesetzt werden soll
	 */
	protected void initVerwaltungsinfo(Dienststelle dst) {
		// The new info is initialized before it is assigned, so an exception in initialize leaves
		// the previous value in place.
		final Verwaltungsinfo v = new Verwaltungsinfo();
		v.initialize(dst);
		mVerwaltungsinfo = v;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {

		// Writes null when no info was set; reading it back gives null again, and
		// getVerwaltungsinfo then falls back to the dummy.
		out.writeObject(mVerwaltungsinfo);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

		mVerwaltungsinfo = (VerwaltungsinfoModell) in.readObject();
	}

}
