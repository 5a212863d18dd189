/*
 * Filters list rows by evaluating a Dip expression for each row together with the row selected in
 * an edit table. rowSelected resolves the edit model and table through getEditModel, which
 * subclasses override, then parses the expression once into node and reuses it. makeEmptyClone
 * copies the configuration, including the parsed node, into a new selector of the same kind.
 */
package xcnf.core.dip;

import javax.swing.JTable;

import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.DipSelector;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.LovCmdPanel;
import xcnf.core.view.table.DataModel;

@Deprecated(forRemoval = false)
public class DipLovSelector extends DipSelector {

	protected JTable myEditingTable;

	public DipLovSelector() {
		super();
	}
	
	public DipLovSelector(ViewModel model, int columnIndex) {
		super(model, columnIndex);
	}

	@SuppressWarnings("boxing")
	@Override
	public boolean rowSelected(int row) {
		try {
			XcnfParamsExt xcnfParams = new XcnfParamsExt(getModel());
			myEditModel = getEditModel(getModel());
			xcnfParams.setExtModel(myEditModel);
			xcnfParams.setRow(row);
			if (node == null) {
				node = DipParser.parseExpr(spec, xcnfParams);
			}
			// getEditModel has already run above, so this reads the table it recorded.
			xcnfParams.setExtRow(JTables.selectedModelRowOf(myEditingTable));
			DipValue res = node.evaluate(xcnfParams);
			Object resultValue = res.getValue();
			// Only a Boolean true counts as a match; null or any other type counts as false. With
			// vgl false the test is inverted, so a true result rejects the row.
			return vgl == (resultValue instanceof Boolean && (Boolean) resultValue);
		} catch (DipException exc) {
			// Parse and evaluation errors leave the row test unchecked.
			throw new IllegalStateException(exc);
		}
	}

	/**
	 * Returns the LovCmdPanel's data model when it is a ViewModel and records that panel's editing
	 * table; in the null cases the table field is left as it was.
	 */
	protected ViewModel getEditModel(ViewModel lovModel) {
		ViewPanel viewPanel = lovModel.getViewPanel();
		if (viewPanel == null || !(viewPanel.getCmdPanel() instanceof LovCmdPanel)) {
			return null;
		}
		LovCmdPanel cmd = (LovCmdPanel) viewPanel.getCmdPanel();
		DataModel dataModel = cmd.getDataModel();
		if (!(dataModel instanceof ViewModel)) {
			return null;
		}
		myEditingTable = cmd.getEditingTable();
		return (ViewModel) dataModel;
	}

	@Override
	protected DipLovSelector makeEmptyClone() {
		// A dialog selector stays one, so the clone keeps finding its edit model in the dialog.
		DipLovSelector lovSelector = this instanceof DipDialogSelector ? new DipDialogSelector() : new DipLovSelector();
		lovSelector.setModel(getModel());
		lovSelector.setColumnIndex(getColumnIndex());
		lovSelector.hasFocus = this.hasFocus;
		lovSelector.setEnabled(isEnabled());
		lovSelector.pos = this.pos;
		lovSelector.setVal(getVal());
		lovSelector.setChecked(isChecked());
		lovSelector.setEditModel(myEditModel);
		lovSelector.setEditRow(myEditRow);
		lovSelector.vgl = vgl;
		lovSelector.spec = spec;
		// The clone shares the parsed node instead of parsing spec again.
		lovSelector.node = this.node;
		return lovSelector;
	}
	
}
