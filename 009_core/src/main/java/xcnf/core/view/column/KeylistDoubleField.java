package xcnf.core.view.column;

import javax.swing.SwingConstants;

import xcnf.core.view.table.DataModel;

/**
 * Mask field of a double column with a keylist: keys without entry are shown as numbers, so the
 * text is aligned like numbers unless the mask sets an alignment.
 */
public final class KeylistDoubleField extends KeylistField {

	private static final long serialVersionUID = 1L;

	@Override
	public void setModel(final DataModel model, final int column) {
		super.setModel(model, column);
		// LEADING is taken as "no alignment set by the mask"; any other alignment from
		// super.setModel is kept.
		if (myTf.getHorizontalAlignment() == SwingConstants.LEADING) {
			myTf.setHorizontalAlignment(SwingConstants.RIGHT);
		}
	}
}
