/*
 * Key base class whose ring and bund lookups both return null unless a subclass overrides them.
 */
package de.priletia.uis.fw.dienste.schluessel;

public abstract class AbstractSchluesselbund extends AbstractSchluessel implements Schluesselbund
{
    public Schluesselbund holeRing()
    {
        return null;
    }

    public Schluesselbund[] holeBund()
    {
        return null;
    }
}
