package xcnf.core.view.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;

import xcnf.core.view.column.value.generator.ValueGenerator;

/**
 * Initializes columns by their value generators, called with the initial parameters of the column
 * as value. The link columns of a detail model are initialized after the values of the master row
 * are taken over, and only if no master value was set; all other columns before.
 */
public final class SimpleRowInitializer implements RowInitializer {

	/**
	 * A LinkedHashMap runs the generators in the order the columns were first set. Replacing a
	 * generator keeps its place, so a generator can read the values set by those before it.
	 */
	private final Map<String, ColumnInitializer> columnInitializers = new LinkedHashMap<>();

	/**
	 * Sets the generator of a column, replacing an earlier one.
	 *
	 * @param columnName the column
	 * @param valueGenerator the generator of its initial value
	 * @param initParams the initial parameters of the column, passed to the generator
	 */
	public void setColumn(String columnName, ValueGenerator valueGenerator, String initParams) {
		columnInitializers.put(columnName, new ColumnInitializer(valueGenerator, initParams));
	}

	/**
	 * Removes all generators.
	 */
	public void reset() {
		columnInitializers.clear();
	}

	@Override
	public void initRow(ViewModel viewModel, int rowIndex) {
		initialize(viewModel, rowIndex, false);
	}

	@Override
	public void initRowAfterLinkInitialization(ViewModel viewModel, int rowIndex) {
		initialize(viewModel, rowIndex, true);
	}

	private void initialize(ViewModel viewModel, int rowIndex, boolean linkColumns) {
		int[] detailIndex = viewModel.getDetailIndex();
		for (Map.Entry<String, ColumnInitializer> entry : columnInitializers.entrySet()) {
			int columnIndex = viewModel.findColumn(entry.getKey());
			// A column the model does not have is skipped without error.
			if (columnIndex == -1) {
				continue;
			}
			// Without a detail index no column counts as link column, so the second pass sets
			// nothing.
			boolean linkColumn = detailIndex != null && IntStream.of(detailIndex).anyMatch(index -> index == columnIndex);
			// The first pass sets only the other columns. The second sets link columns only while
			// still null, so a value taken from the master row is kept.
			if (linkColumn != linkColumns || (linkColumns && viewModel.getValueAt(rowIndex, columnIndex) != null)) {
				continue;
			}
			ColumnInitializer initializer = entry.getValue();
			try {
				Object value = initializer.valueGenerator.makeValue(viewModel, rowIndex, columnIndex, initializer.initParams);
				viewModel.setValueAt(value, rowIndex, columnIndex);
			} catch (Exception failure) {
				// The first failing generator stops the pass. Columns set before it keep their
				// values.
				throw new IllegalStateException("can't initialize column " + entry.getKey() + " of view " + viewModel.getName(), failure);
			}
		}
	}

	private static final class ColumnInitializer {

		final ValueGenerator valueGenerator;
		final String initParams;

		ColumnInitializer(ValueGenerator valueGenerator, String initParams) {
			this.valueGenerator = valueGenerator;
			this.initParams = initParams;
		}
	}
}
