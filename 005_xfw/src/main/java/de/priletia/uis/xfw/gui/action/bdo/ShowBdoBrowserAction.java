package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.window.InternalFrameManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action um den BDO-Browser anzuzeigen.
 * 
 */
public final class ShowBdoBrowserAction extends AbstractAction {

  private static final long serialVersionUID = -6681369090576028716L;

  /**
   * The default constructor of this class.
   */
  public ShowBdoBrowserAction() {
    super("ShowBdoBrowserAction");
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final Component caller = Functions.getComponent(e);
    try {
      Functions.mouseWait(caller);
      InternalFrameManager.getInstance().showBdoBrowser();
    } catch (Throwable ex) {
      // Fehler protokollieren und melden, das finally wird trotzdem ausgeführt.
      ErrorHandler.handle(ex, Functions.getWindow(caller));
    } finally {
      // Runs on every path, so the wait cursor never remains after a failure.
      Functions.mouseDefault(caller);
    }
  }    
}
