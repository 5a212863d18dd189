/*
 * Selects rows like DipLovSelector but looks for the edit model two master levels above the list's
 * view panel and records that panel's table, or null, as the editing table; a missing level yields
 * null.
 */
package xcnf.core.dip;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

@Deprecated(forRemoval = false)
public final class DipDialogSelector extends DipLovSelector {
	
	public DipDialogSelector() {
		super();
	}
	
	public DipDialogSelector(ViewModel model, int columnIndex) {
		super(model, columnIndex);
	}

	@Override
	protected ViewModel getEditModel(ViewModel lovModel) {
		ViewPanel viewPanel = lovModel.getViewPanel();
		if (viewPanel == null) {
			return null;
		}
		ViewPanel master = viewPanel.getMaster();
		if (master == null) {
			return null;
		}
		master = master.getMaster();
		if (master == null) {
			return null;
		}
		myEditingTable = master.getOptionalJTable().orElse(null);
		return master.getViewModel();
	}

}
