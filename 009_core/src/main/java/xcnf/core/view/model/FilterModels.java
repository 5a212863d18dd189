package xcnf.core.view.model;

import java.util.List;

import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.table.TableModels;

/**
 * Utility methods for {@link FilterModel filter models}.
 */
public final class FilterModels {

	private FilterModels() {
		// Non-instantiable
	}

	/**
	 * Adds a selector on a column given by name.
	 *
	 * @param filterModel the model to filter
	 * @param columnName the name of the column, which must exist
	 * @param type the selector type, see the constants of {@link FilterModel}
	 * @param params the selector parameters, or null
	 * @return the new selector, not yet enabled
	 * @throws java.util.NoSuchElementException if the column does not exist
	 */
	public static AbstractSelector addSelector(FilterModel filterModel, String columnName, int type, List<?> params) {
		// The column index is looked up on the filter model itself, so it follows that model's
		// column numbering.
		return filterModel.addSelector(TableModels.findColumn(filterModel, columnName), type, params);
	}
}
