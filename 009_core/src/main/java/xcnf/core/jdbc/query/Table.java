package xcnf.core.jdbc.query;

/**
 * A database table named in generated statements.
 */
public interface Table {

	/**
	 * @return the (optionally schema qualified) name of the table
	 */
	String getName();

	/**
	 * @param name the (optionally schema qualified) name of the table
	 * @return the table of that name
	 */
	static Table of(String name) {
		// Checked once here, so the returned table only ever gives a name that matched.
		final String tableName = Queries.checkedName(name);
		return () -> tableName;
	}
}
