/*
 * Minimal key list contract: one key by ID, all keys, or all keys unsorted.
 */
package de.priletia.uis.fw.dienste.schluessel;

public interface Schluesselliste {

    Schluessel hole(Object id);
    Schluessel[] holeAlle();
    Schluessel[] holeAlleUnsortiert();

}
