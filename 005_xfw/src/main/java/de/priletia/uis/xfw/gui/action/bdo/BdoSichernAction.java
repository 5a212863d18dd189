/*
 * Swing action for saving user objects, named Speichern: it resolves the event's source component
 * and passes it to sichern on the shared BdoActionExecuter instance.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.xfw.gui.Functions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action f&uuml;r das Sichern von Benutzerobjekten.
 *
 */
public final class BdoSichernAction extends AbstractAction {

  private static final long serialVersionUID = -8114694107897026529L;

  public BdoSichernAction() {
    super("Speichern");
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    BdoActionExecuter.getInstance().sichern(Functions.getComponent(e));
  }
}
