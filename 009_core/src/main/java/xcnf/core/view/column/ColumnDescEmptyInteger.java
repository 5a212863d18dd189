package xcnf.core.view.column;

import xcnf.core.view.column.field.EmptyMaskField;
import xcnf.core.view.form.pane.MaskField;

/**
 * Descriptor of integer column with empty mask field.
 */
public final class ColumnDescEmptyInteger extends ColumnDescInteger {
	/**
	 * For Serialization.
	 */
	private static final long serialVersionUID = 1;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MaskField createDataField() {
		// Both data and select forms use an empty mask field.
		return new EmptyMaskField();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MaskField createSelectField() {
		return new EmptyMaskField();
	}
}
