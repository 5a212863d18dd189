package xcnf.core.view.column;

import java.util.NoSuchElementException;

/**
 * Like ColumnDescKeylistText but with the key itself as value: the entered text must be a key
 * defined in the keylist.
 */
public final class ColumnDescKeylistReverseText extends ColumnDescKeylistText {

	private static final long serialVersionUID = 1L;

	@Override
	public Object checkValue(final Object value) {
		final Object checked = super.checkValue(value);
		// Null or empty text passes unchecked; any other text must be a key of the keylist.
		if (checked != null && !checked.toString().isEmpty() && !keylist.containsKey(checked.toString())) {
			throw new NoSuchElementException("'%s' ist kein definierter Schlüsselwert!".formatted(checked));
		}
		return checked;
	}
}
