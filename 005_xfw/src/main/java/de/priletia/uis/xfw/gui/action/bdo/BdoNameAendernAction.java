/*
 * Swing action for renaming a user object: it resolves the event's source component and passes it
 * to setName on the shared BdoActionExecuter instance, which does the work.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.xfw.gui.Functions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action f&uuml;r das &Auml;ndern des Namens.
 *
 */
public final class BdoNameAendernAction extends AbstractAction {

  private static final long serialVersionUID = -1652793406430566669L;

  public BdoNameAendernAction() {
    super("bdobearbeiten.BdoNameAendernAction");
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    BdoActionExecuter.getInstance().setName(Functions.getComponent(e));
  }
}
