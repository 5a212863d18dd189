/*
 * Key list that serves Flurstueck keys through the shared provider.
 */
package de.priletia.uis.fw.dienste.schluessel;

@Deprecated
public class FlurstueckSchluesselliste extends AbstractSchluesselliste
{
    public FlurstueckSchluesselliste()
    {
        super(Flurstueck.class);
    }
}
