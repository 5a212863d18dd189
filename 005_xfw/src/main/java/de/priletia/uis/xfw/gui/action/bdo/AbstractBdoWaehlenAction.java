/*
 * Lets the user pick a single user object of the class from getBDOClass through the shared object
 * browser and hands it to a subclass via setBDO. actionPerformed builds a helper dialog that
 * remembers the selected internal frame, opens and preselects the browser, places itself below it
 * and shows itself, then hides the subclass's component. Confirming or cancelling closes the
 * dialog, shows the remembered frame and restores the hidden windows before setBDO is called.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.xfw.app.AppMainBarCreator;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.go.GeschaeftsobjektViewController;
import de.priletia.uis.xfw.gui.go.bdo.BdoBrowser;
import de.priletia.uis.xfw.gui.window.InternalFrameManager;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Diese Aktion startet einen Dialog, der zur Auswahl eines Benutzerobjekts führt.
 */
public abstract class AbstractBdoWaehlenAction extends AbstractAction {
   private static final long serialVersionUID = -6802872342167014633L;
   /**
    * Built once at class load from the main bar's "explore" image and shared by all instances.
    */
   private static final ImageIcon icon;
   
   static {
      icon = new ImageIcon(AppMainBarCreator.getInstance().getImageIcon("explore").getImage());
   }
   
   public AbstractBdoWaehlenAction() {
      // Text "Wählen" is used only without an icon, so an icon-only button results otherwise.
      this(icon == null ? "Wählen" : null, icon);
   }

   public AbstractBdoWaehlenAction(String name) {
      this(name, icon);
   }
   
   public AbstractBdoWaehlenAction(String name, Icon icon) {
      super(name, icon);
      putValue(Action.SHORT_DESCRIPTION, "Objekt über Objekt-Browser auswählen");
   }

   /**
    * Startet den Dialog diesen Action.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      JDesktopPane desktop = InternalFrameManager.getInstance().getDesktop();
      Frame browserFrame = Functions.getFrame(desktop);
      // Building the dialog already opens the browser, selects the current object and shows the
      // dialog.
      BDOAuswahlDialog d = new BDOAuswahlDialog(browserFrame);

      // Hidden after the dialog exists and shown again in selected, whichever button ends the
      // choice.
      Component c = getComponentToHide();
      if (c != null)
         makeVisible(c, false);
      
      d.setVisible(true);
   }

   /**
    * The current object, or null. Null makes the browser show the wanted class with no selection.
    */
   public abstract Benutzerobjekt getBDO();
   /**
    * Its registered name forms the dialog title, and okClicked checks the chosen object against
    * it.
    */
   public abstract Class<?> getBDOClass();
   /**
    * Receives the confirmed object and the browser's view controller, or null and null after
    * cancel.
    */
   public abstract void setBDO(Benutzerobjekt bdo, GeschaeftsobjektViewController<?> vc);
   protected abstract Component getComponentToHide();
   
   /**
    * Restores the hidden windows first, so the subclass continues with its window visible.
    */
   private void selected(Benutzerobjekt bdo, GeschaeftsobjektViewController<?> vc) {
      Component c = getComponentToHide();
      if (c != null)
         makeVisible(c, true);
      
      setBDO(bdo, vc);
   }

   private void makeVisible(Component c, boolean visible) {
      Window compWindow = Functions.getWindow(c);
      // Sicherstellen, daß alle Fenster über c auch sichtbar sind
      JDesktopPane desktop = InternalFrameManager.getInstance().getDesktop();
      Frame browserFrame = Functions.getFrame(desktop);
      c = compWindow;
      // Window.getParent returns the owner, so this climbs owner windows up to, but not including,
      // the desktop's frame.
      while (c != null && !c.equals(browserFrame)) {
         if (c instanceof Window)
            c.setVisible(visible);
         c = c.getParent();
      }

      // Only showing raises the component's window in front of the browser.
      if (visible && compWindow != null)
         compWindow.toFront();
   }
   
   private class BDOAuswahlDialog extends DefaultDialog {
      private static final long serialVersionUID = 4947251659041981701L;

      private static final String okLabel = "Übernehmen";
      
      private final String mTypeName;
      private final JInternalFrame mCurrentInternalFrame;
      
