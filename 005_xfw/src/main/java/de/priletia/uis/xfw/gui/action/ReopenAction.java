/*
 * Swing action that delegates to a private ReloadAction created with the reopen flag set, so each
 * trigger reconnects before reloading keys and objects.
 */
package de.priletia.uis.xfw.gui.action;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class ReopenAction extends AbstractAction
{
    private static final long serialVersionUID = -1511099091607906728L;

    private final ReloadAction mReloadAction;

    public ReopenAction()
    {
        super("NeuVerbinden");
        mReloadAction = new ReloadAction();
        mReloadAction.setDoReopen(true);
    }

    public void actionPerformed(ActionEvent e)
    {
        mReloadAction.actionPerformed(e);
    }
}
