/*
 * Key that returns one related Schluesselbund via holeRing and an array of them via holeBund.
 */
package de.priletia.uis.fw.dienste.schluessel;

public interface Schluesselbund extends Schluessel {
    Schluesselbund holeRing();
    Schluesselbund[] holeBund();    
}
