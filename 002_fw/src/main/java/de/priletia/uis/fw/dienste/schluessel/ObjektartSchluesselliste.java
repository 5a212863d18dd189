/*
 * Key list for Objektart keys; all behaviour comes from the generic base list.
 */
package de.priletia.uis.fw.dienste.schluessel;

// Schluesselliste Objektarten
public class ObjektartSchluesselliste extends AbstractSchluesselliste {
    public ObjektartSchluesselliste() {
        super(Objektart.class);
    }
}
