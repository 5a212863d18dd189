/*
 * Command panel with a single button bound to a save action; init places that button on the east
 * side of a BorderLayout.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import java.awt.BorderLayout;

import javax.swing.Action;
import javax.swing.JPanel;

import xcnf.core.swing.XJButton;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public class SeldatorBaseViewCmdPanel extends AbstractCmdPanel
{
  private static final long serialVersionUID = 1L;


  /**
   * The anonymous subclass asks this command panel for its view panel at call time, so saving acts
   * on whatever panel the command panel currently belongs to.
   */
  private final Action saveAct = new XCNFSaveAction()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public ViewPanel getViewPanel()
      {
        return SeldatorBaseViewCmdPanel.this.getViewPanel();
      }
    };


  protected Action getSaveAction()
  {
    return saveAct;
  }


  public void init()
  {
    final var buttonPanel = new JPanel();
    final var showButton = new XJButton(saveAct);
    buttonPanel.add(showButton);
    setLayout(new BorderLayout());
    add(buttonPanel, BorderLayout.EAST);
  }

}
