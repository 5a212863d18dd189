/*
 * Opens a new insert frame for a view only when the view context allows inserting into it.
 * Otherwise it shows a warning and opens no frame.
 */
package xcnf.core.view.creator;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.ViewDescModifier;

/**
 * Passt Standardviewcreator an: Es wird eine Meldung angezeigt, falls kein Einfügen
 * erlaubt ist.
 */
public final class AccessAwareViewCreator extends DefaultCreator {
  @Override
  public void openAndCreate(ViewContext context, String viewName, Icon icon, ViewDescModifier viewMod) throws CreatorException {
    if (ViewContexts.isInsertAllowed(context, viewName)) {
      super.openAndCreate(context, viewName, icon, viewMod);
    }
    else {
      // The null parent gives the dialog no owner window, and the call blocks until the user
      // closes it.
      JOptionPane.showMessageDialog(null, "Keine Berechtigung zum Einfügen!", "Unerlaubter Zugriff", JOptionPane.WARNING_MESSAGE);
    }
  }

}
