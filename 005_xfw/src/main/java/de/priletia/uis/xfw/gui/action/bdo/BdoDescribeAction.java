/*
 * Starts editing the description of the current object through the shared executer, with an
 * optional custom title.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.xfw.gui.Functions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class BdoDescribeAction extends AbstractAction {
   private static final long serialVersionUID = -3898379259860215088L;

   public BdoDescribeAction() {
      super("Beschreibung ändern"); 
   }

   public BdoDescribeAction(String title) {
      super(title); 
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      // The event's source component is passed on so the executer can resolve what to describe.
      BdoActionExecuter.getInstance().editDescription(Functions.getComponent(e));
   }
}
