package de.priletia.uis.fw.dienste.schluessel;

/**
 * Siehe {@link AbstractSchluesselliste} zum Verwenden eigener AbstractSchluessel-implementierungen.
 *
 */
public class VorbehandlungSchluesselliste extends AbstractSchluesselliste {

    /**
     * Generic list for Vorbehandlung with no changes.
     */
    public VorbehandlungSchluesselliste() {
        super( Vorbehandlung.class );

    }
}
