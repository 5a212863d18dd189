package xcnf.core.view.column.renderer;

import java.awt.Component;

import javax.swing.table.TableCellRenderer;

import xcnf.core.context.ViewContext;
import xcnf.core.view.table.DataModel;

/**
 * Renders the values of a column, in a table as well as in masks and exports.
 */
public interface CellRenderer extends TableCellRenderer {

	/**
	 * Configures the renderer by its parameter string.
	 *
	 * @param params the parameters, may be {@code null}
	 */
	void setParams(String params);

	void setViewContext(ViewContext viewContext);

	ViewContext getViewContext();

	/**
	 * @return the component showing the value of a cell of the model
	 */
	Component getModelCellRendererComponent(DataModel model, Object value, int row, int column);

	/**
	 * @return the text shown for the value of a cell of the model
	 */
	String getText(DataModel model, Object value, int row, int column);

	/**
	 * @return the value by which the cell is sorted; the shown text by default
	 */
	default Object getSortText(DataModel model, Object value, int row, int column) {
		// Override this where the text sorts in the wrong order; for example, numbers as text put
		// "10" before "9".
		return getText(model, value, row, column);
	}

	/**
	 * @return true if null values are rendered by this renderer instead of as empty cells
	 */
	boolean renderNull();

	/**
	 * @return true if the rendered values are numbers
	 */
	boolean isNumber();

	/**
	 * @return a copy of this renderer with its own state
	 */
	CellRenderer makeClone();
}
