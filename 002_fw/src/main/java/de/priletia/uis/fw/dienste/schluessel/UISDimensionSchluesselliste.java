/*
 * Key list over UISDimension entries; it only passes the class to AbstractSchluesselliste.
 */
package de.priletia.uis.fw.dienste.schluessel;

/**
 * Gibt alle Dimensionen zurück.
 * 
 */
public class UISDimensionSchluesselliste extends AbstractSchluesselliste {

    public UISDimensionSchluesselliste() {
        super( UISDimension.class );
    }
}
