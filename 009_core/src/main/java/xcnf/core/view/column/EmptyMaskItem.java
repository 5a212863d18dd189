package xcnf.core.view.column;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

import xcnf.core.view.column.field.EmptyMaskField;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.select.CriteriaSaveModel;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.table.DataModel;

/**
 * Mask item filling an empty place of a mask: an empty label and an empty field, bound to no
 * column.
 */
public final class EmptyMaskItem implements MaskItem {

	/**
	 * Created once and returned by getLabel without text, so the empty place keeps the layout's
	 * label slot.
	 */
	private final JLabel label = new JLabel();

	private final EmptyMaskField maskField = new EmptyMaskField();

	@Override
	public void setModel(final DataModel data, final int column) {
		// The field keeps the model, so getDataModel can return it although no column is bound.
		maskField.setModel(data, column);
	}

	@Override
	public void setSelectDialogPanel(final SelectDialogPanel panel) {
		// no dialogs without a column
	}

	@Override
	public void setEditColor(final Color color) {
		// nothing is edited
	}

	@Override
	public JComponent getLabel() {
		return label;
	}

	@Override
	public MaskField getMaskField() {
		return maskField;
	}

	/**
	 * Takes one line of the mask, like a single-line field.
	 */
	@Override
	public int getLines() {
		return 1;
	}

	@Override
	public void loadValue(final int row) {
		// there is no value
	}

	/**
	 * Never reported empty, so an empty place is not treated as a missing value.
	 */
	@Override
	public boolean isEmpty(final int row) {
		return false;
	}

	@Override
	public void clearValue() {
		// there is no value
	}

	@Override
	public void clearItem() {
		// there is no value
	}

	/**
	 * No bound column: -1 must never be used as a column index.
	 */
	@Override
	public int getColumn() {
		return -1;
	}

	@Override
	public DataModel getDataModel() {
		return maskField.getDataModel();
	}

	@Override
	public void loadCriteria(final CriteriaSaveModel savedCriteria) {
		// there are no criteria
	}

	@Override
	public void saveCriteria(final CriteriaSaveModel savedCriteria, final long dataSessionId) {
		// there are no criteria
	}

	@Override
	public void setFocus() {
		// an empty place takes no focus
	}
}
