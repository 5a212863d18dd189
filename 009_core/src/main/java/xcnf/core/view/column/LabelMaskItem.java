package xcnf.core.view.column;

import xcnf.core.swing.XJLabel;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.select.CriteriaSaveModel;
import xcnf.core.view.table.DataModel;

/**
 * Mask item showing a mask field with the mask label of its column; the label's tooltip is the
 * column's tooltip.
 */
public class LabelMaskItem extends AbstractMaskItem<MaskField, XJLabel> {

	private final XJLabel label = new XJLabel(this);

	public LabelMaskItem(final MaskField maskField) {
		super(maskField);
		// A non-null tooltip registers the label with the Swing tooltip manager, even while empty.
		label.setToolTipText("");
	}

	@Override
	public XJLabel getLabel() {
		return label;
	}

	@Override
	public void setModel(final DataModel model, final int column) {
		super.setModel(model, column);
		// Set after super.setModel, from the column's edit description.
		label.setText(model.getEditDesc(column).getMaskLabel());
	}

	/**
	 * A data field holds no criteria.
	 */
	@Override
	public void loadCriteria(final CriteriaSaveModel savedCriteria) {
		// criteria are held by select items
	}

	/**
	 * A data field holds no criteria.
	 */
	@Override
	public void saveCriteria(final CriteriaSaveModel savedCriteria, final long dataSessionId) {
		// criteria are held by select items
	}

	@Override
	public void setFocus() {
		// Focus goes to the field, never to the label.
		getMaskField().setFocus();
	}
}
