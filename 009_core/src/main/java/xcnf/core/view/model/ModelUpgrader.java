package xcnf.core.view.model;

import java.sql.ResultSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.view.table.TableModels;

/**
 * Brings the rows of a model up to a query: for every row of the query whose key is not yet in
 * the model a row with that key is inserted. Rows already in the model stay as they are.
 */
public final class ModelUpgrader {

	/**
	 * @param model the model to upgrade
	 * @param keyColumnNames the key columns of the model, in the order of the columns of the query
	 * @param sql the query giving the keys the model must hold
	 * @throws Exception if the query fails or a key column does not exist
	 */
	public void upgrade(ViewModel model, String[] keyColumnNames, String sql) throws Exception {
		int[] keyColumns = new int[keyColumnNames.length];
		for (int k = 0; k < keyColumns.length; k++) {
			keyColumns[k] = TableModels.findColumn(model, keyColumnNames[k]);
		}
		List<Object[]> keys = new JdbcTemplate(model.getViewContext().getDataSource()).query(sql, (ResultSet resultSet, int rowNum) -> {
			Object[] key = new Object[keyColumns.length];
			for (int k = 0; k < key.length; k++) {
				// Key column k takes query column k + 1, as JDBC counts columns from 1. The value
				// is converted by loadValue of the column so that it compares alike with the
				// loaded values.
				key[k] = model.getColumnDesc(keyColumns[k]).loadValue(resultSet.getObject(k + 1));
			}
			return key;
		});
		for (Object[] key : keys) {
			// The row count is read anew for every key, so rows inserted for earlier keys are
			// matched too. A key the query gives twice inserts one row only. Each key is compared
			// with every row.
			boolean present = IntStream.range(0, model.getRowCount()).anyMatch(row -> IntStream.range(0, key.length)
					.allMatch(k -> Objects.equals(key[k], model.getValueAt(row, keyColumns[k]))));
			if (!present) {
				int row = model.insertRow();
				for (int k = 0; k < key.length; k++) {
					model.setValueAt(key[k], row, keyColumns[k]);
				}
			}
		}
	}
}
