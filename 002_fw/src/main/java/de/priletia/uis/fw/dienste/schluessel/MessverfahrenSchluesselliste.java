/*
 * Key list for measuring methods using only inherited behaviour.
 */
package de.priletia.uis.fw.dienste.schluessel;

public class MessverfahrenSchluesselliste extends AbstractSchluesselliste {

	public MessverfahrenSchluesselliste() {
		super(Messverfahren.class);
	}
}
