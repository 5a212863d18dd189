/*
 * Shows a column's value as text next to an arrow button and lets the keylist Editor change it.
 * The button, the down key, F4 or a single click on non-editable text reach openEditor. openEditor
 * hands the current value to the editor, with this field as its CellEditorListener. When the
 * editor stops, editingStopped writes a changed value back to the DataModel, and loadValue redraws
 * the text, colours and button state for the row. myRow is set only by loadValue, so loadValue
 * must run before an edit can open. In select mode, rows 0 to 3 of the column hold the criterion,
 * its enabled and negated flags and its modifier; the X methods and setMode read and write them.
 */
package xcnf.core.view.column;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import xcnf.core.app.XCNFSettings;
import xcnf.core.keylist.Keylist;
import xcnf.core.swing.XJTextField;
import xcnf.core.view.column.editor.AbstractEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.select.Selector;
import xcnf.core.view.table.DataModel;

/**
 * Mask field of a keylist column: a text field showing the value of the key and an arrow button
 * opening the editor's list. In select mode rows 0 to 3 of the model hold the criterion, its
 * enabled and negated state and its modifier.
 */
public class KeylistField extends JPanel implements MaskField, CellEditorListener, FocusListener {

	private static final long serialVersionUID = 1L;

	private static final int ARROW_WIDTH = 18;

	protected final XJTextField myTf;
	protected final JButton myAb;
	protected Editor myEditor;
	protected DataModel myModel;
	/**
	 * Both stay -1 until setModel sets the column and loadValue sets the row. While either is
	 * negative, openEditor does nothing, and focusGained skips its colour change while the row is
	 * negative.
	 */
	protected int myColumn = -1;
	protected int myRow = -1;
	/**
	 * True from openEditor until the editor reports stop or cancel. While it is true, loadValue
	 * keeps the edit colour, focusLost does not reload, and openEditor refuses a second edit.
	 */
	protected boolean isEditing;
	protected boolean mySelectMode;
	protected Color myEditColor = XCNFSettings.getInstance().getEditColor();

	private boolean multipleEdit;
	private AbstractButton myButton;

