/*
 * Command panel built on a BorderLayout whose init method does nothing, so this class adds no
 * components itself.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import java.awt.BorderLayout;

import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public class GwMWGueteCmdPanel extends AbstractCmdPanel
{
    private static final long serialVersionUID = 1L;
    
    public GwMWGueteCmdPanel()
    {
        super( new BorderLayout() );
    }
    public void init()
    {
    }
}
