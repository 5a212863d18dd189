package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.app.AppInstance;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.aktivitaet.Aktivitaet;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action f&uuml;r das Aktualisieren von Benutzerobjekten.
 *
 */
public final class BdoSetReloadAction extends AbstractAction {

  private static final long serialVersionUID = 1576729160673116104L;

  public BdoSetReloadAction() {
    super("Aktualisieren");
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    final Component caller = Functions.getComponent(e);
    Functions.mouseWait(caller);
    try {
    	// A dummy activity is passed because this call comes from a menu or button and needs no
    	// surrounding interaction context.
    	execute(Aktivitaet.dummy());
    	Functions.mouseDefault(caller);
    } catch (final Throwable t) {
    	// The cursor is reset in both branches, so a failed reload never leaves the wait cursor in
    	// place.
    	Functions.mouseDefault(caller);
      ErrorHandler.handle("Beim Aktualisieren der Benutzerobjekte ist ein Fehler aufgetreten.\n", t,
      		
      		Functions.getFrame(caller));
    }
  }
  
  /**
   * Aktualisiert den BDO-Browser mit neuen Benutzerobjekten aus dem Benutzerobjektdienst.
   * Vor den Bildschirmanfragen muss sichergestellt sein, dass ein Zugangsprofil f&uuml;r den Benutzerobjektdienst
   * vorliegt. Falls erforderlich, muss der Anwender ein solches w&auml;hlen oder anlegen.
   * @param aktivitaet Aktivit&auml;t zum Starten von Bildschirminteraktionen
   */
  public void execute(final Aktivitaet aktivitaet) {
  	// Aktualisiere Bdo-Browser und Bdo-Auswahl-Button, wenn Zugriff auf Benutzerobjekte gewährleistet ist bzw. nachträglich hergestellt wurde:
    AppInstance.getInstance().prepareAccess();
  	// Runs only after access has been prepared, so the manager can rely on an access profile,
  	// possibly just chosen or created by the user.
  	BenutzerobjektVerwalter.getInstance().actualize(aktivitaet);
  }  
}
