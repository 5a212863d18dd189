package xcnf.core.view.column.checker;

/**
 * A checker configured for a column by class name and parameters in the column's type parameters.
 */
public interface LegacyColumnChecker {

	/**
	 * @param params the parameters following the class name, may be {@code null}
	 */
	void setParams(String params);
}
