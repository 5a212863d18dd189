package xcnf.core.jdbc.query;

import java.util.regex.Pattern;

/**
 * Builds statements on {@link Table}s. Table names can't be bind parameters, so they are checked
 * to be plain (optionally schema qualified) identifiers.
 */
public final class Queries {

	/**
	 * One identifier, or schema.identifier; quotes, spaces and separators don't match, as the name
	 * is pasted into SQL text.
	 */
	private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#]*(\\.[A-Za-z_][A-Za-z0-9_$#]*)?");

	private Queries() {
		// hidden
	}

	/**
	 * @param table the table
	 * @return the statement deleting all rows of the table
	 */
	public static String deleteQueryOf(Table table) {
		return "delete from " + checkedName(table.getName());
	}

	static String checkedName(String name) {
		// null is rejected like any other name that doesn't match.
		if (name == null || !NAME.matcher(name).matches()) {
			throw new IllegalArgumentException("invalid table name: " + name);
		}
		return name;
	}
}
