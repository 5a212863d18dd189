/*
 * Static helpers that run SQL commands and queries through Spring's JdbcTemplate and turn its
 * DataAccessException into SQLException. ViewQuery overloads pass the query's SQL and its bindings
 * as positional arguments. ViewContext overloads for commands use ctx.getDataSource() and first
 * begin a transaction if none is open. Single-value, optional-value, multi-value and list selects
 * read from the context's XCNFContentDataSource instance instead. Methods ending in Unchecked, and
 * selectList on a DataSource, let Spring's exception escape unchanged.
 */
package xcnf.core.jdbc;

import com.google.common.collect.ImmutableList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFContentDataSource;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.util.Throwables;
import xcnf.core.view.query.ViewQuery;

public final class SqlExecutor {

  private static final Logger LOGGER = LoggerFactory.getLogger(SqlExecutor.class);

  private SqlExecutor() {}

  public static int executeCmd(final ViewContext ctx, final ViewQuery query) throws SQLException {
    return executeCmd(ctx, query.getSQL(), query.getBindings().toArray());
  }

  /**
   * The transaction opened here is neither committed nor ended by this class, so later commands on
   * the same context join it.
   */
  public static int executeCmd(final ViewContext ctx, final String sql, Object... args) throws SQLException {
    ensureOpenTransaction(ctx);
    return executeCmd(ctx.getDataSource(), sql, args);
  }

  public static int executeCmd(final DataSource dataSource, final String sql, final Object... args) throws SQLException {
    try {
      // Returns the affected row count reported by JdbcTemplate.update.
      return new JdbcTemplate(dataSource).update(sql, args);
    } catch (DataAccessException dae) {
      throw translateToSQLException(dae);
    }
  }

  /**
   * argTypes holds one java.sql.Types code per entry of args, in the same order.
   */
  public static int executeCmd(final ViewContext ctx, final String sql, final Object[] args, final int[] argTypes) throws SQLException {
    ensureOpenTransaction(ctx);
    return executeCmd(ctx.getDataSource(), sql, args, argTypes);
  }

  public static int executeCmd(final DataSource dataSource, final String sql, final Object[] args, final int[] argTypes) throws SQLException {
    try {
      return new JdbcTemplate(dataSource).update(sql, args, argTypes);
    } catch (DataAccessException dae) {
      throw translateToSQLException(dae);
    }
  }

  /**
   * A SQLException from the command is rethrown as is. For any other exception, an SQLException
   * returned by Throwables.getCausalCause is thrown instead, with the outer exception logged only
   * at debug level. If none is returned, the exception is wrapped in a new SQLException.
   */
  public static int executeCmdInTransaction(final ViewContext ctx, final String sql, Object... args) throws SQLException {
    try {
      return ViewContexts.applyInTransaction(ctx, dataSource -> executeCmd(dataSource, sql, args));
    } catch (SQLException sqlException) {
      throw sqlException;
    } catch (Exception unexpected) {
      final Optional<SQLException> optionalSqlExecption = Throwables.getCausalCause(unexpected, SQLException.class);
      if (optionalSqlExecption.isPresent()) {
        LOGGER.debug("unexpected", unexpected);
      }
      throw optionalSqlExecption.orElseGet(() -> new SQLException("unexpected", unexpected));
    }
  }

  private static void ensureOpenTransaction(final ViewContext ctx) {
    final XCNFDataSource dataSource = ctx.getDataSource();
    // Checking hasTransaction first keeps repeated commands from starting a new transaction each
    // time.
    if (!dataSource.hasTransaction()) {
      ctx.getDataSource().beginTransaction();
    }
  }

  /**
   * Reads from the content data source, not ctx.getDataSource() as the command and
   * selectModelAsList overloads do.
   */
  public static <T> Optional<T> selectOptionalValue(final ViewContext ctx, final String sql, Class<T> requiredType, Object... args) throws SQLException {
    return selectOptionalValue(ctx.getInstance(XCNFContentDataSource.class), sql, requiredType, args);
  }

  public static <T> Optional<T> selectOptionalValue(final DataSource dataSource, final String sql, final Class<T> requiredType, final Object... args) throws SQLException {
    try {
      return new ExtendedJdbcTemplate(dataSource).queryForOptionalObject(sql, requiredType, args);
    } catch (DataAccessException dae) {
      throw translateToSQLException(dae);
    }
  }

  public static <T> Optional<T> selectOptionalValueUnchecked(final DataSource dataSource, final String sql, final Class<T> requiredType, final Object... args) {
    return new ExtendedJdbcTemplate(dataSource).queryForOptionalObject(sql, requiredType, args);
  }

  public static <T> T selectSingleValue(final ViewContext ctx, final String sql, Class<T> requiredType, Object... args) throws SQLException {
    return selectSingleValue(ctx.getInstance(XCNFContentDataSource.class), sql, requiredType, args);
  }

