/*
 * Declares one callback that picks a value out of a Zuordnung, with the browser table model at
 * hand.
 */
package de.priletia.uis.fw.dienste.objektzuordnung.gui;

import de.priletia.uis.fw.dienste.objektzuordnung.Zuordnung;

/**
 * Selektor für einen Attributwert 
 */
interface AttrSelektor {
    public Object getWert(Zuordnung model, ZuordnungenBrowserModell tableModel) ;
}
