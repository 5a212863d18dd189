package xcnf.core.view.column.checker;

import xcnf.core.context.ViewContext;
import xcnf.core.view.table.DataModel;

/**
 * Decides per row whether a cell may be edited ({@code {e ...}} in the type parameters).
 */
public interface LegacyEditChecker extends LegacyColumnChecker {

	/**
	 * @return 0: not editable, 1: editable in new rows only, 2: editable
	 */
	int getEditable(ViewContext ctx, DataModel model, int row, int column);
}