	public KeylistField() {
		super(new BorderLayout());
		myTf = makeTextField();
		myAb = new JButton(XCNFSettings.getInstance().getDownIcon());
		myAb.setMargin(new Insets(0, 0, 0, 0));
		// The button gets the text field's preferred height so both line up. It takes no focus, so
		// keyboard focus stays on the text field.
		myAb.setPreferredSize(new Dimension(ARROW_WIDTH, myTf.getPreferredSize().height));
		myAb.setFocusable(false);
		myAb.addActionListener(makeArrowActionListener());
		// The base field returns false here, so values can only be chosen from the list; the
		// typed-text subclasses return true.
		myTf.setEditable(isTextEditable());
		myTf.addKeyListener(getKeyListener());
		myTf.addFocusListener(this);
		myTf.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(final MouseEvent event) {
				// A single click opens the list only when the text cannot be typed into, and not
				// while AbstractEditor.locked is set.
				if (!isTextEditable() && event.getClickCount() == 1 && !AbstractEditor.locked) {
					openEditor();
				}
			}
		});
		add(myTf, BorderLayout.CENTER);
		add(myAb, BorderLayout.EAST);
		// The field starts in the disabled colour until loadValue paints it for a row.
		myTf.setBackground(XCNFSettings.getInstance().getDisabledColor());
	}

	/**
	 * @return the text field showing the value
	 */
	protected XJTextField makeTextField() {
		return new XJTextField();
	}

	/**
	 * @return the action of the arrow button: opening the editor
	 */
	protected ActionListener makeArrowActionListener() {
		return event -> openEditor();
	}

	/**
	 * @return the key listener of the text field: the down key opens the editor
	 */
	protected KeyListener getKeyListener() {
		return new KeyAdapter() {

			@Override
			public void keyPressed(final KeyEvent event) {
				// The key is consumed before processKey, so the text field's own handling of it is
				// skipped.
				if (event.getKeyCode() == KeyEvent.VK_DOWN || event.getKeyCode() == KeyEvent.VK_F4) {
					event.consume();
					processKey(event);
				}
			}
		};
	}

	/**
	 * Handles a key opening the editor.
	 */
	protected void processKey(final KeyEvent event) {
		openEditor();
	}

	/**
	 * @return true if a value may be typed into the text field instead of being chosen
	 */
	protected boolean isTextEditable() {
		return false;
	}

	/**
	 * @return the text field of the value, edited by the keylist editor
	 */
	public final JTextField getTextField() {
		return myTf;
	}

	/**
	 * Sets the preferred width of the field to the widest value of the column's keylist.
	 */
	public void adjustSize() {
		// Returns without change unless a model and a column are set and the column's edit
		// description is a ColumnDescKeylist.
		if (myModel == null || myColumn < 0 || !(myModel.getEditDesc(myColumn) instanceof ColumnDescKeylist columnDesc)) {
			return;
		}
		final Keylist<Object, Object> keylist = columnDesc.getKeylist();
		int width = 0;
		// Measures each key of the value map in the field's current font. For example, a widest
		// key of 60 pixels with left and right insets of 2 gives 60 + 2 + 2 + 4 = 68.
		for (Object value : keylist.getValueMap().keySet()) {
			width = Math.max(width, myTf.getFontMetrics(myTf.getFont()).stringWidth(value.toString()));
		}
		final Insets insets = myTf.getInsets();
		final Dimension size = myTf.getPreferredSize();
		size.width = width + insets.left + insets.right + 4;
		myTf.setPreferredSize(size);
		revalidate();
	}

	private void openEditor() {
		// An edit needs an editor, a loaded row and column, no edit already running and an enabled
		// text field.
		if (myEditor == null || myRow < 0 || myColumn < 0 || isEditing || !myTf.isEnabled()) {
			return;
		}
		// Outside select mode the model decides per cell; in select mode this check is skipped.
		if (!mySelectMode && !myModel.isCellEditable(myRow, myColumn)) {
			return;
		}
		// Any other running edit must end first. If it refuses to stop, this edit is not opened
		// and isEditing stays false.
		if (!EditorControl.stopEditing()) {
			return;
		}
		// isEditing is set before doEdit so that a focus change caused by opening the editor
		// neither reloads the value nor repaints the background.
		isEditing = true;
		myTf.setBackground(myEditColor);
		doEdit();
	}

	/**
	 * Opens the editor on the current value.
	 */
	protected void doEdit() {
		// A linked button that is not yet selected is clicked before the editor opens.
		if (myButton != null && !myButton.isSelected()) {
			myButton.doClick();
		}
		myEditor.setMultipleEdit(multipleEdit);
		myEditor.getMaskCellEditorComponent(myModel, myModel.getValueAt(myRow, myColumn), mySelectMode, myRow,
				myColumn, this);
		// The listener is removed again in editingStopped and in editingCanceled, so each opened
		// edit is reported back once.
		myEditor.addCellEditorListener(this);
		myEditor.shouldSelectCell(new EventObject(this));
	}

	@Override
	public void editingStopped(final ChangeEvent event) {
		final Object value = myEditor.getCellEditorValue();
		myEditor.removeCellEditorListener(this);
		// The value is written only if the cell is still editable and the value differs.
		// Objects.equals also covers null, so choosing the value already held makes no setValueAt
		// call.
		if ((mySelectMode || myModel.isCellEditable(myRow, myColumn))
				&& !Objects.equals(value, myModel.getValueAt(myRow, myColumn))) {
			myModel.setValueAt(value, myRow, myColumn);
		}
		// isEditing is reset before loadValue, so the reload repaints the background instead of
		// keeping the edit colour.
		isEditing = false;
		editingStoppedHook();
		loadValue(myRow);
	}

	@Override
	public void editingCanceled(final ChangeEvent event) {
		myEditor.removeCellEditorListener(this);
		isEditing = false;
		editingCanceledHook();
		loadValue(myRow);
	}

	/**
	 * Called after an edit has been stopped.
	 */
	protected void editingStoppedHook() {
		// subclasses drop the state of the edit
	}

	/**
	 * Called after an edit has been cancelled.
	 */
	protected void editingCanceledHook() {
		// subclasses drop the state of the edit
	}

	@Override
	public void focusGained(final FocusEvent event) {
		// The edit colour is shown only when a row is loaded and no edit is running.
		if (!isEditing && myRow >= 0) {
			myTf.setBackground(myEditColor);
		}
	}

	@Override
	public void focusLost(final FocusEvent event) {
		// Leaving the field reloads the row, which replaces the edit colour, but only while that
		// row index is still below the model's row count.
		if (!isEditing && myModel != null && myRow >= 0 && myRow < myModel.getRowCount()) {
			loadValue(myRow);
		}
	}

	@Override
	public void setModel(final DataModel model, final int column) {
		myModel = model;
		myColumn = column;
		// The alignment comes from the column's edit description; KeylistDoubleField changes it
		// after this call.
		myTf.setHorizontalAlignment(model.getEditDesc(column).maskAlignToSwing());
	}

	@Override
	public void setSelectMode(final boolean selectMode) {
		mySelectMode = selectMode;
	}

	@Override
	public void setColor(final Color color) {
		setBg(color);
	}

	/**
	 * Sets the background of the text field.
	 */
	public void setBg(final Color color) {
		myTf.setBackground(color);
	}

	@Override
	public void setEditColor(final Color color) {
		myEditColor = color;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void loadValue(final int row) {
		// A row outside the model is ignored, and myRow keeps its old value.
		if (myModel == null || row < 0 || row >= myModel.getRowCount()) {
			return;
		}
		myRow = row;
		final Object value = loadVal();
		final boolean editable = mySelectMode || myModel.isCellEditable(row, myColumn);
		final XCNFSettings settings = XCNFSettings.getInstance();
		// The text is enabled only when an editor is set. The arrow button below also needs the
		// cell to be editable.
		myTf.setEnabled(myEditor != null);
		myTf.setForeground(editable ? settings.getEditableColor() : settings.getReadonlyColor());
		if (!isEditing) {
			// During an edit the edit colour stays. Otherwise the not-null colour is used when
			// requireNotNullColor returns true, and the model's mask colour in all other cases.
			myTf.setBackground(requireNotNullColor(value, mySelectMode) ? settings.getNotNullColor()
					: myModel.getMaskColor(row, myColumn));
		}
		myAb.setEnabled(editable && myEditor != null);
	}

	/**
	 * Shows the value of the current row.
	 *
	 * @return the value
	 */
	protected Object loadVal() {
		final Object value = myModel.getValueAt(myRow, myColumn);
		myTf.setText(myModel.getEditDesc(myColumn).getRenderedValue(myModel, myRow, value));
		// The caret is put at the start so that a long text shows its beginning.
		myTf.setCaretPosition(0);
		return value;
	}

	@Override
	public void clearValue() {
		// Setting myRow to -1 blocks openEditor and the focus handlers until loadValue sets a row
		// again.
		myRow = -1;
		myTf.setText("");
		myTf.setBackground(XCNFSettings.getInstance().getDisabledColor());
		myAb.setEnabled(false);
	}

	@Override
	public void addMListener(final MouseListener listener) {
		myTf.addMouseListener(listener);
	}

	@Override
	public void setEditor(final Editor<?> editor) {
		myEditor = editor;
		myTf.setEnabled(editor != null);
	}

	@Override
	public int getColumn() {
		return myColumn;
	}

	@Override
	public int getRow() {
		return myRow;
	}

	@Override
	public DataModel getDataModel() {
		return myModel;
	}

	@Override
	public Selector getSelector() {
		return myModel.getEditDesc(myColumn);
	}

	@Override
	public void setButton(final AbstractButton button) {
		myButton = button;
	}

	@Override
	public Object getXValue() {
		return myModel.getValueAt(0, myColumn);
	}

	@Override
	public void setXValue(final Object value) {
		myModel.setValueAt(value, 0, myColumn);
	}

	@Override
	public boolean isXEnabled() {
		// Only Boolean.TRUE counts as enabled; null or any other value gives false.
		return Boolean.TRUE.equals(myModel.getValueAt(1, myColumn));
	}

	@Override
	public boolean isXNegated() {
		// Outside select mode the negation is always false, and getXModifier returns
		// Modifier.NONE.
		return mySelectMode && Boolean.TRUE.equals(myModel.getValueAt(2, myColumn));
	}

	@Override
	public Modifier getXModifier() {
		return mySelectMode ? (Modifier) myModel.getValueAt(3, myColumn) : Modifier.NONE;
	}

	@Override
	public void setMode(final boolean enabled, final boolean negated, final Modifier modifier) {
		final XCNFSettings settings = XCNFSettings.getInstance();
		setColor(enabled ? settings.getEnabledColor() : settings.getDisabledColor());
		// The enabled flag in row 1 is stored only when a button is linked, and only in multiple
		// edit or select mode.
		if (myButton != null && (multipleEdit || mySelectMode)) {
			myModel.setValueAt(Boolean.valueOf(enabled), 1, myColumn);
			if (enabled) {
				// Row 0 is set to the value it already holds, which issues a setValueAt call for
				// the criterion once it is enabled.
				myModel.setValueAt(myModel.getValueAt(0, myColumn), 0, myColumn);
			}
		}
		if (mySelectMode) {
			myModel.setValueAt(Boolean.valueOf(negated), 2, myColumn);
			myModel.setValueAt(modifier, 3, myColumn);
		}
	}

	@Override
	public void setMultipleEdit(final boolean multipleEdit) {
		this.multipleEdit = multipleEdit;
	}

	@Override
	public void setFocus() {
		MaskField.requestEditFocusFor(myTf);
	}

	@Override
	public boolean isEditable() {
		// Needs a model and a loaded row. In select mode any loaded row counts as editable;
		// otherwise the model decides.
		return myModel != null && myRow >= 0 && (mySelectMode || myModel.isCellEditable(myRow, myColumn));
	}

	@Override
	public boolean isEditing() {
		return isEditing;
	}
}
