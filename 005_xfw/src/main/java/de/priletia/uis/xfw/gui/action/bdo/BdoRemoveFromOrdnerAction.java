/*
 * Swing action that removes an object from a folder by passing the component that fired the event
 * to removeFromOrdner on the shared BdoActionExecuter; any Throwable from that call goes to
 * ErrorHandler with the caller's window.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action um ein Objekt aus einem Ordner zu entfernen.
 * 
 */
public final class BdoRemoveFromOrdnerAction extends AbstractAction  {

  private static final long serialVersionUID = 4071663939872143739L;

  /**
   * The default constructor of this class.
   */
  public BdoRemoveFromOrdnerAction() {
    super("aus Thema entfernen");
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
  	final Component caller = Functions.getComponent(e);
  	try {
  		BdoActionExecuter.getInstance().removeFromOrdner(caller);
  	} catch (final Throwable t) {
  		// Throwable is caught, not just Exception, so Errors also reach ErrorHandler instead of
  		// leaving actionPerformed.
  		ErrorHandler.handle(t, Functions.getWindow(caller));
  	}
  }
}
