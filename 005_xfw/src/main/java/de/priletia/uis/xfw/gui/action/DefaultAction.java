/*
 * An AbstractAction with an empty actionPerformed, so triggering it has no effect.
 */
package de.priletia.uis.xfw.gui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DefaultAction extends AbstractAction
{
    private static final long serialVersionUID = 5474765382275908299L;

    public void actionPerformed(ActionEvent event)
    {
    }

}
