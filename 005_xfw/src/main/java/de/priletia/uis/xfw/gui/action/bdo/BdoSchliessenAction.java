/*
 * Swing action for closing user objects: the source component of the event is resolved and handed
 * to schliessen on the shared BdoActionExecuter, which does the closing.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.xfw.gui.Functions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action f&uuml;r das Schlie&szlig;en von Benutzerobjekten.
 *
 */
public final class BdoSchliessenAction extends AbstractAction {

  private static final long serialVersionUID = -1767324254141905541L;

  public BdoSchliessenAction() {
    super("Schließen");
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    BdoActionExecuter.getInstance().schliessen(Functions.getComponent(e));
  }
}
