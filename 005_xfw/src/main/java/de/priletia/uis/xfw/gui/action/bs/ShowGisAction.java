/*
 * Swing action that starts the map display mode: it resolves the component that fired the event
 * and asks the service from BsProvider.get() to show the GIS view for it, passing true; any
 * Throwable from that call goes to ErrorHandler with the caller's window.
 */
package de.priletia.uis.xfw.gui.action.bs;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action f&uuml;r das Starten des Kartendarstellungsmodus.
 *  
 */
public final class ShowGisAction extends AbstractAction {

  private static final long serialVersionUID = -4213369344752741725L;

  /**
   * The default constructor of this class.
   */
  public ShowGisAction() {
    super("bs.ShowGisAction");
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
		final Component caller = Functions.getComponent(e);
		try {
      de.priletia.uis.xfw.service.BsProvider.get().showGis(caller, true);
		} catch (final Throwable t) {
			ErrorHandler.handle(t, Functions.getWindow(caller));
		}
  }

}
