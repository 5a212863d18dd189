/*
 * RWHWHerkunft key list that also offers a shortcut to the entry with ID TK25.
 */
package de.priletia.uis.fw.dienste.schluessel;

public class RWHWHerkunftSchluesselliste extends AbstractSchluesselliste {

    public RWHWHerkunftSchluesselliste() {
        super(RWHWHerkunft.class);
    }
    
    public RWHWHerkunft getTK25Schluessel() {
        return RWHWHerkunft.getRWHWHerkunft(RWHWHerkunft.TK25);
    }
}
