package xcnf.core.view.column.editor;

import xcnf.core.view.column.field.EditField;

/**
 * Editor of the upper bound of a date range criterion: the entered text becomes the upper bound
 * of the range in the model.
 */
public final class BisTextEditor extends AbstractBasicTextEditorFactory<EditField> {

	private static final long serialVersionUID = 1L;

	@Override
	protected String getTextToEdit() {
		return DateRanges.bisOf(myValue);
	}

	/**
	 * @return the range with the entered upper bound, null if both bounds are empty
	 */
	@Override
	protected Object getNewValue() {
		// The lower bound is read from the cell's current model value, so editing the upper bound
		// keeps it; with both bounds empty the criterion becomes null.
		return DateRanges.withBounds(DateRanges.vonOf(myModel.getValueAt(myRow, myColumn)), (String) super.getNewValue());
	}
}
