/*
 * Callback that presents a given list of addresses to the user.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.dienste.adressen.Adresse;

import java.util.Vector;

interface AdressenAnzeigenCommand {

  public void show(Vector<Adresse> adressen);
}
