/*
 * Shows addresses by opening a new AdresseStandardTableDialog over a parent frame, with the
 * modality fixed when the command is created.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.dienste.adressen.Adresse;

import java.awt.Frame;
import java.util.Vector;

public class AdressenAnzeigenStandardCommand implements AdressenAnzeigenCommand {

 private final Frame parent;
 private final boolean modal;
 
  public AdressenAnzeigenStandardCommand(Frame parent, boolean modal) {
    this.parent = parent;
    this.modal = modal;
  }

  /* (non-Javadoc)
   * @see de.priletia.uis.fw.dienste.adressen.gui.AdressenAnzeigenCommand#show(java.util.Vector)
   */
  public void show(Vector<Adresse> adressen) {
    // A new dialog is created on every call, so earlier dialogs are not reused.
    AdresseStandardTableDialog dialog = new AdresseStandardTableDialog(this.parent, this.modal, adressen);
    dialog.setVisible(true);
  }
  
}
