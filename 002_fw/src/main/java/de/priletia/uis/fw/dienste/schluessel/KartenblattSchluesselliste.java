/*
 * Key list for map sheets that adds nothing to the inherited behaviour.
 */
package de.priletia.uis.fw.dienste.schluessel;

public class KartenblattSchluesselliste extends AbstractSchluesselliste {

	public KartenblattSchluesselliste() {
		super(Kartenblatt.class);
	}
	
}
