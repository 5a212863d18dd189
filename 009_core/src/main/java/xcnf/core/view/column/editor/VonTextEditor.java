package xcnf.core.view.column.editor;

import xcnf.core.view.column.field.EditField;

/**
 * Editor of the lower bound of a date range criterion: the entered text becomes the lower bound
 * of the range in the model.
 */
public final class VonTextEditor extends AbstractBasicTextEditorFactory<EditField> {

	private static final long serialVersionUID = 1L;

	@Override
	protected String getTextToEdit() {
		return DateRanges.vonOf(myValue);
	}

	/**
	 * @return the range with the entered lower bound, null if both bounds are empty
	 */
	@Override
	protected Object getNewValue() {
		// The upper bound is read from the model, so editing the lower bound keeps it.
		return DateRanges.withBounds((String) super.getNewValue(), DateRanges.bisOf(myModel.getValueAt(myRow, myColumn)));
	}
}
