/*
 * Key list over Verfahren entries, adding nothing to AbstractSchluesselliste.
 */
package de.priletia.uis.fw.dienste.schluessel;

/**
 * Alle Verfahren.
 *
 */
public class VerfahrenSchluesselliste extends AbstractSchluesselliste {

    public VerfahrenSchluesselliste() {
        super( Verfahren.class );

    }
}
