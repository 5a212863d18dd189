package xcnf.core.view.column.value.generator;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.sql.SQLException;
import java.util.List;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.model.ViewModel;

/**
 * Draws the next number of a database sequence. As factory it takes the parameters "sequence
 * name [Long]"; the values are Integer unless Long is given.
 */
public final class SequenceNumber implements ValueGenerator, ValueGeneratorFactory {

	private ViewContext ctx;

	private String sql;

	/**
	 * Integer unless Long values are requested.
	 */
	private Class<? extends Number> requiredType = Integer.class;

	/**
	 * Factory-only constructor. A generator built this way has no statement, so generateValue
	 * fails.
	 */
	public SequenceNumber() {
	}

	/**
	 * @param ctx          the view context of the database
	 * @param sequenceName the name of the sequence
	 * @param longValues   true for Long values, false for Integer values
	 */
	public SequenceNumber(final ViewContext ctx, final String sequenceName, final boolean longValues) {
		this.ctx = ctx;
		this.requiredType = longValues ? Long.class : Integer.class;
		// The name is part of the statement, so it must be a valid sequence identifier.
		this.sql = "select next value for " + sequenceName + " from dual";
	}

	@Override
	public ValueGenerator newGenerator(final ViewContext viewContext, final String params) {
		// Split on any whitespace with empty tokens dropped; for example, "  S   Long " gives [S,
		// Long].
		final List<String> parsedParams = params == null ? List.of()
				: Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().splitToList(params);
		if (parsedParams.isEmpty()) {
			throw new IllegalArgumentException("missing expected sequence name parameter");
		}
		// Only an exact, case-sensitive "Long" as the second token selects Long. Any further
		// tokens are ignored.
		return new SequenceNumber(viewContext, parsedParams.get(0),
				parsedParams.size() > 1 && "Long".equals(parsedParams.get(1)));
	}

	/**
	 * @return the next number of the sequence
	 * @throws SQLException if the sequence can't be read
	 */
	public Number generateValue() throws SQLException {
		// Only an instance made by the no-argument constructor reaches this.
		if (sql == null) {
			throw new IllegalStateException("no sequence configured");
		}
		return SqlExecutor.selectSingleValue(ctx, sql, requiredType);
	}

	@Override
	public Object makeValue(final ViewModel model, final int row, final int column, final Object value)
			throws SQLException {
		// The arguments are ignored, and every call draws a new number.
		return generateValue();
	}
}
