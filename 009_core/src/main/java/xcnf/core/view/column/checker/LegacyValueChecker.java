package xcnf.core.view.column.checker;

import xcnf.core.context.ViewContext;
import xcnf.core.view.table.DataModel;

/**
 * Checks a value entered in a cell ({@code {v ...}} in the type parameters).
 */
public interface LegacyValueChecker extends LegacyColumnChecker {

	/**
	 * @return the value to take, possibly changed
	 * @throws Exception with the message shown to the user if the value is refused
	 */
	Object checkValue(ViewContext ctx, Object value, DataModel model, int row, int column) throws Exception;
}
