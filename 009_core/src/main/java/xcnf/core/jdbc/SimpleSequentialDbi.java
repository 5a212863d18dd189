/*
 * Runs a view query once on a scrollable, read-only result set and keeps the connection, statement
 * and result set open, so that rows can be loaded into a view model in batches of the retrieval
 * size. When no retrieval size has been set (size is -1), both query execution and loading are
 * handed to the superclass. executeQuery must run before loadViewModel, because loading reads from
 * the cursor it opens. closeQuietly or reset releases the shared JDBC resources and clears
 * hasMore.
 */
package xcnf.core.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.util.Loggers;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.ViewQuery;

/**
 * Dbi-Implementierung, die eine Teilausführung unterstuetzt
 * und per {@link SequentialDbi} weitere Daten nachladen kann.
 *
 *
 */
public final class SimpleSequentialDbi extends SimpleDbi implements SequentialDbi {

  private final transient Logger logger = LoggerFactory.getLogger(getClass());

  private Connection conn;

  @Deprecated(forRemoval = true)
  private Statement statement;

  private ResultSet resultSet;

  /**
   * A value of -1 means no retrieval size has been set, and executeQuery and loadViewModel then
   * take the superclass path.
   */
  private int size = -1;

  /**
   * Set to true after a successful executeQuery, and cleared by closeQuietly when the rows run out
   * or a failure occurs.
   */
  private boolean hasMore;

  public SimpleSequentialDbi(boolean uninterruptible) {
    super(uninterruptible);
  }

  @Override
  protected void setFetchSize(ResultSet rs, int oldSize) {
    //Fetch-Size bleibt unveraendert
  }

  @Override
  public void setRetrievalSize(int size) {
    this.size = size;
  }

  @Override
  public boolean hasMore() {
    return hasMore;
  }

  @Override
  public void executeQuery(final ViewModel m_viewModel) throws SQLException {
    if (size == -1) {
      super.executeQuery(m_viewModel);
      return;
    }
    if (isQueryEmpty()) {
      return;
    }
    try {
      final ViewQuery query = decorateQuery(m_viewModel.getViewDesc(), buildQuery(m_viewModel, true, false));
      final String sql = query.getSQL();
      final List<Object> bindings = query.getBindings();
      // Releases the resources of any previous query before a new connection is opened, so an
      // earlier cursor is not left open.
      closeQuietly();
      conn = m_viewModel.getViewContext().getDataSource().getConnection();
      // Without bindings a plain statement is enough; otherwise the values are bound by position,
      // starting at 1 as JDBC requires.
      if (bindings.isEmpty()) {
        statement = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        resultSet = statement.executeQuery(sql);
      } else {
        statement = conn.prepareStatement(query.getSQL(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        Object[] args = bindings.toArray();
        for (int i = 0; i < args.length; i++) {
          ((PreparedStatement) statement).setObject(i + 1, args[i]);
        }
        resultSet = ((PreparedStatement) statement).executeQuery();
      }
      lastQuery = query;
    } catch (SQLException sqle) {
      closeQuietly();
      throw sqle;
    }
    hasMore = true;
  }

  @Override
  public ViewModel loadViewModel(ViewModel viewModel) {
    if (size == -1) {
      return super.loadViewModel(viewModel);
    }
    viewModel.setDbi(this);
    // resultSet is null after executeQuery returned early for an empty query, or after an earlier
    // batch used up the rows, so the model is returned without new rows.
    if (resultSet == null) {
      return viewModel;
    }
    try {
      loadValues(viewModel);
    } catch (final SQLException exc) {
      closeQuietly();
      throw new IllegalStateException("can't load the rows of view " + viewModel.getName(), exc);
    }
    return viewModel;
  }

  private void loadValues(final ViewModel viewModel) throws SQLException {
    // For example, with size 50 and 20 rows left, the model is set up for 50 rows and rows 0-19
    // are filled. At row 20 next() fails, so the model is resized to 20 and the resources are
    // closed, which clears hasMore.
    viewModel.init(size);
    final AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();
    for (int row = 0; row < size; row++) {
      if (resultSet.next()) {
        for (int k = 0; k < cds.length; k++) {
          // JDBC columns are 1-based, so column descriptor k reads result column k+1.
          viewModel.loadValue(resultSet.getObject(k + 1), row, k);
        }
      } else {
        viewModel.resize(row);
        closeQuietly();
        if (size == -1) {
          size = row;
        }
        break;
      }
    }
  }

  /**
   * Closes the result set, the statement and the connection in that order, logging and ignoring
   * each failure so the later ones still close. It then nulls all three fields, so repeated calls
   * have nothing further to close.
   */
  public void closeQuietly() {
    try {
      if (resultSet != null) {
        resultSet.close();
      }
    } catch (SQLException exc) {
      Loggers.logIgnoredThrowable(logger, exc);
    }
    try {
      if (statement != null) {
        statement.close();
      }
    } catch (SQLException exc) {
      Loggers.logIgnoredThrowable(logger, exc);
    }
    try {
      if (conn != null) {
        conn.close();
      }
    } catch (SQLException exc) {
      Loggers.logIgnoredThrowable(logger, exc);
    }
    resultSet = null;
    statement = null;
    conn = null;
    hasMore = false;
  }

  // idempotente Methode, mit der die Instanz zurückgesetzt werden kann
  @Override
  public final void reset() {
    // Closes the statement itself, then lets closeQuietly handle the rest, and finally resets the
    // superclass state.
    try {
      if (statement != null) {
        statement.close();
      }
    } catch (SQLException exc) {
      Loggers.logIgnoredThrowable(logger, exc);
    }
    statement = null;
    closeQuietly();
    super.reset();
  }

  public static String getRowNumConstraint(ViewModel model) {
    // Passes the view description and the estimated maximum row number to the inherited overload.
    return getRowNumConstraint(model.getViewDesc(), estimateMaxRowNum(model));
  }
  
}//SimpleSequentialDbi
