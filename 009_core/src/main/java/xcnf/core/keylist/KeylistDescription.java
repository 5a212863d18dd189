package xcnf.core.keylist;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;

/**
 * Where the entries of a keylist come from, as described in table XCNF_KEYLIST: a view with its
 * key, value and valid columns, or, without a view, a keylist class (of the given package). A
 * keylist not described there is the view of the same name if there is one, with the key in the
 * first and the value in the second column, else a keylist class of the default package.
 */
public final class KeylistDescription {

	/**
	 * The order of these columns is the index order the row constructor reads, and their count is
	 * the 6 passed to selectModelAsList.
	 */
	private static final String COLUMNS = "KEYLIST_NAME,VIEW_NAME,KEY_COLUMN,VALUE_COLUMN,VALID_COLUMN,PACKAGE_NAME";

	private static final String DESCRIPTION_QUERY = "select " + COLUMNS + " from XCNF_KEYLIST where KEYLIST_NAME=?";

	private static final String PRELOAD_QUERY = "select " + COLUMNS + " from XCNF_KEYLIST where PRELOAD=1 order by KEYLIST_NAME";

	private static final String VIEW_QUERY = "select VIEW_NAME from XCNF_VIEW where VIEW_NAME=?";

	private final String keylistName;
	private final String viewName;
	private final String keyColumnName;
	private final String valueColumnName;
	private final String validColumnName;
	private final String packageName;

	/**
	 * Every column must come back as a String or the cast throws ClassCastException.
	 */
	private KeylistDescription(final Object[] row) {
		this((String) row[0], (String) row[1], (String) row[2], (String) row[3], (String) row[4], (String) row[5]);
	}

	private KeylistDescription(final String keylistName, final String viewName, final String keyColumnName,
			final String valueColumnName, final String validColumnName, final String packageName) {
		this.keylistName = keylistName;
		this.viewName = viewName;
		this.keyColumnName = keyColumnName;
		this.valueColumnName = valueColumnName;
		this.validColumnName = validColumnName;
		this.packageName = packageName;
	}

	/**
	 * Looks up the description of the keylist.
	 *
	 * @throws IllegalStateException if the data dictionary can't be read
	 */
	public static KeylistDescription queryKeylistDescriptionFor(final ViewContext ctx, final String keylistName) {
		try {
			final List<Object[]> rows = SqlExecutor.selectModelAsList(ctx, DESCRIPTION_QUERY, 6, keylistName);
			// Only the first row is used if several match.
			if (!rows.isEmpty()) {
				return new KeylistDescription(rows.get(0));
			}
			// Not described: the view of the same name if one exists, else null, which means a
			// keylist class of the default package.
			final String viewName = SqlExecutor.selectOptionalValue(ctx, VIEW_QUERY, String.class, keylistName).orElse(null);
			// Null column names stand for the view's first and second column.
			return new KeylistDescription(keylistName, viewName, null, null, null, null);
		} catch (SQLException failure) {
			throw new IllegalStateException("can't read description of keylist " + keylistName, failure);
		}
	}

	/**
	 * @return the descriptions of the keylists to be loaded at start
	 */
	public static List<KeylistDescription> queryPreloadedKeylistDescriptions(final ViewContext ctx) {
		try {
			// Ordered by KEYLIST_NAME, so the keylists preload in name order.
			return SqlExecutor.selectModelAsList(ctx, PRELOAD_QUERY, 6).stream().map(KeylistDescription::new).toList();
		} catch (SQLException failure) {
			throw new IllegalStateException("can't read keylist descriptions", failure);
		}
	}

	public String getKeylistName() {
		return keylistName;
	}

	/**
	 * @return the view holding the entries; empty for keylists built by a class
	 */
	public Optional<String> getViewName() {
		return Optional.ofNullable(viewName);
	}

	/**
	 * @return the name of the key column; null for the view's first column
	 */
	public String getKeyColumnName() {
		return keyColumnName;
	}

	/**
	 * @return the name of the value column; null for the view's second column
	 */
	public String getValueColumnName() {
		return valueColumnName;
	}

	/**
	 * @return the name of the valid column; empty if the view has none
	 */
	public Optional<String> getValidColumnName() {
		return Optional.ofNullable(validColumnName);
	}

	/**
	 * @return the package of the keylist class; empty for the configured default package
	 */
	public Optional<String> getPackage() {
		return Optional.ofNullable(packageName);
	}
}
