/*
 * Instead of registering a filter-model selector, pushes its enabled state and single entered
 * value into the column's edit description and asks the view panel to select. Both setModel and
 * setViewPanel must run before doToggle or doSelect, which use the stored edit description and
 * view panel.
 */
package xcnf.core.view.panel.filter;

import javax.swing.JTable;

import xcnf.core.view.column.EditDesc;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Filter that passes its value to the column's edit description and lets the
 * view panel do the selection.
 */
public final class SelectFilter extends ListFilter {

 	private static final long serialVersionUID = 1L;

 	private EditDesc mySelector;
 	private ViewPanel myViewPanel;

 	public SelectFilter(String label) {
 		super(label);
 	}

 	@Override
 	public void setModel(JTable table, FilterModel model, EditDesc editDesc) {
 		super.setModel(table, model, editDesc);
 		mySelector = editDesc;
 		mySelector.selectEnabled = myEnabled;
 		mySelector.setSelectValue(singleValueModel.getValueAt(0, 0));
 	}

 	@Override
 	protected AbstractSelector addSelector() {
 		// No selector is added, so the filter model never evaluates this filter itself.
 		return null;
 	}

 	@Override
 	public void setViewPanel(ViewPanel viewPanel) {
 		myViewPanel = viewPanel;
 		myViewPanel.select();
 	}

 	@Override
 	protected int doToggle() {
 		mySelector.selectEnabled = toggleButton.isSelected();
 		mySelector.setSelectValue(singleValueModel.getValueAt(0, 0));
 		myViewPanel.select();
 		// Returns -1 rather than a row from filter evaluation.
 		return -1;
 	}

 	@Override
 	protected void doSelect() {
 		// Pushes and selects only when the entered value changed, then confirms the value in the
 		// model.
 		if (singleValueModel.isModified()) {
 			mySelector.setSelectValue(singleValueModel.getValueAt(0, 0));
 			singleValueModel.confirm();
 			myViewPanel.select();
 		}
 	}
 }
