package xcnf.core.view.column.checker;

import xcnf.core.context.ViewContext;
import xcnf.core.view.table.DataModel;

/**
 * Decides per row whether a cell requires a value ({@code {n ...}} in the type parameters).
 */
public interface LegacyNotNullChecker extends LegacyColumnChecker {

	/**
	 * @return true if the cell must not be empty
	 */
	boolean isNotNull(ViewContext ctx, DataModel model, int row, int column);
}
