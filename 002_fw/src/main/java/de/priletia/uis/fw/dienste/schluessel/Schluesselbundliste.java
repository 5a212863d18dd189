/*
 * Key list that can also return the entries and the ring that belong to a given Schluesselbund.
 */
package de.priletia.uis.fw.dienste.schluessel;

public interface Schluesselbundliste extends Schluesselliste {

    Schluesselbund[] holeAlleFuer(Schluesselbund bund);
    Schluesselbund holeRingFuer(Schluesselbund bund);

}
