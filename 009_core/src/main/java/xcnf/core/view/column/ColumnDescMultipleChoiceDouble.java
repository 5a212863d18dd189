package xcnf.core.view.column;

import xcnf.core.view.column.field.MultipleChoiceEditField;
import xcnf.core.view.form.pane.MaskField;

/**
 * Double column whose field values are edited with a
 * {@link xcnf.core.view.column.field.MultipleChoiceEditField}.
 */
public final class ColumnDescMultipleChoiceDouble extends ColumnDescDouble {

	private static final long serialVersionUID = 1L;

	@Override
	public MaskField createDataField() {
		// Only the data field differs from the plain double column.
		return new MultipleChoiceEditField();
	}
}
