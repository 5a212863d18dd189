/*
 * Builds a right-aligned OK and Cancel button pair for a view panel and records which one closed
 * it, readable afterwards through getOption. The OK action starts disabled. It is re-evaluated
 * whenever the attached table's selection settles or its model changes. Both actions first ask the
 * view panel to check for unsaved changes and stop there if that check returns CANCEL. Otherwise
 * they set the option and hide the panel together with its parent dialog or frame. init must run
 * before doubleClick, because okAction is created there.
 */
package xcnf.core.view.panel.cmd;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;

import xcnf.core.Labels;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.view.Viewlet;
import xcnf.core.view.dialog.ViewDialog;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.panel.ViewPanels;

/**
 * Panel class for Ok/Cancel buttons.
 */
public final class OkCancelCmdPanel extends AbstractCmdPanel {
  private static final long serialVersionUID = 1L;

  public static final int CANCEL_OPTION = 0;
  public static final int OK_OPTION = 1;

  private Action okAction;
  /**
   * Starts at 0, which equals CANCEL_OPTION, so a panel closed without pressing OK reports cancel.
   */
  private int option;

  
  @Override
  public void init() {
    this.okAction = makeOkAction();
    // Stays disabled until the first selection or table model event arrives. When the view panel
    // has no table, it never becomes enabled.
    this.okAction.setEnabled(false);
    final JButton okBtn = new XJButton(this.okAction);

    // The button and the menu item share one action instance, so enabling or disabling it updates
    // both.
    this.getViewPanel().getContextMenu().add(new JMenuItem(this.okAction));
    this.getViewPanel().getOptionalJTable().ifPresent(jtab -> {
      jtab.getSelectionModel().addListSelectionListener(event -> {
        // Skips the intermediate events of a selection still being dragged, so the check runs once
        // the selection settles.
        if (!event.getValueIsAdjusting()) {
          adjustOkActionEnabledState();
        }
      });
      jtab.getModel().addTableModelListener(event -> adjustOkActionEnabledState());
    });
    setLayout(new FlowLayout(FlowLayout.RIGHT));
    JDialogs.addOkCancelOption(this, okBtn, new XJButton(makeCancelAction()));
  }
  
  /**
   * Enabled only when the view model has no unsaved changes and exactly one row is selected. For
   * example, two selected rows, or one selected row in a modified model, both disable OK.
   */
  private final void adjustOkActionEnabledState() {
    this.okAction.setEnabled(!this.getViewPanel().getViewModel().isModified()
        && ViewPanels.getSelectedRowCount(this.getViewPanel()) == 1);
  }
  
  @Override
  public void close() {
    // Marks the result as cancel without hiding anything.
    option = CANCEL_OPTION;
  }
  
  @Override
  public void doubleClick() {
    // Invokes the OK handler directly, without checking whether the action is enabled. The string
    // concatenation turns an unset command value into the text "null" instead of failing.
    this.okAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
        this.okAction.getValue(Action.ACTION_COMMAND_KEY) + ""));
  }

  private void setOption(int option) {
    this.option = option;
  }
  
  public int getOption() {
    return option;
  }
  
  @Override
  public void setVisible(final boolean visible) {
    // A parent dialog takes precedence over a parent frame. Only one of them is shown or hidden
    // before the panel itself.
    if (this.getViewPanel().getParentDialog() != null) {
      ((ViewDialog) this.getViewPanel().getParentDialog()).setVisible(visible);
    } else if (this.getViewPanel().getParentFrame() != null) {
      ((ViewFrame) this.getViewPanel().getParentFrame()).setVisible(visible);
    }
    super.setVisible(visible);
  }

  private Action makeOkAction() {
    return new AbstractAction(Labels.okLabel()) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(final ActionEvent ev) {
        // With CANCEL the window stays open and the option keeps its previous value.
        if (getViewPanel().checkForSave(true) == Viewlet.SaveType.CANCEL) {
          return;
        }
        doOk();
        setVisible(false);
      }
    };
  }

  private void doOk() {
    setOption(OK_OPTION);
  }

  private Action makeCancelAction() {
    return new AbstractAction(Labels.cancelLabel()) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(final ActionEvent ev) {
        // Same unsaved-changes check as OK, so cancelling can also be aborted.
        if (getViewPanel().checkForSave(true) == Viewlet.SaveType.CANCEL) {
          return;
        }
        doCancel();
        setVisible(false);
      }
    };
  }

  private void doCancel() {
    setOption(CANCEL_OPTION);
  }

}
