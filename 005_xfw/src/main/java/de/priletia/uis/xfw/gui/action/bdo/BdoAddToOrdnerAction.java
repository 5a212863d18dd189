/*
 * Passes the triggering component to the shared action executer to add the current objects to a
 * topic. Any Throwable is reported relative to that component's window.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class BdoAddToOrdnerAction extends AbstractAction {
   private static final long serialVersionUID = -3183290603608595122L;

   public BdoAddToOrdnerAction() {
      super("zu Thema hinzufügen");
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      Component comp = Functions.getComponent(event);
      try {
         BdoActionExecuter.getInstance().addToOrdner(comp);
      }
      catch (Throwable t) {
         ErrorHandler.handle(t, Functions.getWindow(comp));
      }
   }
}
