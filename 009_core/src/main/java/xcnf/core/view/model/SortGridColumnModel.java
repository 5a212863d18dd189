package xcnf.core.view.model;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;

/**
 * The sort layout of the columns of a view model: a column can be set to its special sort order
 * only if the model offers one for it.
 */
public class SortGridColumnModel extends GridColumnModel {

	private static final long serialVersionUID = 1L;

	private ViewModel model;

	public SortGridColumnModel(ViewContext ctx, AbstractColumnDesc[] columnDescs, Type type) {
		super(ctx, columnDescs, type);
	}

	/**
	 * @param model the model whose columns are laid out
	 */
	public void setModel(ViewModel model) {
		this.model = model;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// A column the model does not have, or cannot sort in its special order, is read only.
		// Without a model every SORT_CTRL cell is as editable as the superclass says.
		if (columnIndex == SORT_CTRL && model != null) {
			int modelColumn = model.findColumn(getColumnDescOfRow(rowIndex).columnName);
			if (modelColumn == -1 || !model.canCtrlSort(modelColumn)) {
				return false;
			}
		}
		return super.isCellEditable(rowIndex, columnIndex);
	}
}
