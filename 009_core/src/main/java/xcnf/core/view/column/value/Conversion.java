package xcnf.core.view.column.value;

/**
 * Converts between the stored value and the value shown for editing.
 *
 * @param <T> type of the values
 */
public interface Conversion<T> {

	/**
	 * @return the stored value of an edited value
	 */
	T convert(T value);

	/**
	 * @return the value to edit of a stored value
	 */
	T reconvert(T value);
}
