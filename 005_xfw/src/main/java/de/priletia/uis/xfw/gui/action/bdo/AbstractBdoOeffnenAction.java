/*
 * Opens the user object supplied by a subclass through the shared action executer. A busy cursor
 * is shown meanwhile, and any error goes to the error handler.
 */
package de.priletia.uis.xfw.gui.action.bdo;

import de.priletia.uis.fw.gui.ResourceCreator2;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.app.AppMainBarCreator;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

public abstract class AbstractBdoOeffnenAction extends AbstractAction {
   private static final long serialVersionUID = -4272432139596873167L;
   
   private static final ImageIcon icon;
   static {
      ResourceCreator2 c = AppMainBarCreator.getInstance();
      URL iconURL = c.getResourceByName("resources/file_open.gif");
      // Stays null when the resource is not found, and the constructor then uses the text "Öffnen"
      // instead.
      icon = iconURL == null ? null : new ImageIcon(iconURL);
   }   
   
   public AbstractBdoOeffnenAction() {
      super(icon == null ? "Öffnen" : null, icon);
      putValue(Action.SHORT_DESCRIPTION, "Objekt öffnen");
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      Component source = Functions.getComponent(e);
      // The busy cursor is reset on both the normal and the error path, so it never stays on after
      // a failure.
      Functions.mouseWait(source);
      try {
         Benutzerobjekt bdo = getBDO();
         // With no object from getBDO nothing is opened, and only the cursor is reset.
         if (bdo != null) {
            BdoActionExecuter executer = BdoActionExecuter.getInstance(); 
            executer.bearbeiten(bdo, source);
         }
         Functions.mouseDefault(source);
      }
      catch (Throwable t) {
         Functions.mouseDefault(source);
         // Any Throwable, including errors, is shown relative to the frame of the source
         // component.
         ErrorHandler.handle(t, Functions.getFrame(source));
      }
   }
   
   public abstract Benutzerobjekt getBDO();

}
