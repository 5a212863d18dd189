/*
 * Swing action for saving a user object under another name: the event's source component is
 * resolved and handed to sichernAls on the shared BdoActionExecuter instance.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.xfw.gui.Functions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action f&uuml;r das Sichern eines Benutzerobjektes unter einem anderen Namen.
 *
 */
public final class BdoSichernAlsAction extends AbstractAction {

  private static final long serialVersionUID = 3341941775349086775L;

  public BdoSichernAlsAction() {
    super("bdobearbeiten.BdoSichernAlsAction");
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    BdoActionExecuter.getInstance().sichernAls(Functions.getComponent(e));
  }
}
