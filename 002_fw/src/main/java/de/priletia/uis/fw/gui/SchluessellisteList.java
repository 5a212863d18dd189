/*
 * Shows the keys of a Schluesselliste in a list; the class-based constructor gets the list from
 * the provider singleton and hands it to the list-based constructor.
 */
package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.dienste.schluessel.Schluesselliste;
import de.priletia.uis.fw.dienste.schluessel.SchluessellisteProvider;

/**
 * Liste die sich mit einer Schlüsselliste instanziieren lässt.<br>
 */
public class SchluessellisteList extends FWList<Object> {
    private static final long serialVersionUID = 4399296672423062195L;

    public SchluessellisteList(Schluesselliste liste) {
        // The model has no leading empty entry and shows the keys themselves sorted by name.
        super(new SchluessellisteListModel(liste));
    }

    public SchluessellisteList(Class<? extends Schluesselliste> clazz) {
        this(SchluessellisteProvider.getInstance().getSchluesselliste(clazz));
    }
}
