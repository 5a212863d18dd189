package de.priletia.uis.xfw.gui.action.bs;

import javax.swing.Action;

/**
 * Interface f&uuml;r BS-gebundene Aktionen.
 *  
 */
public interface BsResultAction extends Action {

  /**
   * Gibt an, ob die Aktion bei der aktuellen Ergebnismenge anwendbar ist.
   * Eine sichtbare Aktion ist nicht unbedingt sofort anwendbar - zusätzlich kann auch
   * die Selektion der Komponente berücksichtigt werden.
   * @return {@code true}, wenn Aktion zur ausgew&auml;hlten Ergebnismenge passt, sonst {@code false}
   */
  boolean isApplicable();
  
}
