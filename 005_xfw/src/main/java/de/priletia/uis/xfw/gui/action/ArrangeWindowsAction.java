/*
 * Swing action that calls doArrange on the WindowsListManager held by the InternalFrameManager
 * singleton, and does nothing when no manager is set.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.window.InternalFrameManager;
import de.priletia.uis.xfw.gui.window.WindowsListManager;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ArrangeWindowsAction extends AbstractAction
{
    private static final long serialVersionUID = 7698203986273564433L;

    public ArrangeWindowsAction()
    {
        super("Anordnen");
    }

    public void actionPerformed(ActionEvent event)
    {
        WindowsListManager manager = InternalFrameManager.getInstance().getWindowsListManager();
        // Without a manager the action returns at once, so the error path is never reached.
        if(manager == null)
        {
            return;
        }
        try
        {
            manager.doArrange();
        }
        catch(Throwable t)
        {
            // Any throwable, including errors, goes to ErrorHandler with the frame around the
            // triggering component as parent.
            Component comp = Functions.getComponent(event);
            ErrorHandler.handle(t, Functions.getFrame(comp));
        }
    }

}
