/*
 * Exports the current user objects through an export dialog. It first checks that an
 * encoder/decoder exists, then lets the dialog drop unsupported objects before showing the
 * remaining list. Subclasses can change which objects are exported via getBDOs and the chosen file
 * name via constructExportFileName.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.go.bdo.BDOEncDec;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.go.bdo.BdoExportDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class BdoExportAction extends AbstractAction {
   private static final long serialVersionUID = 8015084096767055896L;

   public BdoExportAction() {
      super("BdoExportAction");
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      Component comp = Functions.getComponent(event);
      try {
         BDOEncDec encDec = BenutzerobjektVerwalter.getInstance().createEncDec();
         // Without an encoder/decoder export is not possible, so a warning is shown and no dialog
         // is built.
         if (encDec == null) {
            Functions.showMessageDialogC(Functions.getWindow(comp), "Der Export von Benutzerobjekten wird nicht unterstützt.",
                  JOptionPane.WARNING_MESSAGE);
            return;
         }

         List<Benutzerobjekt> selected = getBDOs(comp);
         // The anonymous subclass sends the dialog's file name hook back to this action, so
         // overriding constructExportFileName in a subclass of the action takes effect.
         BdoExportDialog dialog = new BdoExportDialog(Functions.getFrame(comp)) {
            private static final long serialVersionUID = -9109817109079067191L;

            @Override
            protected File constructExportFileName(File selectedFile) {
               return BdoExportAction.this.constructExportFileName(selectedFile);
            }
         };
         dialog.setEncDec(encDec);
         List<Benutzerobjekt> supported = dialog.filterSupported(selected, comp);
         // When objects were selected but none is supported, the dialog is not opened. An empty
         // selection still opens it with an empty list.
         if (supported.isEmpty() && !selected.isEmpty()) {
            return;
         }

         dialog.initBDOList(supported);
         dialog.setVisible(true);
      }
      catch (Throwable t) {
         // Any Throwable during setup, including errors, is reported relative to the component's
         // window.
         ErrorHandler.handle(t, Functions.getWindow(comp));
      }

   }

   /**
    * Liefert die zu exportierenden Benutzerobjekte zur auslösenden Komponente.
    */
   public List<Benutzerobjekt> getBDOs(Component comp) {
      // The objects are resolved from the triggering component by the executer. Subclasses may
      // override this to export other objects.
      return BdoActionExecuter.getInstance().getCurrentBDOs(comp);
   }

   /**
    * Dient der Modifikation des Dateinamens beim Export.
    * 
    * @param selectedFile
    *           der über den FileChooser ausgewählte Dateiname
    * @return hier unverändert die ausgewählte Datei
    */
   protected File constructExportFileName(File selectedFile) {
      return selectedFile;
   }
}
