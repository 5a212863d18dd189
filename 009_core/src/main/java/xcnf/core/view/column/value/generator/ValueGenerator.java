package xcnf.core.view.column.value.generator;

import xcnf.core.view.model.ViewModel;

/**
 * Generates the value of a cell, e.g. the initial value of a new row or the value written when a
 * row is updated.
 */
public interface ValueGenerator {

	/**
	 * @param model  the model of the cell, may be {@code null} for generators independent of it
	 * @param row    the row of the cell
	 * @param column the column of the cell
	 * @param value  the configured initial parameter or the current value
	 * @return the generated value
	 * @throws Exception if the value can't be generated
	 */
	Object makeValue(ViewModel model, int row, int column, Object value) throws Exception;
}
