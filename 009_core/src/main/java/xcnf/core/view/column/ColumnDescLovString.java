package xcnf.core.view.column;

import xcnf.core.view.form.pane.MaskField;

/**
 * Text column whose value is chosen from a list-of-values view.
 */
public final class ColumnDescLovString extends ColumnDescString {

	private static final long serialVersionUID = 1L;

	@Override
	public MaskField createDataField() {
		// Replaces the data field of ColumnDescString, so the value is picked from the
		// list-of-values view.
		return new LovField();
	}
}
