/*
 * Key list for measurement objects using only inherited behaviour.
 */
package de.priletia.uis.fw.dienste.schluessel;

public class MessobjektSchluesselliste extends AbstractSchluesselliste {

	public MessobjektSchluesselliste() {
		super(Messobjekt.class);
	}
}
