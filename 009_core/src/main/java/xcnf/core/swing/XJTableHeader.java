/*
 * Supplies table header tooltips per column, looked up from the view model's context, view name
 * and column name, and cached in an array indexed by view column position. The array is sized to
 * the table's column count on first use and kept until resetToolTips clears it, so it has to be
 * reset after columns are added, removed or moved.
 */
package xcnf.core.swing;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

/**
 * Custom table header to provide tooltip
 * 
 */
public final class XJTableHeader extends JTableHeader {

	private static final long serialVersionUID = 1L;

	private String[] myToolTip;

	/**
	 * Reset tooltips
	 */
	public void resetToolTips() {
		myToolTip = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.JTableHeader#getToolTipText(java.awt.event.MouseEvent)
	 */
	@Override
	public String getToolTipText(MouseEvent evt) {
		if (evt == null)
			return null;
		int tableColumn = this.columnAtPoint(evt.getPoint());
		if (tableColumn == -1)
			return null;

		TableModel tableModel = getTable().getModel();

		if (!(tableModel instanceof ViewModel viewModel)) {
			return null;
		}

		if (viewModel.getViewDesc() == null) {
			return null;
		}

		// The column under the pointer is a view index; the model index finds the column
		// description, while the cache stays keyed by view index.
		int column = table.convertColumnIndexToModel(tableColumn);
		if ((column < 0) || (column > viewModel.getColumnCount()))
			return null;

		if (myToolTip == null) {
			myToolTip = new String[table.getColumnCount()];
		}

		// "*" marks a column without tooltip so the lookup is not repeated
		if (myToolTip[tableColumn] == null) {
			String columnName = viewModel.getColumnDesc(column).columnName;
			String viewName = viewModel.getViewDesc().getViewName();
			myToolTip[tableColumn] = AbstractColumnDesc.getToolTip(viewModel.getViewContext(), viewName, columnName);
			if (myToolTip[tableColumn] == null) {
				myToolTip[tableColumn] = "*";
			}
		}

		return "*".equals(myToolTip[tableColumn]) ? null : myToolTip[tableColumn];
	}

}
