package xcnf.core.view.column.field;

import java.awt.Color;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.Modifier;
import xcnf.core.view.column.editor.AbstractEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.select.Selector;
import xcnf.core.view.table.DataModel;
import xcnf.core.view.table.TableModels;

/**
 * Base for form mask fields that bind one model column to a component and forward edits to an
 * Editor; in select mode rows 0 to 3 of the model hold the value and the enabled, negated and
 * modifier states.
 */
abstract class AbstractMaskField implements MaskField {

	transient final Logger logger = LoggerFactory.getLogger(getClass());

	private final CellEditorListener cellEditorListener = new CellEditorListener() {

		@Override
		public void editingStopped(ChangeEvent e) {
			onEditingStopped(e);
		}

		@Override
		public void editingCanceled(ChangeEvent e) {
			onEditingCanceled(e);
		}
	};

	private DataModel model;

	private int columnIndex = -1;

	private int rowIndex = -1;

	private boolean selectMode;

	private boolean mutlipleEdit;

	private Editor<MaskField> editor;

	private Color editColor = XCNFSettings.getInstance().getEditColor();

	private AbstractButton button;

	private transient boolean editing;

	private transient boolean focusReleased;

	private transient boolean opened;

	protected transient boolean initialized;


	/**
	 * Initializes default values and sets the listeners.
	 */
	public void init() {
		// A repeated call only warns, but it adds a second mouse and focus listener, so each event
		// is handled twice.
		if (initialized) {
			logger.warn("The mask field '{}' is initialized more than once which does not conform with the intended lifecycle.", this);
		}
		getComponent().setToolTipText("");
		getComponent().setBackground(XCNFSettings.getInstance().getDisabledColor());
		getComponent().setEnabled(false);
		getComponent().addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent event) {
				onMousePressed(event);
			}

		});

		getComponent().addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent event) {
				onFocusLost(event);
			}

			@Override
			public void focusGained(FocusEvent event) {
				onFocusGained(event);
			}
		});
		initialized = true;
	}

	/** {@inheritDoc} */
	@Override
	public final void setModel(DataModel model, int column) {
		this.model = model;
		this.columnIndex = column;
		onSetModel(model, column);
	}

	/**
	 * Do additional operations by overriding this method.
	 * 
	 * @see #setModel(DataModel, int)
	 * 
	 * @param model  data model
	 * @param column column index
	 */
	protected void onSetModel(DataModel model, int column) {
		/* nothing to do here */
	}

	/** {@inheritDoc} */
	@Override
	public final DataModel getDataModel() {
		return model;
	}

	/** {@inheritDoc} */
	@Override
	public final int getColumn() {
		return columnIndex;
	}

	/** {@inheritDoc} */
	@Override
	public final int getRow() {
		return rowIndex;
	}

	/**
	 * Sets the row index.
	 * 
	 * @param rowIndex row index
	 */
	final void setRow(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	/** {@inheritDoc} */
	@Override
	public final void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	/**
	 * Is the select mode enabled?<br>
	 * In select mode the data model holds extra rows for the enabled, negated and
	 * modifier state of the column.
	 * 
	 * @return {@code true} if model is in select mode; otherwise {@code false}
	 */
	protected final boolean isSelectMode() {
		return selectMode;
	}

	/** {@inheritDoc} */
	@Override
	public final void setEditColor(Color color) {
		editColor = color;
	}

	/**
	 * Returns the field color while in edit mode.
	 * 
	 * @return edit color.
	 */
	protected final Color getEditColor() {
		return editColor;
	}

	/**
	 * Sets the opened flag.
	 * 
	 * @param opened is opened?
	 */
	protected final void setOpened(boolean opened) {
		this.opened = opened;
	}

	/** {@inheritDoc} */
	@Override
	public void setColor(Color color) {
		getComponent().setBackground(color);
	}

	/** {@inheritDoc} */
	@Override
	public void loadValue(int rowIndex) {
		if (TableModels.isEmpty(model)) {
			return;
		}
		JComponent maskComponent = getComponent();
		// The component stays disabled until an editor is set; the first load after that enables
		// it.
		if (!maskComponent.isEnabled() && editor != null) {
			maskComponent.setEnabled(true);
		}
		// Editability is read before rowIndex moves, and the foreground is set again only when the
		// state changes.
		boolean editable = model.isCellEditable(rowIndex, columnIndex);
		this.rowIndex = rowIndex;

		Object value = loadVal();
		updateComponent(value);

		if (isEditable() != editable) {
			setEditable(editable);
			maskComponent.setForeground(editable ? XCNFSettings.getInstance().getEditableColor()
					: XCNFSettings.getInstance().getReadonlyColor());
		}
		// While editing, the edit color set by the handlers is kept instead of the model color.
		if (!editing) {
			Color background = requireNotNullColor(value, selectMode) ? XCNFSettings.getInstance().getNotNullColor()
					: model.getMaskColor(rowIndex, columnIndex);
			maskComponent.setBackground(background);
			model.getForegroundColor(rowIndex, columnIndex).ifPresent(maskComponent::setForeground);
		}
	}

	/**
	 * The methods gets the value to be loaded for the mask component.
	 * 
	 * @return the value to be loaded.
	 */
	protected Object loadVal() {
		return model.getValueAt(rowIndex, columnIndex);
	}

	protected abstract void setEditable(boolean editable);

	/** {@inheritDoc} */
	@Override
	public void clearValue() {
		rowIndex = -1;
		updateComponent(null);
		getComponent().setBackground(XCNFSettings.getInstance().getDisabledColor());
		getComponent().setEnabled(false);
	}

	/**
	 * Updates the value of the abstracted component.
	 * 
	 * @param value new value
	 */
	protected abstract void updateComponent(Object value);

	/** {@inheritDoc} */
	@Override
	public void addMListener(MouseListener mouseListener) {
		getComponent().addMouseListener(mouseListener);
	}

	/** {@inheritDoc} */
	@Override
	public void setEditor(Editor editor) {
		this.editor = editor;
		getComponent().setEnabled(true);
		// An editor that opens on click makes the field read-only for typing; values arrive only
		// through the editor.
		if (this.editor.editOnClick(selectMode)) {
			setEditable(false);
			getComponent().setForeground(XCNFSettings.getInstance().getReadonlyColor());
		}
	}

	/**
	 * Gets the editor for this mask field. The editor can be {@code null}.
	 * 
	 * @return the editor to be used for this mask field.
	 */
	protected Editor<MaskField> getEditor() {
		return editor;
	}

	@Override
	public Selector getSelector() {
		return getDataModel().getEditDesc(columnIndex);
	}

	/** {@inheritDoc} */
	@Override
	public final void setButton(AbstractButton button) {
		this.button = button;
	}

	/**
	 * Gets the mask field button
	 * 
	 * @see #setButton(AbstractButton)
	 * @return mask field button
	 */
	protected final AbstractButton getButton() {
		return button;
	}

	/** {@inheritDoc} */
	@Override
	public Object getXValue() {
		return getDataModel().getValueAt(0, columnIndex);
	}

	/** {@inheritDoc} */
	@Override
	public void setXValue(Object value) {
		getDataModel().setValueAt(value, 0, columnIndex);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isXEnabled() {
		// Row 1 holds the enabled flag; this cast throws if the cell is null.
		return (Boolean) getDataModel().getValueAt(1, columnIndex);
	}

	/** {@inheritDoc} */
	@Override
	public boolean isXNegated() {
		// Negation and modifier are stored only in select mode; otherwise they read as false and
		// Modifier.NONE.
		return selectMode && (Boolean) getDataModel().getValueAt(2, columnIndex);
	}

	/** {@inheritDoc} */
	@Override
	public Modifier getXModifier() {
		return selectMode ? (Modifier) getDataModel().getValueAt(3, columnIndex) : Modifier.NONE;
	}

	/** {@inheritDoc} */
	@Override
	public void setMode(boolean enabled, boolean negated, Modifier modifier) {
		if (enabled) {
			setColor(XCNFSettings.getInstance().getEnabledColor());
			if (button != null && (mutlipleEdit || selectMode)) {
				getDataModel().setValueAt(Boolean.TRUE, 1, columnIndex);
				// The value is written back unchanged, presumably so the model registers it once
				// the column is enabled.
				Object value = getDataModel().getValueAt(0, columnIndex);
				getDataModel().setValueAt(value, 0, columnIndex);
			}
		} else {
			setColor(XCNFSettings.getInstance().getDisabledColor());
			if (button != null && (mutlipleEdit || selectMode)) {
				getDataModel().setValueAt(Boolean.FALSE, 1, columnIndex);
			}
		}
		if (selectMode) {
			getDataModel().setValueAt(negated, 2, columnIndex);
			getDataModel().setValueAt(modifier, 3, columnIndex);
		}
	}

	/**
	 * Registers that the fields are edited in multiple edit mode.
	 * <p>
	 * Mode can be changed during lifetime.
	 * </p>
	 * 
	 * @param mutlipleEdit
	 */
	@Override
	public final void setMultipleEdit(boolean mutlipleEdit) {
		this.mutlipleEdit = mutlipleEdit;
	}

	/**
	 * Are we in multiple edit mode?
	 * 
	 * @see #setMultipleEdit(boolean)
	 * @return {@code true} if mode is multiple edit mode, otherwise {@code false}
	 */
	protected final boolean isMultipleEdit() {
		return mutlipleEdit;
	}

	/** {@inheritDoc} */
	@Override
	public void setFocus() {
		MaskField.requestEditFocusFor(getComponent());
	}

	/** {@inheritDoc} */
	@Override
	public boolean isEditing() {
		return editing;
	}

	/**
	 * Sets the editing state.
	 * 
	 * @param editing is editing?
	 */
	protected final void setEditing(boolean editing) {
		this.editing = editing;
	}

	/**
	 * Sets the focus release flag. While it is set, the next focus gain is
	 * ignored.
	 * 
	 * @param focusReleased is focus released?
	 */
	final void setFocusReleased(boolean focusReleased) {
		this.focusReleased = focusReleased;
	}

	/**
	 * Gets the cell editor listener for this mask field that is added when a cell
	 * editor is set.
	 * 
	 * @return cell editor listener.
	 */
	protected final CellEditorListener getCelleEditorListener() {
		return cellEditorListener;
	}

	/**
	 * Handles a mouse press on the mask component. Alt+Shift shows the internal
	 * column name, otherwise editing is started if the editor edits on click.
	 * 
	 * @param event mouse event
	 */
	protected void onMousePressed(MouseEvent event) {
		if (AbstractEditor.locked) {
			return;
		}
		// doesn't matter whether isEditable() or isEditing().
		if (event.isAltDown() && event.isShiftDown()) {
			showColumn(getDataModel(), getColumn());
			EditorControl.stopEditing();
			getComponent().transferFocusUpCycle();
			focusReleased = true;
			return;
		}
		// When another field is being edited it must stop first; if it refuses, this press does
		// nothing.
		if (!editing && !EditorControl.stopEditing()) {
			return;
		}
		if (isEditable()) {
			logger.trace("requestFocus: {}", this);
			getComponent().transferFocusUpCycle();
			getComponent().requestFocusInWindow();
		}

		if (getComponent().isEnabled() && editor != null) {
			// Fields that do not edit on click start editing through onFocusGained instead.
			if (!editor.editOnClick(selectMode) || editing) {
				return;
			}
			if (rowIndex != -1 && columnIndex != -1 && isEditable()) {
				// opened also keeps onFocusLost from reloading the value while the editor's own
				// window has focus.
				editing = opened = true;
				getComponent().setBackground(editColor);
				doEdit();
			}
		}
	}

	/**
	 * Handles a focus gain of the mask component and starts editing if the editor
	 * does not edit on click.
	 * 
	 * @param event focus event
	 */
	protected void onFocusGained(FocusEvent event) {
		if (logger.isTraceEnabled()) {
			logger.trace("focus gained: {}", this);
			logger.trace("isEditing: {}", editing);
		}
		if (AbstractEditor.locked || rowIndex == -1) {
			return;
		}
		// The one focus gain after an Alt+Shift press or a cancel is skipped, so editing does not
		// start again at once.
		if (focusReleased) {
			focusReleased = false;
			return;
		}

		if (editor == null) {
			return;
		}
		// A field with a button moves focus on when its cell is read-only.
		if (button != null && !getDataModel().isCellEditable(rowIndex, columnIndex)) {
			getComponent().transferFocusUpCycle();
			return;
		}
		getComponent().setBackground(editColor);
		if (editing) {
			return;
		}
		if (columnIndex != -1) {
			if (editor.editOnClick(selectMode) || !EditorControl.stopEditing()) {
				return;
			}
			editing = true;
			getComponent().setBackground(getEditColor());
			doEdit();
		}
	}

	/**
	 * Handles a focus loss of the mask component and reloads the value if the
	 * field is not being edited.
	 * 
	 * @param event focus event
	 */
	protected void onFocusLost(FocusEvent event) {
		logger.trace("focus lost: {}", this);

		// A reload while editing would overwrite the value being typed.
		if (opened || editing) {
			return;
		}

		if (button != null && !getDataModel().isCellEditable(rowIndex, columnIndex)) {
			return;
		}

		// rowIndex may be out of range after the model shrank; the reload is skipped then.
		if (rowIndex < 0 || getDataModel().getRowCount() <= rowIndex) {
			return;
		}
		loadValue(rowIndex);
	}

	/**
	 * Opens an editor.<br>
	 * <ul>
	 * <li>- clicks the button if present and not yet selected
	 * <li>- sets multiple edit flag in editor.
	 * <li>- gets the editor component
	 * <li>- passes the current model value to the editor
	 * <li>- adds a cell editor listener that processes the close event
	 * <li>- makes the editor start editing
	 * </ul>
	 */
	protected void doEdit() {
		// The button is clicked first so the column is enabled before the editor reads the value;
		// focus is then requested back.
		if (button != null && !button.isSelected()) {
			button.doClick();
			getComponent().requestFocusInWindow();
		}
		editor.setMultipleEdit(mutlipleEdit);
		editor.getMaskCellEditorComponent(getDataModel(), getDataModel().getValueAt(rowIndex, columnIndex), selectMode,
				rowIndex, columnIndex, this);
		// The listener is added before editing starts because the editor may stop or cancel at
		// once; both handlers remove it.
		editor.addCellEditorListener(cellEditorListener);
		editor.shouldSelectCell(new EventObject(this));
	}

	/**
	 * Invoked when the editing is cancelled.
	 * 
	 * @param event a change event.
	 */
	protected void onEditingCanceled(ChangeEvent event) {
		editor.removeCellEditorListener(cellEditorListener);
		if (getComponent().hasFocus()) {
			getComponent().setBackground(editColor);
		}
		// Focus returning after a cancel must not reopen the editor.
		focusReleased = true;
		editing = opened = false;
		loadValue(rowIndex);
	}

	/**
	 * Invoked when editing is stopped.
	 * 
	 * @param event a change event.
	 */
	protected void onEditingStopped(ChangeEvent event) {
		/* get value from editor */
		Object value = editor.getCellEditorValue();

		editor.removeCellEditorListener(cellEditorListener);

		// The value is written only if it differs, so an unchanged result does not mark the model
		// as changed.
		if (getDataModel().isCellEditable(rowIndex, columnIndex)
				&& !Objects.equals(value, getDataModel().getValueAt(rowIndex, columnIndex))) {
			getDataModel().setValueAt(value, rowIndex, columnIndex);
		}

		if (getComponent().hasFocus()) {
			getComponent().setBackground(editColor);
		}
		editing = opened = false;
	}

	private static void showColumn(DataModel model, int column) {
		String viewName = model instanceof ViewModel ? ((ViewModel) model).getViewDesc().getViewName() : null;
		EditDesc editDesc = model.getEditDesc(column);
		String qualifiedColumnName = viewName != null ? viewName + ": " + editDesc.columnName : editDesc.columnName;
		
		
		Frame mainFrame = Global.getMainFrame();
		Clipboard clipboard = mainFrame.getToolkit().getSystemClipboard();
		// The clipboard gets the bare column name, while the dialog also shows the view name.
		StringSelection selection = new StringSelection(editDesc.columnName);

		clipboard.setContents(selection, selection);
		/*
		Kopie und Anzeig des kompletten Namen des Feldes
		*/
		JOptionPane.showMessageDialog(mainFrame, qualifiedColumnName, "interner Spalten-Name",
				JOptionPane.INFORMATION_MESSAGE);
	}
}
