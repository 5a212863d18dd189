package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.go.bdo.BdoOrdner;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.go.bdo.BdoBrowser;
import de.priletia.uis.xfw.gui.window.InternalFrameManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

/**
 * Action f&uuml;r das Erzeugen eines neuen Ordners im BDO-Browser.
 *
 */
public final class NewBdoOrdnerAction extends AbstractAction {

  private static final long serialVersionUID = -8210724277165251533L;

  /**
   * The default constructor of this class.
   */
  public NewBdoOrdnerAction() {
    super("NewBdoOrdnerAction");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    final Component caller = Functions.getComponent(e);
    
    try {
      // Neues Thema erzeugen über Verwalter der Benutzerobjekte:
      Benutzerobjekt bdo = BenutzerobjektVerwalter.getInstance().createBdoOrdner();
      // A null result means the manager cannot create folders; throwing routes this into the
      // common error handling below.
      if (bdo == null) {
        throw new FWException("Diese Operation wird nicht unterstützt.");
      }

      // Hole Referenz auf den Bdo-Browser und auf den BDO-Ordner, dem der neue Bdo hinzugefügt werden soll:
      BdoBrowser browser = InternalFrameManager.getInstance().getBdoBrowser();
      // Parent may be null when no folder is open; the new folder is then saved without being
      // attached anywhere.
      BdoOrdner parent = browser.getOpenBdoOrdner();
      // The path is captured before any dialog so the selection can be restored to the same place
      // afterwards.
      TreePath path = browser.getCurrentPath();

      // Prüfe, ob Speichern im geöffneten Ordner/Thema erlaubt ist.
      // Erst ab hier sind Änderungen einsehbar.
      // Eine Voraussetzung ist, dass ein Ordner/Thema geöffnet ist.
      if (parent != null) {
        // Permission is checked before asking for a name, so the user is not prompted for an
        // object that could not be stored.
        if (!BdoActionExecuter.getInstance().checkSavePermission(parent, caller)) {
          return;
        }
      }
      
      // Benutzerobjektname abfragen:
      if (!BdoActionExecuter.getInstance().askForNameIfRequired(bdo, caller)) {
        return;
      }
      
      // Setze Mauszeiger auf lange Wartezeit.
      Functions.mouseWait(caller);
      
      // Benutzerobjekt in Datenbank erzeugen:
      bdo.saveAndCommit();
      
      // Füge dem übergeordneten Ordner/Thema einen unterordnenden hinzu
      // und speichere den Ordner/Thema:
      if (parent != null) {
        // The new folder is committed first, then the parent is changed and committed separately;
        // if the second commit fails, the new folder exists without a link from the parent.
        parent.add(bdo);
        parent.saveAndCommit();
      }
      
      // Aktuelle BDO-Auswahl auf neuen Ordner setzen:
      browser.setSelectedBenutzerobjekt(path, bdo);
      
      // Setze Mauszeiger zurück.
      Functions.mouseDefault(caller);
    } catch (final Throwable t) {
      // Mauszeiger auf Standard setzen und Fehlermeldung anzeigen:
      Functions.mouseDefault(caller);
      // The cursor is reset before the error is shown, whichever step failed.
      ErrorHandler.handle(t, Functions.getWindow(caller));
    }
  }
}
