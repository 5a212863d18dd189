/*
 * Swing action for deleting user objects: the component that fired the event is resolved and
 * passed to the shared BdoActionExecuter, which carries out the deletion.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.xfw.gui.Functions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action f&uuml;r das L&ouml;schen von Benutzerobjekten.
 *
 */
public final class BdoLoeschenAction extends AbstractAction {

  private static final long serialVersionUID = -8685438534754048883L;

  public BdoLoeschenAction() {
    super("bdobearbeiten.BdoLoeschenAction");
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    BdoActionExecuter.getInstance().loeschen(Functions.getComponent(e));
  }
}
