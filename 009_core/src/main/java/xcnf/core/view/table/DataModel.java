package xcnf.core.view.table;

import java.awt.Color;
import java.util.Optional;
import java.util.function.Consumer;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;

/**
 * The table model that masks, fields, editors and renderers work on: besides the cell values it
 * describes each column and checks the values entered.
 */
public interface DataModel extends ExtendedTableModel {

	/**
	 * @return the context the model belongs to
	 */
	ViewContext getViewContext();

	/**
	 * @param columnIndex the column
	 * @return the description of the column
	 */
	EditDesc getEditDesc(int columnIndex);

	/**
	 * Checks and converts a value entered for a cell.
	 *
	 * @return the value to store
	 * @throws Exception if the value is not valid, with a message for the user
	 */
	Object checkValue(Object value, int rowIndex, int columnIndex) throws Exception;

	/**
	 * Checks a value entered for a cell.
	 *
	 * @return null if the value is valid, otherwise the message for the user
	 */
	String checkValueAt(Object value, int rowIndex, int columnIndex);

	/**
	 * @return true if the cell must not stay empty
	 */
	boolean isNotNull(int rowIndex, int columnIndex);

	/**
	 * @return the background colour of the cell in a mask
	 */
	Color getMaskColor(int rowIndex, int columnIndex);

	/**
	 * @return the foreground colour of the cell, if it has its own
	 */
	Optional<Color> getForegroundColor(int rowIndex, int columnIndex);

	/**
	 * @return true if the model holds changes that are not saved
	 */
	boolean isModified();

	/**
	 * Marks that a cell of the model is being edited, which counts as a change.
	 *
	 * @param editing true while editing
	 * @param fire true to inform the listeners if the modified state changes
	 */
	void setEditing(boolean editing, boolean fire);

	/**
	 * Takes the current state as the saved one.
	 *
	 * @param onConfirmBeforeFireConsumer called after the state is taken, before the listeners
	 *            are informed
	 */
	void confirm(Consumer<Void> onConfirmBeforeFireConsumer);
}
