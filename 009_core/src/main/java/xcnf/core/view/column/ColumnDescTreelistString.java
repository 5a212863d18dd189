package xcnf.core.view.column;

import xcnf.core.view.form.pane.MaskField;

/**
 * Column of text keys chosen from a keylist shown as tree.
 */
public final class ColumnDescTreelistString extends ColumnDescKeylistString {

	private static final long serialVersionUID = 1L;

	@Override
	public MaskField createDataField() {
		// the tree editor opens from the list-of-values field
		return new LovField();
	}
}
