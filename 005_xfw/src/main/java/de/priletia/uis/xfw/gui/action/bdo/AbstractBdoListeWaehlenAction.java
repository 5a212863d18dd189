/*
 * Lets the user pick a whole list of user objects through the shared object browser and hands that
 * list to a subclass. actionPerformed builds a non-modal helper dialog whose constructor remembers
 * the selected internal frame, opens the browser, preselects objects from getBDOs or getBDOClass,
 * places itself below the browser and shows itself. The subclass's component is then hidden. On
 * Übernehmen or cancel the dialog closes, the remembered frame is shown again, the hidden windows
 * return and setBDOs receives the result. The four abstract methods are the only link between
 * subclass and dialog.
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
import java.util.List;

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
 * Diese Aktion startet einen Dialog, der zur Auswahl einer ganzen Benutzerobjektliste führt.
 */
public abstract class AbstractBdoListeWaehlenAction extends AbstractAction {
   private static final long serialVersionUID = -1852088527537597392L;
   /**
    * Shared by all instances and built once when the class loads, from the main bar's "explore"
    * image.
    */
   private static final ImageIcon icon;
   
   static {
      icon = new ImageIcon(AppMainBarCreator.getInstance().getImageIcon("explore").getImage());
   }
   
   public AbstractBdoListeWaehlenAction() {
      // Text "Wählen" is used only when there is no icon, so with an icon the button shows the
      // icon alone.
      this(icon == null ? "Wählen" : null, icon);
   }

   public AbstractBdoListeWaehlenAction(String name) {
      this(name, icon);
   }
   
   /**
    * Every constructor ends here, so each instance gets the same tooltip.
    */
   public AbstractBdoListeWaehlenAction(String name, Icon icon) {
      super(name, icon);
      putValue(Action.SHORT_DESCRIPTION, "Objekte über Objekt-Browser auswählen");
   }

   /**
    * Startet den Dialog diesen Action.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      JDesktopPane desktop = InternalFrameManager.getInstance().getDesktop();
      Frame browserFrame = Functions.getFrame(desktop);
      // The owner is the frame holding the internal-frame desktop. Building the dialog already
      // opens the browser, selects the objects and shows the dialog.
      BDOAuswahlDialog d = new BDOAuswahlDialog(browserFrame);

      // The subclass's component is hidden only after the dialog is built. selected shows it again
      // on both confirm and cancel.
      Component c = getComponentToHide();
      if (c != null)
         makeVisible(c, false);
      
      d.setVisible(true);
   }

   /**
    * Must not return null, since the dialog calls isEmpty on it. A non-empty list is preselected
    * in the browser.
    */
   public abstract List<? extends Benutzerobjekt> getBDOs();
   /**
    * May return null, which means any user object is accepted and the generic title
    * "Benutzerobjekte" is used.
    */
   public abstract Class<?> getBDOClass();
   /**
    * Gets the confirmed list and the browser's view controller, or null and null when the choice
    * was cancelled.
    */
   public abstract void setBDOs(List<Benutzerobjekt> bdos, GeschaeftsobjektViewController<?> vc);
   protected abstract Component getComponentToHide();

   /**
    * Brings the hidden windows back before the result reaches the subclass, so setBDOs runs with
    * its window visible again.
    */
   private void selected(List<Benutzerobjekt> bdos, GeschaeftsobjektViewController<?> vc) {
      Component c = getComponentToHide();
      if (c != null)
         makeVisible(c, true);
      
      setBDOs(bdos, vc);
   }

   private void makeVisible(Component c, boolean visible) {
      // Starts from the window that holds c, not from c itself, so only top-level windows are
      // switched.
      Window compWindow = Functions.getWindow(c);
      // Sicherstellen, daß alle Fenster über c auch sichtbar sind
      JDesktopPane desktop = InternalFrameManager.getInstance().getDesktop();
      Frame browserFrame = Functions.getFrame(desktop);
      c = compWindow;
      // For a Window, getParent returns its owner, so the loop climbs owner windows and stops
      // before the desktop's own frame, which must stay visible.
      while (c != null && !c.equals(browserFrame)) {
         if (c instanceof Window)
            c.setVisible(visible);
         c = c.getParent();
      }

      // Only when showing is the component's window raised above the browser.
      if (visible && compWindow != null)
         compWindow.toFront();
   }
   
   private class BDOAuswahlDialog extends DefaultDialog {
      private static final long serialVersionUID = -7494158641129286809L;

      private static final String okLabel = "Übernehmen";
      
      /**
       * Display name of the wanted type, used in the title, the help text and the warnings.
       */
      private final String mTypeName;
      /**
       * The internal frame that was selected before the browser was opened, shown again when the
       * dialog closes.
       */
      private final JInternalFrame mCurrentInternalFrame;
      
