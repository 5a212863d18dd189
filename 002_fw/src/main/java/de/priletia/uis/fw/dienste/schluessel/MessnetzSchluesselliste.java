/*
 * Key list for measuring networks using only inherited behaviour.
 */
package de.priletia.uis.fw.dienste.schluessel;

public class MessnetzSchluesselliste 
		extends AbstractSchluesselliste {

	public MessnetzSchluesselliste() {
		super(Messnetz.class);
	}
}
