/*
 * Shows one OK button that hides the enclosing window and records no result. The nested JPanel
 * uses its default FlowLayout, which keeps the button at its preferred size rather than stretching
 * it across the center.
 */
package xcnf.core.view.panel.cmd;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import xcnf.core.Labels;
import xcnf.core.swing.XJButton;
import xcnf.core.view.dialog.ViewDialog;
import xcnf.core.view.frame.ViewFrame;

/**
 * Panel class for Ok buttons.
 */
public final class OkCmdPanel extends AbstractCmdPanel {
  private static final long serialVersionUID = 1L;

  
  public OkCmdPanel() {
    super(new BorderLayout());
  }
  
  @Override
  public void init() {
    final JButton okButton = new XJButton(Labels.okLabel());
    okButton.addActionListener(e -> { doOk(); });
    final JPanel p = new JPanel();
    p.add(okButton);
    add(p, BorderLayout.CENTER);
  }

  private void doOk() {
    // The checks are independent, so a panel with both a parent dialog and a parent frame hides
    // both.
    if (getViewPanel().getParentDialog() != null) {
      ((ViewDialog) getViewPanel().getParentDialog()).setVisible(false);
    }
    if (getViewPanel().getParentFrame() != null) {
      ((ViewFrame) getViewPanel().getParentFrame()).setVisible(false);
    }
  }

}
