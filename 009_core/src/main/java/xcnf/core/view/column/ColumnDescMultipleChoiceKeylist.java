package xcnf.core.view.column;

import xcnf.core.view.form.pane.MaskField;

/**
 * Keylist column whose field values are edited with a MultipleChoiceKeylistField.
 */
public class ColumnDescMultipleChoiceKeylist extends ColumnDescKeylist {

	private static final long serialVersionUID = 1L;

	@Override
	public MaskField createDataField() {
		// Only the data field differs from the plain keylist column.
		return new MultipleChoiceKeylistField();
	}
}
