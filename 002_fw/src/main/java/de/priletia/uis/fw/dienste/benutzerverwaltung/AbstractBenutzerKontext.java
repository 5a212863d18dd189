/*
 * Derives the module and office names and ids from the Verfahren and Dienststelle that subclasses
 * supply through getVerfahren and getDienststelle, and calls the getter again on each request.
 */
package de.priletia.uis.fw.dienste.benutzerverwaltung;

import de.priletia.uis.fw.dienste.schluessel.Dienststelle;

/**
 * Diese Klasse ist die Zusammenfassung der gängigen Funktionalität der Implementierungen von
 * <code>BenutzerKontext</code>.
 * 
 */
public abstract class AbstractBenutzerKontext implements BenutzerKontext
{
	/**
	 * @see de.priletia.uis.fw.dienste.benutzerverwaltung.BenutzerKontext#getModul()
	 */
	@Override
	public String getModul()
	{
		de.priletia.uis.fw.dienste.schluessel.Verfahren v = getVerfahren();
		// With no Verfahren this returns null instead of failing on the dereference.
		return (v == null) ? null : v.getKurzname();
	}

	/**
	 * @see de.priletia.uis.fw.dienste.benutzerverwaltung.BenutzerKontext#getModulId()
	 */
	@Override
	public int getModulId()
	{
		de.priletia.uis.fw.dienste.schluessel.Verfahren v = getVerfahren();
		// -1 stands for a missing Verfahren.
		return (v == null) ? -1 : v.id;
	}

	/**
	 * @see de.priletia.uis.fw.dienste.benutzerverwaltung.BenutzerKontext#getAmt()
	 */
	@Override
	public String getAmt()
	{
		Dienststelle d = getDienststelle();
		// With no Dienststelle this returns null instead of failing on the dereference.
		return (d == null) ? null : d.getKurzname();
	}

	/**
	 * @see de.priletia.uis.fw.dienste.benutzerverwaltung.BenutzerKontext#getDienststelleId()
	 */
	@Override
	public int getDienststelleId()
	{
		Dienststelle d = getDienststelle();
		// -1 stands for a missing Dienststelle.
		return (d == null) ? -1 : d.id;
	}

}
