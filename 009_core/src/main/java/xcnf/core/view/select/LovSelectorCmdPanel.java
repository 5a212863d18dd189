package xcnf.core.view.select;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.swing.XJButton;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.table.DataModel;

/**
 * A command panel shown in a LOV selector extracts key from the
 * selected line and stores it as key in the parent cell's value.
 *
 */
public final class LovSelectorCmdPanel extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;
	private JButton okButton = new XJButton();
	private final JPanel ocPanel = new JPanel();
	private final JPanel sPanel = new JPanel();
	private boolean cancelled;
	private String params;
	private int keyIndex;
	private int symbolIndex;
	private LovSelectorValue lsv;
	private DataModel selectModel;
	private int selectColumn;

	@Override
	public void parseParams(Object params) {
		this.params = (String) params;
	}

	/**
	 * Sets the model and the column index where the result of the lov has to be stored.
	 * @param selectModel the model of the selected lov value
	 * @param column the index of the column of the selected lov value
	 */
	public void setSelectModel(DataModel selectModel, int column) {
		this.selectModel = selectModel;
		selectColumn = column;

		// The first token, the LOV view name, is skipped; the next two name the key and symbol
		// columns of this panel's view model. Fewer tokens throw NoSuchElementException, so
		// parseParams must run first.
		StringTokenizer tokenizer = new StringTokenizer(params);
		tokenizer.nextToken();

		ViewModel viewModel = getViewPanel().getViewModel();
		String name = tokenizer.nextToken();
		keyIndex = viewModel.findColumn(name);
		name = tokenizer.nextToken();
		symbolIndex = viewModel.findColumn(name);
	}

	@Override
	public void init() {
		JButton cancelButton = new XJButton(Labels.cancelLabel());
		cancelButton.addActionListener(e -> doCancel());

		okButton = new XJButton(Labels.okLabel());
		okButton.addActionListener(e -> doOK());

		ocPanel.add(okButton);
		ocPanel.add(cancelButton);

		setLayout(new BorderLayout());
		add(sPanel, BorderLayout.WEST);
		add(ocPanel, BorderLayout.EAST);
	}

	/**
	 * Stores the values of the selected line.
	 */
	private void doUpdate() {
		// Reset before the selection check, so OK without a selected row is not a cancel but
		// leaves lsv as it was, null if never set.
		cancelled = false;
		int selectedRow = ViewPanels.selectedModelRowOf(getViewPanel());
		if (selectedRow == -1) {
			return;
		}
		ViewModel viewModel = getViewPanel().getViewModel();
		Object key = viewModel.getValueAt(selectedRow, keyIndex);
		Object symbol = viewModel.getValueAt(selectedRow, symbolIndex);

		lsv = new LovSelectorValue();
		lsv.setKey(key);
		lsv.setSymbol(symbol);

		// The result always goes to row 0 of the select model.
		selectModel.setValueAt(lsv, 0, selectColumn);
	}

	Object getResult() {
		return lsv;
	}

	boolean isCancelled() {
		return cancelled;
	}

	private void doCancel() {
		cancelled = true;
		closeFrame();
	}

	private void doOK() {
		doUpdate();
		closeFrame();
	}

	@Override
	public void doubleClick() {
		// A double-click acts exactly like pressing OK.
		okButton.doClick();
	}

	/**
	 * Hides the nearest enclosing ViewFrame or JDialog, leaving disposal to the owner; logs an
	 * error if there is neither.
	 */
	private void closeFrame() {
		Container parent = getParent();
		while (parent != null) {
			if (parent instanceof ViewFrame) {
				parent.setVisible(false);
				break;
			} else if (parent instanceof JDialog) {
				parent.setVisible(false);
				break;
			}
			parent = parent.getParent();
		}
		if (parent == null) {
			Global.err(getViewContext(), "can't find ViewFrame");
		}
	}

}
