/*
 * Key list that serves Dokumenttyp keys through the shared provider.
 */
package de.priletia.uis.fw.dienste.schluessel;

public class DokumenttypSchluesselliste extends AbstractSchluesselliste {
    public DokumenttypSchluesselliste() {
        super(Dokumenttyp.class);
    }
}
