/*
 * Supplies a cell value from the row selected in the parent view's command panel data model, and
 * falls back to the cell's own value when that is not possible. newGenerator stores the column
 * name from params and returns this same instance, so it must run before makeValue.
 */
package xcnf.core.diagramm;

import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.column.value.generator.ValueGeneratorFactory;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.table.DataModel;

/**
 * Initialisierung des aktuellen Views aus dem übergeordneten Bereich.
 */
public final class ViewNameInit implements ValueGenerator, ValueGeneratorFactory {
	private String name;

	@Override
	public ValueGenerator newGenerator(ViewContext ctx, String params) {
		this.name = params;
		return this;
	}

	@Override
	public Object makeValue(ViewModel model, int row, int column, Object value) {
		Object ret = model.getValueAt(row, column);
		ViewPanel parentPanel = model.getViewPanel();
		if (parentPanel == null) {
			return ret;
		}
		AbstractCmdPanel cmd = parentPanel.getCmdPanel();
		if (cmd == null) {
			return ret;
		}
		DataModel dataModel = cmd.getDataModel();
		// Both conditions must hold because the lookup reads the selected model row of the editing
		// table. Otherwise ret is returned.
		if ((dataModel instanceof ViewModel) && (cmd.getEditingTable().getSelectedRowCount() != 0)) {
			int index = dataModel.findColumn(this.name);
			return dataModel.getValueAt(JTables.selectedModelRowOf(cmd.getEditingTable()), index);
		}
		return ret;
	}

}