  public static <T> T selectSingleValue(final DataSource dataSource, final String sql, final Class<T> requiredType, final Object... args) throws SQLException {
    try {
      // Spring's queryForObject fails when the query yields zero rows or more than one row. That
      // failure carries no SQLException cause, so translateToSQLException wraps it in a new
      // SQLException.
      return selectSingleValueUnchecked(dataSource, sql, requiredType, args);
    } catch (DataAccessException dae) {
      throw translateToSQLException(dae);
    }
  }

  public static <T> T selectSingleValueUnchecked(final DataSource dataSource, final String sql, final Class<T> requiredType, final Object... args) {
    return new JdbcTemplate(dataSource).queryForObject(sql, requiredType, args);
  }

  public static Object[] selectMultipleValues(final ViewContext ctx, final String sql, final int columnCount, Object... args) throws SQLException {
    return selectMultipleValues(ctx.getInstance(XCNFContentDataSource.class), sql, columnCount, args);
  }

  public static Object[] selectMultipleValues(final DataSource dataSource, final String sql, final int columnCount, final Object... args) throws SQLException {
    try {
      // Reads only the first row and ignores any further rows. With no rows the result is null.
      // Columns are 1-based in JDBC, hence column + 1. A columnCount larger than the query's
      // column count makes getObject fail.
      return new JdbcTemplate(dataSource).query(sql, (ResultSet resultSet) -> {
        if (resultSet.next()) {
          final Object[] values = new Object[columnCount];
          for (int column = 0; column < columnCount; column++) {
            values[column] = resultSet.getObject(column + 1);
          }
          return values;
        } else {
          return null;
        }
      }, args);
    } catch (DataAccessException dae) {
      throw translateToSQLException(dae);
    }
  }

  public static <T> List<T> selectList(final ViewContext ctx, final ViewQuery query, final Class<T> elementType) throws SQLException {
    try {
      // The DataSource overload throws Spring's exception unchanged, so it is translated here.
      return selectList(ctx.getInstance(XCNFContentDataSource.class), query.getSQL(), elementType, query.getBindings().toArray());
    } catch (DataAccessException dae) {
      throw translateToSQLException(dae);
    }
  }

  public static <T> List<T> selectList(final ViewContext ctx, final String sql, Class<T> elementType, Object... args) throws SQLException {
    try {
      return selectList(ctx.getInstance(XCNFContentDataSource.class), sql, elementType, args);
    } catch (DataAccessException dae) {
      throw translateToSQLException(dae);
    }
  }

  /**
   * Spring maps each row with a single-column mapper, so the query must return exactly one column.
   */
  public static <T> List<T> selectList(final DataSource dataSource, final String sql, final Class<T> elementType, final Object... args) {
    return new JdbcTemplate(dataSource).queryForList(sql, elementType, args);
  }


  public static List<Object[]> selectModelAsList(final ViewContext ctx, final ViewQuery query, final int columnCount) throws SQLException {
    return selectModelAsList(ctx, query.getSQL(), columnCount, query.getBindings().toArray());
  }

  /**
   * Uses ctx.getDataSource() but, unlike executeCmd, does not begin a transaction.
   */
  public static List<Object[]> selectModelAsList(final ViewContext ctx, final String sql, final int columnCount, Object... args) throws SQLException {
    return selectModelAsList(ctx.getDataSource(), sql, columnCount, args);
  }

  public static List<Object[]> selectModelAsList(final DataSource dataSource, final String sql, final int columnCount, final Object... args) throws SQLException {
    try {
      return new JdbcTemplate(dataSource).query(sql, (ResultSet resultSet) -> {
        // Rows keep result-set order. An empty result gives an empty list rather than null, and
        // each tuple holds columnCount values, some of which may be null.
        final ImmutableList.Builder<Object[]> tupleBuilder = new ImmutableList.Builder<>();
        while (resultSet.next()) {
          final Object[] tuple = new Object[columnCount];
          for (int column = 0; column < columnCount; column++) {
            tuple[column] = resultSet.getObject(column + 1);
          }
          tupleBuilder.add(tuple);
        }
        return tupleBuilder.build(); // not nullable
      }, args);
    } catch (DataAccessException dae) {
      throw translateToSQLException(dae);
    }
  }

  /**
   * When Spring wrapped a driver SQLException, that original is returned so its SQLState and
   * vendor code survive. Otherwise, as with an empty-result failure, the Spring exception becomes
   * the cause of a new SQLException.
   */
  static SQLException translateToSQLException(final DataAccessException dataAccessException) {
    return dataAccessException.getCause() instanceof SQLException sqlException ? sqlException : new SQLException(dataAccessException);
  }

}
