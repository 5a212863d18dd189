/*
 * Forwards the event's component to the executer's alleSichern. The name string is passed
 * unchanged as the action name.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.xfw.gui.Functions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class BdoAlleSichernAction extends AbstractAction {
   private static final long serialVersionUID = -6114949262514475250L;

   public BdoAlleSichernAction() {
      super("bdobearbeiten.BdoAlleSichernAction");
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      BdoActionExecuter.getInstance().alleSichern(Functions.getComponent(e));
   }
}
