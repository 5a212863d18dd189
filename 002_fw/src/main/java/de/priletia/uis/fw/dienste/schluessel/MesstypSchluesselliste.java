/*
 * Key list for measurement types using only inherited behaviour.
 */
package de.priletia.uis.fw.dienste.schluessel;

public class MesstypSchluesselliste
		extends AbstractSchluesselliste {

	public MesstypSchluesselliste() {
		super(Messtyp.class);
	}
}
