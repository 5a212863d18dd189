package xcnf.core.view.table;

import javax.swing.table.TableModel;

/**
 * A table model whose columns can be found by name.
 *
 * @see TableModels
 */
public interface ExtendedTableModel extends TableModel {

	/**
	 * @param columnName the name of the column
	 * @return the index of the column, or -1 if there is none of that name
	 */
	int findColumn(String columnName);
}
