package xcnf.core.jdbc;

import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SingleColumnRowMapper;

/**
 * A {@link JdbcTemplate} that answers single value queries with an {@link Optional} instead of
 * throwing when the query finds no row.
 */
public class ExtendedJdbcTemplate extends JdbcTemplate {

	/**
	 * @param dataSource the data source to query
	 */
	public ExtendedJdbcTemplate(DataSource dataSource) {
		super(dataSource);
	}

	/**
	 * Queries a single value.
	 *
	 * @param <T> the type of the value
	 * @param sql the query, selecting one column
	 * @param requiredType the type of the value
	 * @param args the bind parameters of the query
	 * @return the value, empty if the query finds no row or the value is NULL
	 * @throws IncorrectResultSizeDataAccessException if the query finds more than one row
	 */
	public <T> Optional<T> queryForOptionalObject(String sql, Class<T> requiredType, Object... args) {
		// The mapper converts the single column to requiredType, and SQL NULL becomes null.
		return queryForOptionalObject(sql, new SingleColumnRowMapper<>(requiredType), args);
	}

	/**
	 * Queries a single row, mapped to an object.
	 *
	 * @param <T> the type of the object
	 * @param sql the query
	 * @param rowMapper maps the row to the object
	 * @param args the bind parameters of the query
	 * @return the object, empty if the query finds no row or the mapper gives null
	 * @throws IncorrectResultSizeDataAccessException if the query finds more than one row
	 */
	public <T> Optional<T> queryForOptionalObject(String sql, RowMapper<T> rowMapper, Object... args) {
		// All rows are fetched before counting, so a query returning many rows is read in full
		// before it fails.
		final List<T> results = query(sql, rowMapper, args);
		if (results.size() > 1) {
			throw new IncorrectResultSizeDataAccessException(1, results.size());
		}
		// ofNullable turns a null row value into empty, so no row and a NULL value look the same.
		return results.isEmpty() ? Optional.empty() : Optional.ofNullable(results.get(0));
	}
}
