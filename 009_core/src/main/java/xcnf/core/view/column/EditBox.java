/*
 * Provides a check box mask field bound to one column of a DataModel and, once loadValue has run,
 * to one row. A click, or invert, goes through takeState. takeState stops other pending edits,
 * runs the column's check and writes an accepted value, then reloads the box from the model.
 * setModel must come before loadValue, and the box is enabled only after setEditor gives it an
 * editor. In select or multiple edit mode, the X accessors and setMode read and write the
 * criterion rows 0 to 3 of the same column.
 */
package xcnf.core.view.column;

import java.awt.Color;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.select.Selector;
import xcnf.core.view.table.DataModel;

/**
 * Mask field of a boolean column: a check box. A click writes the new state into the model after
 * the column's check; in select mode rows 0 to 3 of the model hold the criterion, its enabled and
 * negated state and its modifier.
 */
public final class EditBox implements MaskField {

	private final JCheckBox checkBox = new JCheckBox();

	private DataModel model;

	private int column = -1;

	/**
	 * -1 means no row is loaded; takeState ignores clicks while it holds.
	 */
	private int row = -1;

	private boolean selectMode;

	private boolean multipleEdit;

	private boolean editable;

	private AbstractButton button;

	private Editor<?> editor;

	public EditBox() {
		checkBox.setHorizontalAlignment(SwingConstants.LEADING);
		checkBox.setEnabled(false);
		checkBox.addActionListener(event -> takeState());
	}

	/**
	 * Writes the state of the box into the model; a refused state is reset.
	 */
	private void takeState() {
		if (model == null || row < 0) {
			return;
		}
		if (!editable) {
			// A read-only cell puts the box back to the model's value, so the click does not
			// stick.
			checkBox.setSelected(Boolean.TRUE.equals(model.getValueAt(row, column)));
			return;
		}
		// If another field's pending edit can't be stopped, the click is undone by flipping the
		// box back.
		if (!EditorControl.stopEditing()) {
			checkBox.setSelected(!checkBox.isSelected());
			return;
		}
		// An unselected linked button is clicked first, so the change is made with that button
		// selected.
		if (button != null && !button.isSelected()) {
			button.doClick();
		}
		// The check may return a changed value; only a result of type ERR_NONE is written to the
		// model.
		final Object result = Editors.checkValue(Boolean.valueOf(checkBox.isSelected()), model, row, column, checkBox);
		if (Editors.resultType(result) == Editors.ResultType.ERR_NONE) {
			model.setValueAt(result, row, column);
		}
		// Reloading shows the stored value, whether the new state was taken or refused.
		loadValue(row);
	}

	/**
	 * Inverts the state, as if the box was clicked.
	 */
	public void invert() {
		checkBox.setSelected(!checkBox.isSelected());
		takeState();
	}

	@Override
	public void setModel(final DataModel dataModel, final int columnIndex) {
		this.model = dataModel;
		this.column = columnIndex;
	}

	@Override
	public void setSelectMode(final boolean selectable) {
		this.selectMode = selectable;
	}

	@Override
	public void setColor(final Color color) {
		checkBox.setBackground(color);
	}

	@Override
	public JComponent getComponent() {
		return checkBox;
	}

	@Override
	public void loadValue(final int selectedRow) {
		if (model == null || selectedRow < 0 || selectedRow >= model.getRowCount()) {
			return;
		}
		row = selectedRow;
		// In select mode the box is editable regardless of the cell's editability.
		editable = selectMode || model.isCellEditable(row, column);
		// Without an editor the box stays disabled, even for an editable cell.
		checkBox.setEnabled(editor != null);
		checkBox.setSelected(Boolean.TRUE.equals(model.getValueAt(row, column)));
		checkBox.setForeground(editable ? XCNFSettings.getInstance().getEditableColor()
				: XCNFSettings.getInstance().getReadonlyColor());
		checkBox.setBackground(model.getMaskColor(row, column));
	}

	@Override
	public boolean isEmpty(final int selectedRow) {
		// a box always has a state
		return false;
	}

	@Override
	public void clearValue() {
		// With row -1, clicks are ignored until the next loadValue.
		row = -1;
		checkBox.setSelected(false);
		checkBox.setEnabled(false);
	}

	@Override
	public void addMListener(final MouseListener adapter) {
		checkBox.addMouseListener(adapter);
	}

	@Override
	public void setEditor(final Editor<?> e) {
		this.editor = e;
		checkBox.setEnabled(e != null);
	}

	@Override
	public int getColumn() {
		return column;
	}

	@Override
	public int getRow() {
		return row;
	}

	@Override
	public DataModel getDataModel() {
		return model;
	}

	@Override
	public Selector getSelector() {
		return model.getEditDesc(column);
	}

	@Override
	public void setButton(final AbstractButton btn) {
		this.button = btn;
	}

	@Override
	public Object getXValue() {
		// Row 0 of the column holds the criterion value.
		return model.getValueAt(0, column);
	}

	@Override
	public void setXValue(final Object value) {
		model.setValueAt(value, 0, column);
	}

	@Override
	public boolean isXEnabled() {
		return Boolean.TRUE.equals(model.getValueAt(1, column));
	}

	@Override
	public boolean isXNegated() {
		// Outside select mode a criterion is never negated and its modifier is NONE.
		return selectMode && Boolean.TRUE.equals(model.getValueAt(2, column));
	}

	@Override
	public Modifier getXModifier() {
		return selectMode ? (Modifier) model.getValueAt(3, column) : Modifier.NONE;
	}

	@Override
	public void setMode(final boolean enabled, final boolean negated, final Modifier modifier) {
		final XCNFSettings settings = XCNFSettings.getInstance();
		setColor(enabled ? settings.getEnabledColor() : settings.getDisabledColor());
		// The enabled flag in row 1 is written only when a button is linked and the field is in
		// multiple edit or select mode.
		if (button != null && (multipleEdit || selectMode)) {
			model.setValueAt(Boolean.valueOf(enabled), 1, column);
			if (enabled) {
				// Setting row 0 to its current value makes the model see a write of the criterion
				// when it becomes enabled.
				model.setValueAt(model.getValueAt(0, column), 0, column);
			}
		}
		if (selectMode) {
			model.setValueAt(Boolean.valueOf(negated), 2, column);
			model.setValueAt(modifier, 3, column);
		}
	}

	@Override
	public void setMultipleEdit(final boolean isME) {
		this.multipleEdit = isME;
	}

	@Override
	public void setFocus() {
		MaskField.requestEditFocusFor(checkBox);
	}

	@Override
	public boolean isEditable() {
		return editable;
	}

	/** A check box writes its value at each click, so there is never a pending edit. */
	@Override
	public boolean isEditing() {
		return false;
	}
}