      public BDOAuswahlDialog(Frame owner) {
         super(owner, "", false, (byte) 3, true);

         // Je nach eingestellten Typen Titel besetzen
         Class<?> bdoClass = getBDOClass();
         String className = bdoClass == null ? null : BenutzerobjektVerwalter.getInstance().getNameFor(bdoClass);
         // Falls back to "Benutzerobjekte" when there is no class or its registered name is null
         // or empty.
         mTypeName = className != null && !className.isEmpty() ? className : "Benutzerobjekte";
         setTitle(mTypeName + " auswählen");

         JPanel panel = new JPanel();
     
         panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      
         String abbrechenLabel = getCancelButton().getText();
         if (bdoClass == null)
            panel.add(new JLabel("Bitte wählen Sie über den Objekt-Browser Benutzerobjekte"));
         else
            panel.add(new JLabel("Bitte wählen Sie über den Objekt-Browser Objekte vom Typ " + mTypeName));
         panel.add(new JLabel("aus oder erstellen Sie neue Objekte."));
         panel.add(new JLabel("Drücken Sie dann Übernehmen, um die ausgewählten Objekte zu übernehmen."));
         panel.add(new JLabel("Drücken Sie " + abbrechenLabel + ", um die Auswahl abzubrechen."));
      
         getOkButton().setText(okLabel);
      
         setContent(panel);
         // Packing here gives locate the final dialog size when it reads getBounds.
         pack();
      
         // aktuelles Frame merken
         mCurrentInternalFrame = InternalFrameManager.getInstance().getSelectedFrame();

         // den Browser anzeigen
         InternalFrameManager.getInstance().showBdoBrowser();
         // Objekt-Browser auf aktuelles Element setzen
         List<? extends Benutzerobjekt> bdos = getBDOs();
   
         // Auf aktuelles Element setzen
         BdoBrowser browser = InternalFrameManager.getInstance().getBdoBrowser();
         // Existing objects are selected in the browser. With none, the browser is set to the
         // wanted class if one is known. In every case without objects, the selection is cleared.
         if (!bdos.isEmpty())
            browser.setSelectedBenutzerobjekte(null, bdos, false);
         else if (bdoClass != null) {
            browser.setSelectedBenutzerobjektClass(bdoClass);
            browser.clearSelection();
         }
         else
            browser.clearSelection();

         // Runs after showBdoBrowser because it measures the browser frame's position and height.
         locate();
         setVisible(true);
      }

      @Override
      public void okClicked() {
         // The result is the browser's current selection from the executer, not the list getBDOs
         // returned.
         List<Benutzerobjekt> bdos = BdoActionExecuter.getInstance().getCurrentBDOs();
         Class<?> bdoClass = getBDOClass();

         // An empty selection always fails. With a class, every element must be an instance of it.
         // For example, with class Foo, a list [Foo, Bar] fails because of Bar.
         boolean success = !bdos.isEmpty();
         if (bdoClass != null && success) {
            for (Object element : bdos) {
               if (!bdoClass.isAssignableFrom(element.getClass())) {
                  success = false;
               }
            }
         }
         
         if (!success) {
            if (bdoClass == null)
               Functions.showMessageDialogC(this, "Bitte wählen Sie geeignete Benutzerobjekte aus\noder brechen Sie die Auswahl ab.", JOptionPane.WARNING_MESSAGE);
            else
               Functions.showMessageDialogC(this, "Bitte wählen Sie geeignete Objekte vom Typ " + mTypeName + " aus\noder brechen Sie die Auswahl ab.", JOptionPane.WARNING_MESSAGE);
            // Returning keeps the dialog and browser open so the user can correct the choice.
            return;
         }
         
         // Read before the dialog is disposed and the remembered frame is shown again.
         GeschaeftsobjektViewController<?> vc = BdoActionExecuter.getInstance().getCurrentBDOViewController(); 
         setVisible(false);
         dispose();
         // Jetzt kann der Browser verschwinden
         InternalFrameManager.getInstance().show(mCurrentInternalFrame);
         selected(bdos, vc);
      }

      @Override
      public void cancelClicked() {
         setVisible(false);
         dispose();

         // Jetzt kann der Browser verschwinden
         InternalFrameManager.getInstance().show(mCurrentInternalFrame);
         // Cancel still runs selected, so the hidden windows come back, and the subclass gets null
         // for both arguments.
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
         // Starts 200 px right of the browser frame's left edge and just below its bottom. Then it
         // is pulled in to keep a 50 px margin to the right and bottom screen edges, and clamped
         // to the top-left. Example: screen 0,0,1920x1080, browser at (100,100) with height 900,
         // dialog 400x150 gives y = 1000. Since 1000+150+50 > 1080, y becomes 880, and x stays
         // 300.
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
