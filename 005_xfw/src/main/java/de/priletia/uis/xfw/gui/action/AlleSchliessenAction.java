/*
 * Swing action that passes the component resolved from the event to
 * BdoActionExecuter.alleSchliessen.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.bdo.BdoActionExecuter;

import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;

public final class AlleSchliessenAction extends AbstractAction
{
    private static final long serialVersionUID = -148424048338784646L;

    public AlleSchliessenAction()
    {
        super("AlleSchliessenAction");
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // A PropertyVetoException raised by this call ends the action without further
            // handling.
            BdoActionExecuter.getInstance().alleSchliessen(Functions.getComponent(e));
        }
        catch(PropertyVetoException ex)
        {
        }
    }
}
