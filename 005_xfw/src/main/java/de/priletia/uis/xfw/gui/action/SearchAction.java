/*
 * Swing action that passes its event unchanged to ShowBsAction.showBs, which does all the work.
 */
package de.priletia.uis.xfw.gui.action;

import de.priletia.uis.xfw.gui.action.bs.ShowBsAction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class SearchAction extends AbstractAction
{
    private static final long serialVersionUID = -8386434757190576651L;

    public SearchAction()
    {
        super("SearchAction");
    }

    public void actionPerformed(ActionEvent e)
    {
        ShowBsAction.showBs(e);
    }
}