      public BDOAuswahlDialog(Frame owner) {
         super(owner, "", false, (byte) 3, true);

         // Je nach eingestellten Typen Titel besetzen
         Class<?> bdoClass = getBDOClass();
         // Unlike the list variant, there is no fallback here, so the registered name is used as
         // it comes.
         mTypeName = BenutzerobjektVerwalter.getInstance().getNameFor(bdoClass);
         setTitle(mTypeName + " auswählen");

         JPanel panel = new JPanel();
     
         panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      
         String abbrechenLabel = getCancelButton().getText();

         panel.add(new JLabel("Bitte wählen Sie über den Objekt-Browser ein Objekt vom Typ " + mTypeName));
         panel.add(new JLabel("aus oder erstellen Sie ein neues Objekt."));
         panel.add(new JLabel("Drücken Sie dann Übernehmen, um das ausgewählte Objekt zu übernehmen."));
         panel.add(new JLabel("Drücken Sie " + abbrechenLabel + ", um die Auswahl abzubrechen."));
      
         getOkButton().setText(okLabel);
      
         setContent(panel);
         // Packing before locate lets it work with the dialog's real size.
         pack();
      
         // aktuelles Frame merken
         mCurrentInternalFrame = InternalFrameManager.getInstance().getSelectedFrame();

         // den Browser anzeigen
         InternalFrameManager.getInstance().showBdoBrowser();
         // Objekt-Browser auf aktuelles Element setzen
         Benutzerobjekt bdo = getBDO();
   
         // Auf aktuelles Element setzen
         BdoBrowser browser = InternalFrameManager.getInstance().getBdoBrowser();
         // A given object is selected directly. Otherwise the browser switches to the wanted class
         // and clears its selection.
         if (bdo != null)
            browser.setSelectedBenutzerobjekt(null, bdo);
         else {
            browser.setSelectedBenutzerobjektClass(bdoClass);
            browser.clearSelection();
         }

         // Must follow showBdoBrowser because it reads the browser frame's screen position.
         locate();
         setVisible(true);
      }

      @Override
      public void okClicked() {
         // The choice comes from the browser's current selection via the executer, not from
         // getBDO.
         Benutzerobjekt bdo = BdoActionExecuter.getInstance().getCurrentBDO();
         // Rejects no selection and any object that is not an instance of the wanted class. The
         // return leaves the dialog open for another try.
         if (bdo == null || !(getBDOClass().isAssignableFrom(bdo.getClass()))) {
            Functions.showMessageDialogC(this, "Bitte wählen Sie ein Objekt vom Typ " + mTypeName + " aus\noder brechen Sie die Auswahl ab.", JOptionPane.WARNING_MESSAGE);
            return;
         }
            
         // Taken before the dialog is disposed and the remembered frame is shown again.
         GeschaeftsobjektViewController<?> vc = BdoActionExecuter.getInstance().getCurrentBDOViewController(); 
         setVisible(false);
         dispose();
         // Jetzt kann der Browser verschwinden
         InternalFrameManager.getInstance().show(mCurrentInternalFrame);
         selected(bdo, vc);
      }

      @Override
      public void cancelClicked() {
         setVisible(false);
         dispose();

         // Jetzt kann der Browser verschwinden
         InternalFrameManager.getInstance().show(mCurrentInternalFrame);
         // Cancel still goes through selected, so the windows come back and setBDO gets null,
         // null.
         selected(null, null);
      }

      private void locate() {
         GraphicsConfiguration gc = getGraphicsConfiguration();
         Rectangle screenBounds;
         if (gc != null)
            screenBounds = gc.getBounds();
         else
            screenBounds = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
         Rectangle r = getBounds();
         JInternalFrame f = InternalFrameManager.getInstance().getBdoBrowserFrame();
         Point p = f.getLocationOnScreen();
         // Aims 200 px right of the browser frame's left edge, just below it. It is shifted left
         // or up to keep a 50 px margin at the right and bottom, then clamped to the screen's
         // top-left. Example: on a 1920x1080 screen, a 400x150 dialog below a browser ending at y
         // 1000 moves up to y 880.
         int x = p.x + 200;
         int y = p.y + f.getHeight();
         int inset = 50;
         if (y + r.height + inset > screenBounds.y + screenBounds.height)
            y = screenBounds.y + screenBounds.height - r.height - inset;
         if (x + r.width + inset > screenBounds.x + screenBounds.width)
            x = screenBounds.x + screenBounds.width - r.width - inset;
         if (x < screenBounds.x)
            x = screenBounds.x;
         if (y < screenBounds.y)
            y = screenBounds.y;
         setLocation(x, y);
      }
   }
}
