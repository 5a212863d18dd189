/*
 * Key list that serves Dienststelle keys through the shared provider.
 */
package de.priletia.uis.fw.dienste.schluessel;

public class DienststelleSchluesselliste extends AbstractSchluesselliste
{
    public DienststelleSchluesselliste()
    {
            super(Dienststelle.class);
    }
}
