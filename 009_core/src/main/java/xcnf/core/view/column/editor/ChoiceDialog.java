package xcnf.core.view.column.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;

/**
 * Modal dialog choosing entries by check boxes. An ordered dialog also orders the chosen entries
 * (buttons up and down) and its value is the chosen keys in their order; otherwise the value is
 * the sum of the chosen bit keys.
 */
public class ChoiceDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * the entries
	 */
	protected ChoiceModel myChoiceModel;

	/**
	 * the table of the entries
	 */
	protected ChoiceTable myChoiceTable;

	/**
	 * the width of the table
	 */
	protected final int myWidth;

	/**
	 * the class of the choice model to create, null for the default
	 */
	protected String myChoiceModelType;

	private final ViewContext viewContext;

	private final Component field;

	private final boolean ordered;

	/**
	 * Stays true until OK is pressed, so closing the window any other way counts as cancel.
	 */
	private boolean cancelled = true;

	protected ChoiceDialog(final ViewContext ctx, final Frame parent, final Component field, final int width,
			final boolean ordered) {
		// Modal: setVisible(true) blocks the caller until the dialog is hidden.
		super(parent, true);
		this.viewContext = ctx;
		this.field = field;
		this.myWidth = width;
		this.ordered = ordered;
	}

	protected final ViewContext getViewContext() {
		return viewContext;
	}

	/**
	 * @return a new model of the entries
	 */
	protected ChoiceModel makeChoiceModel() {
		return new ChoiceModel();
	}

	/**
	 * Builds the dialog for choosing entries of a keylist.
	 */
	final void init(final xcnf.core.keylist.Keylist<?, ?> keylist) {
		myChoiceModel = makeChoiceModel();
		myChoiceModel.setKeylist(keylist);
		// Row count 0 shows up to 15 rows; no columns are hidden beyond the key column.
		myChoiceTable = new ChoiceTable(myChoiceModel, myWidth, 0, new int[0]);
		makeGUI();
	}

	/**
	 * Builds the dialog around {@link #myChoiceTable}.
	 */
	protected void makeGUI() {
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if (ordered) {
			final JButton upButton = new JButton(XCNFSettings.getInstance().getUpIcon());
			upButton.addActionListener(event -> move(true));
			final JButton downButton = new JButton(XCNFSettings.getInstance().getDownIcon());
			downButton.addActionListener(event -> move(false));
			buttons.add(upButton);
			buttons.add(downButton);
		}
		final JButton okButton = new JButton(Labels.okLabel());
		okButton.addActionListener(event -> close(false));
		final JButton cancelButton = new JButton(Labels.cancelLabel());
		cancelButton.addActionListener(event -> close(true));
		buttons.add(okButton);
		buttons.add(cancelButton);
		// Cleared first so that calling makeGUI again does not add the components twice.
		getContentPane().removeAll();
		getContentPane().add(new JScrollPane(myChoiceTable), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// The enter key confirms the choice.
		getRootPane().setDefaultButton(okButton);
		pack();
		setLocationRelativeTo(field);
	}

	private void move(final boolean up) {
		final int row = myChoiceTable.getSelectedRow();
		if (row < 0) {
			return;
		}
		final int newRow = up ? myChoiceModel.upElement(row) : myChoiceModel.downElement(row);
		// The selection follows the moved entry; a negative row leaves it where it is.
		if (newRow >= 0) {
			myChoiceTable.setRowSelectionInterval(newRow, newRow);
		}
	}

	private void close(final boolean cancel) {
		// A check box still being edited is committed before the value is read, for OK and cancel
		// alike.
		if (myChoiceTable.isEditing()) {
			myChoiceTable.getCellEditor().stopCellEditing();
		}
		cancelled = cancel;
		setVisible(false);
	}

	/**
	 * Selects the entries of the value.
	 */
	public void setValue(final Object value) {
		if (ordered) {
			myChoiceModel.loadNumFromString(Objects.toString(value, ""));
		} else {
			// An unordered value must be a Number or null; any other type throws
			// ClassCastException.
			myChoiceModel.load((Number) value);
		}
	}

	/**
	 * @return the value of the selected entries
	 */
	public Object getValue() {
		return ordered ? myChoiceModel.storeNumToString() : myChoiceModel.storeToValue();
	}

	/**
	 * @return true if the dialog was closed without taking the choice
	 */
	public boolean isCancelled() {
		return cancelled;
	}
}
