/*
 * Key list whose entries are built as ObjektartZuordnungImpl, the concrete class for assignments
 * between object types.
 */
package de.priletia.uis.fw.dienste.objektzuordnung;

import de.priletia.uis.fw.dienste.schluessel.AbstractSchluesselliste;

/**
 * Schlüsselliste zum UIS-FW-Objektart-Zuordnungsdienst
 *
 */
public class ObjektartZuordnungSchluesselliste extends AbstractSchluesselliste
{
    public ObjektartZuordnungSchluesselliste()
    {
        super(ObjektartZuordnungImpl.class);
    }
}
