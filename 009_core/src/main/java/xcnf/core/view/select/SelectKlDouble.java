/*
 * Combines three alternative input fields behind one MaskField and shows one of them at a time,
 * depending on the selection modifier: a keylist combo for EQ, a keylist choice field for OR and a
 * free text field for NUMBER. Setup calls such as colour, model, button, listener, dialog panel
 * and multiple-edit are passed to all three fields, while value, state and component queries go
 * only to the current field. setMode switches the current field and first stores the column's
 * shared select value for the field being left. It then restores the stored value of the new field
 * and reloads the last row. setModifier also writes the chosen modifier into row 3 of the data
 * model.
 */
package xcnf.core.view.select;

import java.awt.Color;
import java.awt.event.MouseListener;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import xcnf.core.app.XCNFSettings;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistDoubleEditor;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.KeylistDoubleField;
import xcnf.core.view.column.Modifier;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.column.editor.KeylistChoiceEditor;
import xcnf.core.view.column.field.EditField;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.table.DataModel;

/**
 * Kombination aus Textfield mit Auswahlfenster zu Keylist und einer ComboBox
 * zur direkten Auswahl der Bedeutung. Das Textfeld wird in diesem Fall damit
 * auch zu einem Dropdown.
 *
 * @see xcnf.core.view.select.Selector
 */
public final class SelectKlDouble implements MaskField {

	/**
	 * Order the modifiers are offered in; getModifiers returns a clone so callers cannot change
	 * this shared array.
	 */
	private static final Modifier[] MODIFIERS = { Modifier.EQ, Modifier.OR, Modifier.NUMBER };
	/**
	 * The three alternatives; every broadcasting method must touch all three or they fall out of
	 * step.
	 */
	private MaskField numberField, selectCombo, selectField;
	/**
	 * Target of all delegating getters; starts as selectCombo, so EQ behaviour applies before any
	 * switch.
	 */
	private MaskField currentField;
	private final AbstractColumnDesc columnDesc;

	/**
	 * Select value kept for each field while another one is shown; each stays null until that
	 * field is first left.
	 */
	private Object numberFieldValue, selectComboValue, selectFieldValue;
	/**
	 * Filled by setEditor; makeOrEditor falls back to the column description when it is still
	 * null.
	 */
	private Keylist keylist;
	/**
	 * Non-null once selectField has received its choice editor, so the OR conversion in
	 * setModifier runs only once.
	 */
	private Editor orEditor;
	/**
	 * Set only for a plain KeylistEditor, so that switching back to EQ can turn distinct mode on
	 * again.
	 */
	private KeylistEditor keylistEditor;
	/**
	 * Row from the last loadValue, reused by restoreSelectValue after a switch (0 if nothing was
	 * loaded yet).
	 */
	private int row;

	public SelectKlDouble(AbstractColumnDesc columnDesc) {

		this.columnDesc = columnDesc;
		init();
		currentField = selectCombo;
	}

	private void init() {
		numberField = new EditField();
		numberField.setMultipleEdit(true);
		numberField.setSelectMode(true);
		numberField.setEditor(Editors.createTextEditor(columnDesc.getViewContext(), null));
		((EditField) numberField).getComponent().setEditable(true);

		// selectCombo gets its editor only through setEditor, and selectField gets its editor only
		// through makeOrEditor.
		selectCombo = new KeylistDoubleField();
		selectCombo.setMultipleEdit(true);
		selectField = new EditField();
		selectField.setMultipleEdit(true);

		selectCombo.setSelectMode(true);
		selectField.setSelectMode(true);
	}

	@Override
	public void setModel(DataModel dataModel, int column) {
		numberField.setModel(dataModel, column);
		selectCombo.setModel(dataModel, column);
		selectField.setModel(dataModel, column);
	}

	@Override
	public void setSelectDialogPanel(SelectDialogPanel dialogPanel) {
		numberField.setSelectDialogPanel(dialogPanel);
		selectCombo.setSelectDialogPanel(dialogPanel);
		selectField.setSelectDialogPanel(dialogPanel);

	}

	/**
	 * Empty because init already put all three fields into select mode.
	 */
	@Override
	public void setSelectMode(boolean selectMode) {

	}

	@Override
	public void setColor(Color color) {
		numberField.setColor(color);
		selectCombo.setColor(color);
		selectField.setColor(color);
	}

	@Override
	public void setEditColor(Color color) {
		setColor(color);

	}

	@Override
	public JComponent getComponent() {
		// Changes with the modifier, so callers must fetch the component again after a switch.
		return currentField.getComponent();
	}

	@Override
	public int getLines() {
		return currentField.getLines();
	}

	@Override
	public void loadValue(int row) {
		currentField.loadValue(row);
		this.row = row;
	}

	@Override
	public boolean isEditable() {
		return currentField.isEditable();
	}

	@Override
	public boolean isEmpty(int row) {
		return currentField.isEmpty(row);
	}

	@Override
	public void clearValue() {
		currentField.clearValue();
	}

	@Override
	public void addMListener(MouseListener mListener) {
		numberField.addMListener(mListener);
		selectCombo.addMListener(mListener);
		selectField.addMListener(mListener);
	}

	@Override
	public void setEditor(Editor editor) {
		// A KeylistDoubleEditor is checked first and so is neither stored in keylistEditor nor set
		// to distinct mode; every branch hands the editor to selectCombo only.
		if (editor instanceof KeylistDoubleEditor kle) {
			selectCombo.setEditor(editor);
			keylist = kle.getKeylist();
		} else {
			if (editor instanceof KeylistEditor kle) {
				keylistEditor = kle;
				keylistEditor.setDistinctModusOn();
				selectCombo.setEditor(editor);
				keylist = kle.getKeylist();
			} else {
				// keylist is left unchanged here, possibly null, which makes makeOrEditor read it
				// from the column.
				selectCombo.setEditor(editor);
			}
		}
	}

