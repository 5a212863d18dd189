/*
 * Asks the shared executer to hide all dependencies shown for the triggering component. Any
 * Throwable is reported relative to that component's frame.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class BdoHideDependencyAction extends AbstractAction {
   private static final long serialVersionUID = -2395135713696278945L;

   public BdoHideDependencyAction() {
      super("bdobearbeiten.BdoHideDependencyAction");
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // Taken before the try so the error handler can still find a parent frame when the executer
      // fails.
      Component comp = Functions.getComponent(event);
      try {
         BdoActionExecuter.getInstance().hideAllDependencies(comp);
      }
      catch (Throwable t) {
         ErrorHandler.handle(t, Functions.getFrame(comp));   
      }
   }
}
