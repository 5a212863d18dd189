package de.priletia.uis.xfw.gui.action.bs;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action f&uuml;r das Starten des Sachdatensystems.
 *  
 */
public final class ShowBsAction extends AbstractAction {

  private static final long serialVersionUID = -7282818123149152495L;

  /**
   * The default constructor of this class.
   */
  public ShowBsAction() {
    super("bs.ShowBsAction");
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    // Delegates to the static method so other code can start the same browser without an action
    // instance.
    showBs(e);
  }
  
  /**
   * Diese Methode ruft direkt das Sachdatensystem auf.
   * @param e aktuelle Aktions-Instanz
   */
  public static void showBs(ActionEvent e) {
		// Starte Browser des Sachdatensystems über Action (nicht als Button):
    final Component caller = Functions.getComponent(e);
		try {
      // The true flag is passed unchanged to the provider; the browser starts through this action
      // rather than through a button.
      de.priletia.uis.xfw.service.BsProvider.get().showBs(caller, true);
		} catch (final Throwable t) {
			// Any Throwable from the provider is reported against the caller's window instead of
			// propagating.
			ErrorHandler.handle(t, Functions.getWindow(caller));
		}
  }

}
