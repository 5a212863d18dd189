/*
 * Asks the shared executer to show dependencies for the triggering component. Any Throwable is
 * reported relative to that component's frame.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class BdoDependencyAction extends AbstractAction {
   private static final long serialVersionUID = 5068364377833256355L;

   public BdoDependencyAction() {
      super("bdobearbeiten.BdoDependencyAction");
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      Component comp = Functions.getComponent(event);
      try {
         BdoActionExecuter.getInstance().showDependencies(comp);
      }
      catch (Throwable t) {
         ErrorHandler.handle(t, Functions.getFrame(comp));
      }
   }
}
