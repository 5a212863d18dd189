/*
 * Swing action that shows the ExtOZBrowserInternalFrame singleton under a wait cursor. Errors go
 * to ErrorHandler with the caller's window, and the finally block resets the cursor whether
 * showing succeeded or failed.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.service.objektzuordnung.ExtOZBrowserInternalFrame;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ShowOZBrowserAction extends AbstractAction
{
    private static final long serialVersionUID = -3557076006247842575L;

    public ShowOZBrowserAction()
    {
        super("ShowOZBrowserAction");
    }

    public void actionPerformed(ActionEvent e)
    {
        Component caller = Functions.getComponent(e);
        try
        {
            Functions.mouseWait(caller);
            ExtOZBrowserInternalFrame.getInstance().showInternal();
        }
        catch(Throwable t)
        {
            ErrorHandler.handle(t, Functions.getWindow(caller));
        }
        finally
        {
            Functions.mouseDefault(caller);
        }
    }
}
