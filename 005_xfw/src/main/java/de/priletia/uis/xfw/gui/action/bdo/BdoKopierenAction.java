/*
 * Swing action for copying user objects: it resolves the component that fired the event and hands
 * it to the shared BdoActionExecuter, which performs the copy.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.xfw.gui.Functions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action f&uuml;r Kopieren von Benutzerobjekten.
 *
 */
public final class BdoKopierenAction extends AbstractAction {

  private static final long serialVersionUID = 7039558011159086188L;

  public BdoKopierenAction() {
    super("bdobearbeiten.BdoKopierenAction");
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
  	BdoActionExecuter.getInstance().kopieren(Functions.getComponent(e));
  }
}
