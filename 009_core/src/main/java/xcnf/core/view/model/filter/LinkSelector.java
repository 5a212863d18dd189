/*
 * Selects detail rows of a linked view by comparing their link columns with master data reached
 * through the model's satellite. In automatic mode, which the model constructor and empty params
 * set, a row passes when its key-link columns equal those of any currently selected master row.
 * After setParams with an index, a row passes when its linked columns equal one stored key row.
 * prepare runs before rowSelected and turns an out-of-range index into -1, which selects every
 * row.
 */
package xcnf.core.view.model.filter;

import java.util.List;
import java.util.Objects;

import xcnf.core.view.link.LinkColumnDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;

@SuppressWarnings("unchecked")
public final class LinkSelector extends AbstractSelector {

	/**
	 * Index into the satellite's key rows; -1 selects all rows.
	 */
	private int myLinkIndex;
	private boolean automaticLink;

	LinkSelector() {

	}

	LinkSelector(final ViewModel model, final int columnIndex) {
		super(model, columnIndex);
		automaticLink = true;
	}

	@Override
	public final void setParams(final List<? extends Object> params) {
		if (!params.isEmpty()) {
			// The first param must be an Integer, or the cast throws ClassCastException.
			myLinkIndex = (Integer) params.get(0);
			automaticLink = false;
		} else {
			automaticLink = true;
		}
	}

	@Override
	public final void prepare() {
		if (automaticLink) {
			return;
		}
		// if the link index is out of range - select all rows
		final ViewSatellite master = getModel().getSatellite();
		final int[] links = master.getBaseRowIndizes();
		// Example: with three base row indices, an index of 3 or more becomes -1; negative indices
		// are left as they are.
		if (myLinkIndex >= links.length) {
			myLinkIndex = -1;
		}
	}

	/**
	 * look to others selected rows
	 */
	private boolean rowSelectedForAutomaticLink(final int baseRow) {

		final int[] selRows = getModel().getSatellite().getBaseRowIndizes();
		// With no master selection, no detail row passes.
		if (selRows == null || selRows.length == 0) {
			return false;
		}

		boolean result = true;
		final ViewModel master = getModel().getMasterModel().getBaseModel();
		final int[] masterIndex = getModel().getMasterIndex();
		final int[] detailIndex = getModel().getDetailIndex();
		final LinkColumnDesc[] linkColumnDescs = getModel().getLinkDesc().linkColumn;
		for (final int selRow : selRows) {
			// A -1 entry rejects the row at once, even if other selected rows would match.
			if (selRow == -1) {
				return false;
			} // empty row
			result = true;
			// masterIndex, detailIndex and the link column descs are parallel arrays indexed by k.
			// Example: with masterIndex[0]=2 and detailIndex[0]=5, master row 3 holding 10 in
			// column 2 selects each detail row holding 10 in column 5.
			for (int k = 0; k < detailIndex.length; k++) {
				// skip not key master columns
				if (linkColumnDescs[k].keyLink) {
					final Object masterValue = master.getValueAt(selRow, masterIndex[k]);
					final Object detailValue = getModel().getValueAt(baseRow, detailIndex[k]);
					if (!Objects.equals(masterValue, detailValue)) {
						result = false;
						break;
					}
				}
			}
			if (result) {
				return result;
			}
		}
		return result;
	}

	private boolean rowSelectedFor(final int baseRow) {
		if (myLinkIndex == -1) {
			return true;
		}
		final ViewSatellite master = getModel().getSatellite();
		final Object[] keys = master.getKeys()[myLinkIndex];
		final int[] masterLinkIndex = master.getMasterLinkIndex();
		final int[] detailIndex = getModel().getDetailIndex();

		for (int k = 0; k < detailIndex.length; k++) {
			// Link columns mapped to -1 are not compared.
			if (masterLinkIndex[k] != -1) {
				final Object detailValue = getModel().getValueAt(baseRow, detailIndex[k]);
				final Object masterValue = keys[masterLinkIndex[k]];
				if (!Objects.equals(detailValue, masterValue)) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public final boolean rowSelected(final int baseRow) {
		return automaticLink ? rowSelectedForAutomaticLink(baseRow) : rowSelectedFor(baseRow);
	}

	@Override
	protected final LinkSelector makeEmptyClone() {
		final LinkSelector emptyClone = new LinkSelector();
		emptyClone.myLinkIndex = myLinkIndex;
		emptyClone.automaticLink = automaticLink;
		return emptyClone;
	}

}
