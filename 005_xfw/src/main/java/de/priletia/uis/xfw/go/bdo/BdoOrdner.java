package de.priletia.uis.xfw.go.bdo;

import java.util.List;

/**
 * <code>BdoOrdner</code> aggregiert ein oder mehrere
 * Benutzerobjekte und beschreibt damit einen Themenkomplex o.ä.
 *
 */
public interface BdoOrdner extends Benutzerobjekt {
	
  /**
   * Sichtbarer Objektname "Thema"
   */
  public static final String BDO_ORDNER_VISIBLE_NAME = "Thema";

  /**
   * Sichtbarer Objektname "Themen" in der Mehrzahl.
   */
  public static final String BDO_ORDNER_VISIBLE_NAME_PLURAL = "Themen";
  
  /**
   * Liefert die enthaltenen Benutzerobjekte.
   *
   * @return Liste der Benutzerobjekte
   */
  public List<Benutzerobjekt> getBDOs();

  /**
   * Fügt das Benutzerobjekt hinzu.
   *
   * @param bdo Hinzuzufügendes Benutzerobjekt
   */
  public void add(Benutzerobjekt bdo);

  /**
   * Fügt die Benutzerobjekte hinzu.
   *
   * @param bdos Hinzuzufügende Benutzerobjekte
   */
  public void addAll(List<? extends Benutzerobjekt> bdos);
  
  /**
   * Entfernt das Benutzerobjekt.
   *
   * @param bdo Zu entfernendes Benutzerobjekte
   */
  public void remove(Benutzerobjekt bdo);
  
  /**
   * Entfernt die Benutzerobjekte.
   *
   * @param bdos Zu entfernende Benutzerobjekte
   */
  public void removeAll(List<? extends Benutzerobjekt> bdos);
  
  /**
   * Ermittelt die Anzahl der enthaltenen Benutzerobjekte.
   * @return Anzahl der enthaltenen Benutzerobjekte.
   */
  public int getAnzahlEintraege();
  
}
