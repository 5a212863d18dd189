package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.go.bdo.BDOEncDec;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.go.bdo.BdoImportDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Action f&uuml;r Objektimport.
 *
 */
public final class BdoImportAction extends AbstractAction {

  private static final long serialVersionUID = -3892615523464842255L;

  public BdoImportAction() {
    super("BdoImportAction");
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    // Import von Benutzerobjekten starten
    // Es wird ein Dialog angezeigt, mit dem Optionen für den Import eingegeben werden können.
    // Aus diesem Dialog heraus kann die Import-Datei ausgewählt werden.
    final Component caller = Functions.getComponent(e);
  	try {
      BDOEncDec bdoEncDec = BenutzerobjektVerwalter.getInstance().createEncDec();
      // A null codec means this installation offers no import; the user gets a warning instead of
      // a dialog.
      if (bdoEncDec == null) {
        Functions.showMessageDialogC(Functions.getWindow(caller), 
            "Der Import von Benutzerobjekten wird nicht unterstützt.", JOptionPane.WARNING_MESSAGE);
      } else {
        // The dialog is shown before the file chooser is opened from it, so the chooser has a
        // visible parent.
        BdoImportDialog dialog = new BdoImportDialog(Functions.getFrame(caller));
        dialog.initEncDec(bdoEncDec);
        dialog.setVisible(true);
    	  dialog.showImportFileSelection();
      }
  	} catch (Throwable t) {
  		ErrorHandler.handle(t, Functions.getWindow(caller));
  	}
  }
}
