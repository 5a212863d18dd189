/*
 * Single-method callback that is handed one Adresse through show.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.dienste.adressen.Adresse;

interface AdresseAnzeigenCommand {
    
    void show ( Adresse adresse );
    
}
