package xcnf.core.view.column.editor;

import java.awt.Component;

import javax.swing.table.TableCellEditor;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.field.EditField;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.DataModel;

/**
 * Interface implemented by all editors and masks.
 *
 * @param <T>
 *            the desired field type of the editor.
 *            Except for the edit field selection button editor (must be {@code EditField}) there is no restriction at all.
 */
public interface Editor<T extends MaskField> extends TableCellEditor {

	/**
	 * Mask cell editor possible status
	 *
	 * 1. CLOSED -> cell is not selected
	 * 2. FOCUSED -> cell is selected <br>
	 * 3. OPEN -> InputPane is opened
	 */
	public enum Status {
		/**
		 * Order follows the usual progression from unselected to open input pane.
		 */
		CLOSED, FOCUSED, OPEN;
	}

	/**
	 * Parse the nullable parameter string.
	 *
	 * @param params
	 *            parameter string
	 */
	public default void parseParams(String params) {
	}

	/**
	 * Return the enclosing view context.
	 *
	 * @return view context (may be {@code null})
	 */
	public ViewContext getViewContext();

	/**
	 * Create and return a new maskField of the type, the editor can handle.
	 *
	 * @return cell editor data field
	 */
	public default T newDataField() {
		// Unchecked cast; editors whose T is not EditField must override this.
		return (T) new EditField();
	}

	/**
	 * Set view model.
	 *
	 * @param viewModel
	 *            the main GUI object
	 */
	public void setViewModel(ViewModel viewModel);

	/**
	 * Set click count for starting table editing.
	 *
	 * @param n
	 *            click count
	 */
	public void setClickCount(int n);

	/**
	 * Returns the last click count set by {@link #setClickCount(int)}.
	 *
	 * @return last click count
	 */
	public int getClickCount();

	/**
	 * Start editing on click or not.
	 *
	 * @param onClick
	 *            {@code true} to start editing on click instead of mouse entering and exiting editable cells
	 */
	public boolean editOnClick(final boolean onClick);

	/**
	 * Get mask cell editor component.
	 *
	 * @param evt
	 *            table model event
	 * @param o
	 *            value of table cell
	 * @param editable
	 *            true if editable
	 * @param rowViewIndex
	 *            row
	 * @param colViewIndex
	 *            column
	 * @param maskField
	 *            mask field
	 * @return cell editor component
	 */
	public Component getMaskCellEditorComponent(final DataModel evt, final Object o, final boolean editable,
			final int rowViewIndex, final int colViewIndex, final T maskField);

	/**
	 * Get mask cell editor component.
	 *
	 * @return cell editor component
	 */
	public Component getMaskCellEditorComponent(final DataModel evt, final Object o, final boolean editable,
			final int rowViewIndex, final int colViewIndex);

	/**
	 * (Un)lock editor from pane or table.
	 *
	 * @param isLocked
	 *            true to lock editor
	 */
	public void setEditing(boolean isLocked);

	/**
	 * Indicates when multiple cells are edited.
	 *
	 * @param multipleEdit
	 *            true when multiple cells are edited
	 */
	public void setMultipleEdit(boolean multipleEdit);

	/**
	 * Update editor with new fieldformat.
	 */
	public void refresh();

	/**
	 * Return true if notification should not be send.
	 *
	 * @return true if notification should not be send
	 */
	public boolean skipNotification();

	/**
	 * Use select ComboBox instead of a mask pane.
	 */
	public void setSelectMode();

	/**
	 * Transfer data from editor component to data model.
	 *
	 * @return true if data transfer is SUCCESSFUL
	 */
	public boolean transferCellEditing();

	/**
	 * Try to restore previous editor state.
	 */
	public void restoreCellEditing();

	/**
	 * Get a viewrow for an editable row.
	 *
	 * @return -1 if no cell in current row is selectable/editable
	 */
	public int getEditingRow();

	/**
	 * Return {@code true} when this editor supports editing next part of a date or time field.
	 *
	 * @return {@code true} when trying to switch to next part of field is indicated, {@code false} when next field should be edited
	 */
	public default boolean supportEditNext() {
		// False means that moving on goes to the next field instead of the next part of a date or
		// time.
		return false;
	}

}