	@Override
	public int getColumn() {
		return currentField.getColumn();
	}

	@Override
	public int getRow() {
		return currentField.getRow();
	}

	@Override
	public DataModel getDataModel() {
		return currentField.getDataModel();
	}

	@Override
	public Selector getSelector() {
		return currentField.getSelector();
	}

	@Override
	public void setButton(AbstractButton abstractButton) {
		numberField.setButton(abstractButton);
		selectCombo.setButton(abstractButton);
		selectField.setButton(abstractButton);
	}

	@Override
	public Object getXValue() {
		return currentField.getXValue();
	}

	@Override
	public void setXValue(Object value) {
		currentField.setXValue(value);
	}

	@Override
	public boolean isXEnabled() {
		return currentField.isXEnabled();
	}

	@Override
	public boolean isXNegated() {
		return currentField.isXNegated();
	}

	@Override
	public Modifier getXModifier() {
		return currentField.getXModifier();
	}

	@Override
	public void setMode(boolean enabled, boolean negated, Modifier modifier) {
		// NONE keeps the current field and passes the mode only to the two keylist fields, not to
		// numberField.
		if (modifier == Modifier.NONE) {
			this.selectCombo.setMode(enabled, negated, modifier);
			selectField.setMode(enabled, negated, modifier);
		} else {
			// Example: EQ shows value A and OR is chosen; A is stored as selectComboValue, the
			// column's select value becomes selectFieldValue (null the first time), and the row is
			// reloaded.
			saveSelectValue();
			MaskField newMaskField = switch (modifier) {
				case EQ -> selectCombo;
				case OR -> selectField;
				case NUMBER -> numberField;
				default -> throw new IllegalStateException("Illegal modifier used");
			};
			currentField = newMaskField;
			restoreSelectValue();
			currentField.setMode(enabled, negated, modifier);
		}
	}

	@Override
	public void setMultipleEdit(boolean mEdit) {
		numberField.setMultipleEdit(mEdit);
		selectCombo.setMultipleEdit(mEdit);
		selectField.setMultipleEdit(mEdit);
	}

	@Override
	public Modifier[] getModifiers() {

		return MODIFIERS.clone();
	}

	@Override
	public void setModifier(Modifier newModifier) {
		// NONE selects numberField; a modifier without a branch here, such as NUMBER, keeps the
		// current field but is still written to row 3.
		if (Modifier.NONE == newModifier) {
			currentField = numberField;
		} else if (Modifier.EQ == newModifier) {
			if (keylistEditor != null) {
				keylistEditor.setDistinctModusOn();
			}
			currentField = selectCombo;
		} else if (Modifier.OR == newModifier) {
			if (orEditor == null) {
				makeOrEditor();

				((EditField) selectField).getComponent().setEditable(true);
				((EditField) selectField).getComponent().setForeground(XCNFSettings.getInstance().getEditableColor());
			}
			currentField = selectField;
		}

		// Row 3 holds the column's modifier; when it changes, for example from EQ to OR, the value
		// in row 0 is cleared, while setting EQ again keeps it.
		Object editDesc = currentField.getDataModel().getValueAt(3, currentField.getColumn());
		currentField.getDataModel().setValueAt(newModifier, 3, currentField.getColumn());

		if (!Objects.equals(editDesc, newModifier)) {
			currentField.getDataModel().setValueAt(null, 0, currentField.getColumn());
		}
	}

	/**
	 * Verwandlung in einen Editor erzwingen!
	 */
	private void makeOrEditor() {
		KeylistChoiceEditor kce;
		kce = getKlcEditor();

		// Ohne Keylist aus dem Editor wird sie aus der Spaltenbeschreibung geholt
		if (keylist == null) {
			// The fallback needs the column's EditDesc to be a ColumnDescKeylist, otherwise the
			// cast throws ClassCastException.
			int column = selectField.getColumn();
			DataModel dataModel = selectField.getDataModel();
			EditDesc editDesc = dataModel.getEditDesc(column);
			keylist = ((ColumnDescKeylist) editDesc).getKeylist();
		}
		// The choice editor is configured only with the keylist name.
		kce.parseParams(keylist.getKeylistName());
		selectField.setEditor(kce);
		orEditor = kce;
	}

	/**
	 * Erzeuge einen KeylistChoice-Editor für dieses Feld
	 */
	private KeylistChoiceEditor getKlcEditor() {
		// A new editor is built on each call, bound to selectField's component.
		return new KeylistChoiceEditor(columnDesc.getViewContext(), selectField.getComponent(), false);
	}

	@Override
	public void setFocus() {
		currentField.setFocus();

	}

	@Override
	public boolean isEditing() {
		return currentField.isEditing();
	}

	private void saveSelectValue() {
		// Has to run before currentField changes, because the value is filed under whichever field
		// is current at that moment.
		Object selectValue = columnDesc.getSelectValue();
		if (currentField == selectCombo) {
			selectComboValue = selectValue;
		} else if (currentField == selectField) {
			selectFieldValue = selectValue;
		} else if (currentField == numberField) {
			numberFieldValue = selectValue;
		}
	}

	private void restoreSelectValue() {
		if (currentField == selectCombo) {
			columnDesc.setSelectValue(selectComboValue);
		} else if (currentField == selectField) {
			columnDesc.setSelectValue(selectFieldValue);
		} else if (currentField == numberField) {
			columnDesc.setSelectValue(numberFieldValue);
		}
		// Reloading makes the newly current field display the restored value.
		loadValue(row);
	}
}
