/*
 * Swing action that calls AppInstance.closeGUI with the flag true, passing along the component
 * resolved from the event.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.xfw.app.AppInstance;
import de.priletia.uis.xfw.gui.Functions;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class BeendenAction extends AbstractAction
{
    private static final long serialVersionUID = 6554545030970735031L;

    public BeendenAction()
    {
        super("BeendenAction");
    }

    public void actionPerformed(ActionEvent e)
    {
        Component comp = Functions.getComponent(e);
        AppInstance.getInstance().closeGUI(true, comp);
    }
}
