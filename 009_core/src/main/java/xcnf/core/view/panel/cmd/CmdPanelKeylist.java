/*
 * Supplies the buttons of a keylist selection dialog: Copy, OK and Cancel. Copy and OK both
 * collect the key column's values from the selected rows into keys and differ only in the copied
 * flag. Cancel clears keys, and each of the three closes and disposes the parent dialog.
 * setKeylist has to be called before Copy or OK is used with a selection; getKeys and isCopied
 * expose the outcome.
 */
package xcnf.core.view.panel.cmd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import xcnf.core.Labels;
import xcnf.core.keylist.Keylist;
import xcnf.core.swing.XJButton;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.ViewPanels;

/**
 * Panel containing command buttons.
 */
public 
	final class CmdPanelKeylist extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;
	
	/** keylist defining selectable columns */
	private Keylist  keylist;

	/** selected key array (null if canceled) */
	private Object[] keys;

	/** true if the selection was taken with the copy action */
	private boolean copied;

	public CmdPanelKeylist() {
		// nop
	}

	/**
	 * initialize command buttons.
	 *
	 */
	@Override
	public void init() {
		setLayout(new BorderLayout());

		final JPanel  buttonPanel   = new JPanel();
		final ActionHandler actionHandler = getViewPanel().getActionHandler();

		// ... copy
		final Action copyAction = new AbstractAction("Copy") {
			private static final long serialVersionUID = 1L;

			@Override public void actionPerformed(ActionEvent event) {
				// The flag is set before doOk so that isCopied tells which button confirmed;
				// Cancel leaves it unchanged.
				copied = true;
				doOk();
			}
		};
		{
			final JButton button = new XJButton();
			button.setAction(copyAction);
			buttonPanel.add(button);
		}
		// Copy and OK are registered with the action handler, while Cancel exists only as a
		// button.
		actionHandler.add(copyAction, 64);
		
		// ... Enter
		final Action okAction    = new AbstractAction(Labels.okLabel()) {
			private static final long serialVersionUID = 1L;

			@Override public void actionPerformed(ActionEvent event) {
				copied = false;
				doOk();
			}
		};
		{
			final JButton button = new XJButton();
			button.setAction(okAction);
			buttonPanel.add(button);
		}
		actionHandler.add(okAction, 64);
		
		// ... cancel
		final Action cancelAction = new AbstractAction(Labels.cancelLabel()) {
			private static final long serialVersionUID = 1L;

			@Override public void actionPerformed(ActionEvent event) {
				doCancel();
			}
		};
		{
			final JButton button = new XJButton();
			button.setAction(cancelAction);
			buttonPanel.add(button);
		}

		add(buttonPanel, BorderLayout.CENTER);
	}
	
	/**
	 * get selected keys.
	 */
	private void doOk() {
		if (ViewPanels.getSelectedRowCount(getViewPanel()) > 0) {
			final ViewModel viewModel = 
			    getViewPanel().getViewModel();
			// Despite its name, size holds the keylist's key column index. For selected rows 2 and
			// 5, keys becomes the values at (2, index) and (5, index).
			final int size = keylist.getKeyIndex();
			final int rows[] = ViewPanels.selectedModelRowsOf(
				getViewPanel());
			keys       = new Object[rows.length];
			for (int i = 0; i < rows.length; i++) {
				keys[i] = viewModel.getValueAt(rows[i], size);
			}
		} else {
			// With no selected row, getKeys returns null just as after Cancel, while copied still
			// records which button was pressed.
			keys       = null;
		}
		closeDialog();
	}
	
	/**
	 * cancel selection.
	 */
	private void doCancel() {
		keys       = null;
		closeDialog();
	}

	/**
	 * close Dialog.
	 */
	private void closeDialog() {
		// The panel's current size is stored as its preferred size before the parent dialog is
		// hidden and disposed.
		final Dimension size = getViewPanel().getComponent().getSize();
		getViewPanel().getComponent().setPreferredSize(size);
		getViewPanel().getParentDialog().setVisible(false);
		getViewPanel().getParentDialog().dispose();
	}

	/**
	 * Specify keylist of this class.
	 */
	public void setKeylist(final Keylist keylist) {
		this.keylist = keylist;
	}

	/**
	 * Returns selected rows.
	 */
	public Object[] getKeys() {
		return keys;
	}

	/**
	 * Returns select mode.
	 */
	public boolean isCopied() {
		return copied;
	}
}
