package ixrevel.io;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Converts a {@link DataObject} to one or more
 * <em>parameterized&nbsp;SQL&nbsp;queries</em>. The {@code DataObject} plays
 * the role of the data content for the generation of a set of parametrized
 * {@code SQL} queries. The query's values to be inserted are then extracted
 * from the {@code DataObject} and substituted into the templates.
 * 
 * @see SQLOutputDataFormat#write(DataObject dob)
 * 
 *
 */
public abstract class SQLOutputDataFormat implements OutputDataFormat {

	/**
	 * SQL templated attribute. Leading index is mandatory.
	 */
	public static final String SQL_STATEMENT = "SQLStatement";

	/**
	 * When {@link Boolean#TRUE} then the write method throws a
	 * {@link DataFormatException}if an attribute is missing during parsing of
	 * the sql template.
	 */
	public static final String FAIL_ON_ERROR = "FailOnError";

	/**
	 * If a positive {@code commitInterval} is specified then the @link
	 * {@link Connection#commit() commit}&nbsp;() method is called periodically,
	 * i.e., every n<sup>th</sup> query.
	 */
	public static final String COMMIT_INTERVAL = "CommitInterval";

	/**
	 * The context of this data format.
	 */
	private final DataFormatContext context;

	/**
	 * Templates of SQL prepared statements.
	 */
	protected SQLTemplate[] templates;

	/**
	 * When true then a {@link DataFormatException}is thrown if an attribute is
	 * missing during parsing of the sql template.
	 */
	protected boolean failOnError;

	/**
	 * If a positive {@code commitInterval} is specified then the @link
	 * {@link Connection#commit() commit}&nbsp;() method is called periodically,
	 * i.e., every n<sup>th</sup> query.
	 */
	protected int commitInterval;

	/**
	 * Number of data objects written so far. This value is used for
	 * determining {@link #commitInterval whether}a commit call occurs.
	 */
	protected int count;

	/**
	 * Creates a new instance of a SQL data format.
	 * 
	 * @param ctx
	 *            the context of this data format.
	 */
	protected SQLOutputDataFormat(DataFormatContext ctx) {
		this.context = Objects.requireNonNull(ctx, "Ctx must not be null.");
		// init runs in the constructor, so the context properties are read only once and later
		// changes to them have no effect.
		init();
	}

	/**
	 * Returns the context of this data format.
	 * 
	 * @return the data format context.
	 */
	public final DataFormatContext getDataFormatContext() {
		return context;
	}

	/**
	 * Initializes the data format context.
	 */
	private final void init() {

		List<SQLTemplate> list = new ArrayList<SQLTemplate>();

		Object stmt;
		// Statements are numbered from 1 with no gaps: SQLStatement1, SQLStatement2 and so on; the
		// first missing number ends the list.
		for (int i = 1; (stmt = context.getDataFormatProperty(SQL_STATEMENT + i)) != null; i++) {
			list.add(new SQLTemplate((String) stmt));
		}

		templates = new SQLTemplate[list.size()];
		list.toArray(templates);

		Object failOnErrorContext = context.getDataFormatProperty(FAIL_ON_ERROR);
		// Only a real Boolean is taken; a "true" string leaves failOnError false.
		if (failOnErrorContext instanceof Boolean) {
			failOnError = ((Boolean) failOnErrorContext).booleanValue();
		}

		Object commitIntervalContext = context.getDataFormatProperty(COMMIT_INTERVAL);
		// Only a Number is taken; 0 or a negative value means write never commits.
		if (commitIntervalContext instanceof Number) {
			commitInterval = ((Number) commitIntervalContext).intValue();
		}
	}

	/**
	 * Returns the connection for the underlying SQL data source.
	 * 
	 * @return the connection of the data source.
	 * @throws SQLException
	 *             if the operation fails.
	 */
	public abstract Connection getConnection() throws SQLException;

	@Override
	public void write(DataObject dob) throws DataFormatException {

		try {

			Connection conn = getConnection();
			writeUncomitted(dob, conn);
			count++;

			// With an interval of 100, the commit runs after objects 100, 200 and so on; any
			// uncommitted tail is left to the caller.
			if (commitInterval > 0 && count % commitInterval == 0) {
				conn.commit();
			}

		} catch (SQLException sqle) {
			throw new DataFormatException(dob, sqle);
		}
	}

	/**
	 * Writes the specified data object to the specified connection but does not
	 * commit the changes.
	 * 
	 * @param dob
	 *            data object to be written.
	 * @param conn
	 *            connection to the data source.
	 * @throws DataFormatException
	 *             if the operation fails.
	 */
	private void writeUncomitted(DataObject dob, Connection conn) throws DataFormatException {

		String sql = null;

		try {

			// Templates run in order on the same connection; when one fails, the earlier ones stay
			// executed but are not committed.
			for (SQLTemplate element : templates) {
				sql = element.getSQLPreparedStmt();
				// Each statement is prepared and closed again for every data object.
				try (PreparedStatement stmt = conn.prepareStatement(sql)) {
					Object[] params = element.getSQLParameters(dob);
					for (int i = 0; i < params.length; i++) {
						stmt.setObject(i + 1, params[i]);
					}
					stmt.execute();
				}
			}

		} catch (SQLException sqle) {
			throw new DataFormatException(dob, "Failed to execute query: " + sql, sqle);
		}
	}

}
