package xcnf.core.view.column.style;

/**
 * Creates the styler of a column ({@code {s factory params}} in the type parameters).
 */
public interface StylerFactory {

	/**
	 * @param columnName the styled column
	 * @param params     the parameters following the factory's class name
	 * @return the styler
	 */
	Styler newStylerOf(String columnName, String params);
}
