/*
 * Creates the address view controller and the standard address panel. of() returns the factory an
 * Adressdienst supplies, or the shared default when the service is null, so subclasses can replace
 * the created components.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.dienste.adressen.Adressdienst;
import de.priletia.uis.fw.dienste.adressen.AdresseAttr;

/**
 * Factory für GUI-Komponenten.
 */
public class GUIFactory {

  private final static GUIFactory DEFAULT_INSTANCE = new GUIFactory();
  
  public static GUIFactory getDefault() {
    return DEFAULT_INSTANCE;
  }
  
  public static GUIFactory of(Adressdienst dienst) {
    return dienst == null ? DEFAULT_INSTANCE : dienst.getGUIFactory();
  }
  
  public GUIFactory() {    
  }
  
  public AdresseViewController createAdresseViewController(AdresseAttr model, boolean wantEdit, boolean fuerSuche) {
    return new AdresseViewController(model, wantEdit, fuerSuche);
  }
  
  public AdresseStandardPanel createAdresseStandardPanel(Adressdienst dienst, AdresseAttr model, boolean wantEdit, boolean fuerSuche) {
    return new AdresseStandardPanel(dienst, model, wantEdit, fuerSuche);
  }
}
