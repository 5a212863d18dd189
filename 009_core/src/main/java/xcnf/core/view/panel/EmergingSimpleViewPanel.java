/*
 * A deprecated SimpleViewPanel variant whose only change is to build its table as an
 * EmergingSimpleViewTable.
 */
package xcnf.core.view.panel;

import xcnf.core.view.table.EmergingSimpleViewTable;
import xcnf.core.view.table.ViewTable;

/**
 * EmergingSimpleView-Panel.
 */
@Deprecated(since = "11.0", forRemoval = false)
public final class EmergingSimpleViewPanel extends SimpleViewPanel {
	private static final long serialVersionUID = 1L;

	@Override
	final ViewTable createDefaultViewTable() {
		return new EmergingSimpleViewTable(getViewModel(), getColumnModel(), disableTableSort);
	}
}
