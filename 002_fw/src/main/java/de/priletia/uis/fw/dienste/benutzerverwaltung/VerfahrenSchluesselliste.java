package de.priletia.uis.fw.dienste.benutzerverwaltung;

import de.priletia.uis.fw.dienste.schluessel.AbstractSchluesselliste;

/**
 * Schlüsselliste für Verfahrensschlüssel.
 * 
 */
public class VerfahrenSchluesselliste extends AbstractSchluesselliste
{

	/**
	 * der DefaultKonstruktor
	 * 
	 */
	public VerfahrenSchluesselliste()
	{
		// Fixes the element type of the list as Verfahren by handing its class to the base list.
		super(Verfahren.class);
	}

}
