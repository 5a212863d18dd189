/*
 * Swing action that shows the object assignments for the current selection result. It first asks
 * the BsProvider service whether data is present, then fetches the result's UISIDs, loads them
 * into the shared ExtOZBrowserInternalFrame and shows it. The wait cursor set before fetching is
 * reset on every exit path after it: empty result, success or failure.
 */
package de.priletia.uis.xfw.gui.action.bs;

import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.service.objektzuordnung.ExtOZBrowserInternalFrame;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Action f&uuml;r das Anzeigen der Objektzuordnungen,
 * die f&uuml;r das aktuelle Selektionsergebnis existieren.
 *  
 */
public final class ShowZuordnungenAction extends AbstractAction {

  private static final long serialVersionUID = 5577348808378945504L;

  /**
   * The default constructor of this class.
   */
  public ShowZuordnungenAction() {
    super("bs.ShowZuordnungenAction");
  }
  
  @Override
  public void actionPerformed(final ActionEvent e) {
  	final Component caller = Functions.getComponent(e);
  	
    // Without a prior selection there is nothing to fetch, so only a warning is shown and the wait
    // cursor is never set.
    if (!de.priletia.uis.xfw.service.BsProvider.get().haveData()) {
    	Functions.showMessageDialogC(Functions.getWindow(caller),
    			"Bitte führen Sie zuerst eine Selektion mit dem Sachdatensystem durch.",
    			JOptionPane.WARNING_MESSAGE);
      return;
    }
  	
    Functions.mouseWait(caller);
    
    try {
      List<FWUISID> ids = de.priletia.uis.xfw.service.BsProvider.get().fetchUISIDs();
      if (ids.isEmpty()) {
        // The cursor is reset before the warning appears, since the return below skips the later
        // reset.
        Functions.mouseDefault(caller);
        Functions.showMessageDialogC(Functions.getWindow(caller),
            "Für die Objekte im Selektionsergebnis können keine Zuordnungen angezeigt werden.",
            JOptionPane.WARNING_MESSAGE);
        return;
      }
      
      // Starte Browser für Objektzuordnungen:
      ExtOZBrowserInternalFrame ozbrowser = ExtOZBrowserInternalFrame.getInstance();
      ozbrowser.ladeZuordnungen(ids);
      ozbrowser.showOZBrowser();
      
      Functions.mouseDefault(caller);
      // An externalized browser is left as it is; only an internal one is opened through
      // Functions.openWindow.
      if (!ozbrowser.isExternalized()) {
        Functions.openWindow(ozbrowser);
      }
      
    } catch (final Throwable t) {
    	Functions.mouseDefault(caller);
      ErrorHandler.handle(t, Functions.getWindow(caller));
    }
  }

}
