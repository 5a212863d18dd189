/*
 * Builds, runs and buffers SELECT queries for a view model, and writes the model's row changes
 * back as DELETE, INSERT and UPDATE statements. A query is assembled from the base query, the
 * where modifier, the user condition, a row limit and an ordering, then run through Spring's
 * JdbcTemplate. Off the Swing event dispatch thread it runs directly; on it, a SwingWorker runs it
 * and can ask the user at intervals, show a progress dialog or be cancelled. The rows stay in
 * myRowList until loadViewModel hands them to the model. store records the written rows in
 * myUpdated for confirm, and these fields are shared across calls without synchronization.
 */
package xcnf.core.jdbc;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.awt.Dialog;
import java.awt.Window;
import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.JDBCType;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFContentDataSource;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.context.XCNFDataSources;
import xcnf.core.keylist.AgentType;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.dialog.JDialogUtilities;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.dialog.JOptionPanes;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.AccessDesc;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.WhereModifier;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescClob;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.ActionExecutor;
import xcnf.core.view.query.Annotation;
import xcnf.core.view.query.Annotations;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.ForwardingViewQuery;
import xcnf.core.view.query.QueryPart;
import xcnf.core.view.query.SimpleViewQuery;
import xcnf.core.view.query.ViewQueries;
import xcnf.core.view.query.ViewQuery;

/**
 * Abstract <code>Dbi</code> implementation that serves as the base class for
 * trivial, non database specific Dbi implementations.
 */
abstract class SimpleDbi implements Dbi {

	private static final Logger logger = LoggerFactory
			.getLogger(SimpleDbi.class);

	private static final String INSERT_INTO = "INSERT INTO ";
	/**
	 * Statement builders are cut back to this length with setLength before each table, so the
	 * keyword is written once and each loop pass only appends the table-specific part.
	 */
	private static final int INSERT_INTO_OFFSET = INSERT_INTO.length();
	/**
	 * Begins with the parenthesis that closes the column list, so appending the whole values
	 * builder to the column builder gives "(a,b) VALUES (x,y".
	 */
	private static final String VALUES = ") VALUES (";
	private static final int VALUES_OFFSET = VALUES.length();
	private static final String UPDATE = "UPDATE ";
	private static final int UPDATE_OFFSET = UPDATE.length();
	private static final String DELETE_FROM = "DELETE FROM ";
	private static final int DELETE_FROM_OFFSET = DELETE_FROM.length();
	/**
	 * Both connectors carry surrounding spaces so they can follow a line feed or a condition
	 * directly.
	 */
	private static final String WHERE = " WHERE ";
	private static final String AND = " AND ";
	private static final String ORDER_BY = " ORDER BY ";
	// memory estimation for ResultSetCapacity
	private static final int OBJREF_SIZE = 4;
	/**
	 * Per-column byte estimates used only by estimateRowCapacity.
	 */
	private static final int LONG_FIELD_SIZE = 8;
	private static final int INT_FIELD_SIZE = 4;
	private static final int DOUBLE_FIELD_SIZE = 8;

	/**
	 * Sizes the template cache for the three statement strings looked up per view: insert, update
	 * and delete.
	 */
	private static final int STATEMENT_SCOPE_COUNT = 3;
	/**
	 * Maps a view's semicolon-separated custom statement string to parsed templates, so each
	 * distinct string is split once per instance. A null statement string is looked up as "" and
	 * yields an empty list, which callers read as "use the generated default SQL".
	 */
	private final LoadingCache<String, List<SqlTemplate>> statementToTemplateCache = CacheBuilder
			.newBuilder().initialCapacity(STATEMENT_SCOPE_COUNT)
			.concurrencyLevel(1).build(new SqlTemplateCacheLoader());

	/**
	 * When true, extractRow skips its interrupt check and no progress dialog is shown, so loading
	 * cannot be stopped from the dialog.
	 */
	private final boolean uninterruptible;
	/**
	 * Empty until a query outcome is known; set by the result extractors, by the user's NO answer,
	 * or to CANCELLED when the worker is cancelled.
	 */
	private Optional<State> state = Optional.empty();
	/**
	 * Row limit computed by buildQuery; the cancellable path compares the fetched count with it to
	 * report CONSTRAINED.
	 */
	private int maxRowNum;
	private Optional<ViewQuery> myQuery = Optional.empty();
	/**
	 * True when the base SQL already has a WHERE clause, so any further condition must be joined
	 * with AND instead.
	 */
	private boolean myContainsWhere;
	/**
	 * Never null: setWhereUsr replaces null with the empty Condition, and buildQuery compares with
	 * Condition.of() to detect "no user filter".
	 */
	private Condition myWhereUsr = Condition.of();
	private WhereModifier myWhereModifier;
	private String myOrderBy;
	private String myOrderByUsr;
	/**
	 * Rows from the last successful query, kept until loadViewModel passes them to the model and
	 * then clears them in its finally block.
	 */
	private List<Object[]> myRowList = new ArrayList<>();
	/**
	 * myOwner and myAgent are read by getAuthorized from the access-control query; both are -1
	 * when that query returns no row.
	 */
	private int myOwner;
	private int myAgent;
	/**
	 * Current user's key for the view's key type, set from AgentType.getKey before each access
	 * comparison.
	 */
	private int myKey;
	/**
	 * Row indices written by store and their count in myCurrent; confirm consumes them and then
	 * resets both.
	 */
	private int[] myUpdated;
	private int myCurrent;
	protected ViewQuery lastQuery;
	/**
	 * Appended right after each table name in generated DML; empty by default, so nothing is added
	 * unless setLink is called.
	 */
	private String myLink = "";
	/**
	 * Indices of columns with an updateType or updateParams, built once on the first update and
	 * reused for the instance.
	 */
	private int[] myUpdater;
	private DbiModifier myModifier;
	/**
	 * The modifier is notified only after the statement or table at this index; setModifier resets
	 * it to 0.
	 */
	private int myModIndex;

	SimpleDbi(boolean uninterruptible) {
		this.uninterruptible = uninterruptible;
	}

	@Override
	public final void setQuery(ViewQuery query, boolean containsWhere) {
		// A null query makes isQueryEmpty true, and refreshRow and both public executeQuery
		// methods then do nothing.
		myQuery = Optional.ofNullable(query);
		myContainsWhere = containsWhere;
	}

	final boolean isQueryEmpty() {
		return myQuery.isEmpty();
	}

	@Override
	public final void setWhereUsr(Condition where) {
		// Null is turned into the empty condition so the equals checks in both buildQuery methods
		// never meet null.
		myWhereUsr = Objects.requireNonNullElseGet(where, Condition::of);
	}

	@Override
	public Condition getWhereUsr() {
		return myWhereUsr;
	}

	@Override
	public final void setWhereModifier(WhereModifier modifier) {
		myWhereModifier = modifier;
	}

	@Override
	public final void setOrderBy(String orderBy) {
		myOrderBy = orderBy;
	}

	@Override
	public final void setOrderByUsr(String orderBy) {
		myOrderByUsr = orderBy;
	}

	protected abstract void setFetchSize(ResultSet resultSet, int rowCount)
			throws SQLException;

	@Override
	public final Object[] refreshRow(ViewModel viewModel, String whereTerm)
			throws SQLException {
		// With no query set, the empty array signals "no row", the same result as a query that
		// finds nothing.
		if (isQueryEmpty()) {
			return new Object[0];
		}
		try {
			return doRefreshRow(viewModel, whereTerm);
		} catch (DataAccessException failure) {
			throw SqlExecutor.translateToSQLException(failure);
		}
	}

	private Object[] doRefreshRow(final ViewModel viewModel, String whereTerm)
			throws DataAccessException {
		// A null whereTerm reruns the base SQL unchanged; otherwise the term is added with AND or
		// WHERE depending on myContainsWhere.
		String query = whereTerm == null //
				? myQuery.get().getSQL() //
				: buildQueryStringWithWhereTerm(whereTerm);
		// Property placeholders are expanded against the view context before the SQL reaches the
		// driver.
		String sql = ViewContexts.expandProperty(viewModel.getViewContext(),
				query);
		return new JdbcTemplate(viewModel.getViewContext()
				.getInstance(XCNFContentDataSource.class)).query(sql,
				(ResultSet resultSet) -> {
					// Exactly one row is expected: no row gives an empty array, and a second row
					// throws IncorrectResultSizeDataAccessException (expected size 1), which
					// refreshRow turns into an SQLException.
					if (resultSet.next()) {
						AbstractColumnDesc[] cds = viewModel
								.getAllColumnDescs();
						Object[] result = new Object[cds.length];
						// Columns are read 1-based (k = 0 reads column 1), and reading stops at
						// the first added column, leaving its slot and all later slots null.
						for (int k = 0; k < cds.length
								&& !cds[k].isAdded(); k++) {
							result[k] = cds[k].getResultSetValue(resultSet,
									k + 1);
						}
						if (resultSet.next()) {
							throw new IncorrectResultSizeDataAccessException(sql,
									1);
						}
						return result;
					}
					return new Object[0];
				}, myQuery.get().getBindings().toArray());
	}

	private String buildQueryStringWithWhereTerm(String whereTerm) {
		// The line feed ends any trailing "--" comment in the base SQL, e.g. "SELECT * FROM t --
		// x" becomes "SELECT * FROM t -- x\n WHERE id=1" and the term is not commented out.
		return escapeFromPossibleSqlLineComment(new StringBuilder(
				myQuery.get().getSQL()))//
						.append(myContainsWhere ? AND : WHERE)//
						.append(whereTerm)//
						.toString();
	}

	@Override
	public void executeQuery(ViewModel viewModel) throws SQLException {
		if (isQueryEmpty()) {
			return;
		}
		// This path always asks for both ORDER BY and the row limit, so maxRowNum is refreshed
		// before every run.
		executeQuery(viewModel, //
				buildQuery(viewModel, true, true), //
				viewModel.getAllColumnDescs());
	}

	@Override
	public final void executeQuery(ViewModel viewModel, String originalQuery,
			String unboundOptional, String unboundOrderBy) throws SQLException {
		if (isQueryEmpty()) {
			return;
		}
		// term is the tail by which the current query SQL extends originalQuery. For example, an
		// original "SELECT a FROM t" (15 characters) and a current "SELECT a FROM t WHERE a=1"
		// give " WHERE a=1". Only the lengths are compared, not the shared prefix.
		String term = null;
		if (originalQuery != null) {
			int originalQueryLength = originalQuery.length();
			if (myQuery.get().getSQL().length() > originalQueryLength) {
				term = myQuery.get().getSQL().substring(originalQueryLength);
			}
		}
		ViewQuery query = buildQuery(viewModel.getViewContext(), unboundOptional, unboundOrderBy, term);
		executeQuery(viewModel, query, viewModel.getAllColumnDescs());
	}

	private void executeQuery(ViewModel viewModel, ViewQuery query,
			AbstractColumnDesc[] cds) throws SQLException {
		// myRowList and lastQuery change only after dispatch returns; an exception leaves the
		// previous rows and query in place.
		myRowList = dispatchExecuteQuery(viewModel, query, cds);
		lastQuery = query;
	}

	private List<Object[]> dispatchExecuteQuery(ViewModel viewModel,
			ViewQuery query, AbstractColumnDesc[] cds) throws SQLException {
		ViewQuery decoratedQuery = decorateQuery(viewModel.getViewDesc(),
				query);
		// Off the event dispatch thread the query blocks the caller; on it, the worker-based
		// variant runs so the user can be asked, or can cancel, while rows arrive.
		return !SwingUtilities.isEventDispatchThread() //
				? doExecuteQuery(viewModel, decoratedQuery, cds)
				: doExecuteQueryCancellable(viewModel, decoratedQuery, cds);
	}

	/*
	 * non cancellable
	 */
	private List<Object[]> doExecuteQuery(ViewModel viewModel,
			ViewQuery query, AbstractColumnDesc[] cds) throws SQLException {
		// The before and after actions bracket the query, and the after action also runs when the
		// query fails.
		ActionExecutor actionExecutor = ActionExecutor.of(viewModel);
		actionExecutor.executeBeforeAction();
		try {
			return new JdbcTemplate(viewModel.getViewContext()
					.getInstance(XCNFContentDataSource.class)).query(
							query.getSQL(), (ResultSet resultSet) -> {
								List<Object[]> extractedRows = bufferData(
										resultSet, cds);
								// COMPLETE is set only when extraction finishes; on failure state
								// keeps whatever an earlier query left.
								state = Optional.of(State.COMPLETE);
								return extractedRows;
							}, query.getBindings().toArray());
		} catch (DataAccessException failure) {
			throw SqlExecutor.translateToSQLException(failure);
		} finally {
			actionExecutor.executeAfterAction();
		}
	}

	/*
	 * cancellable on EDT
	 */
	@SuppressWarnings("serial")
	private List<Object[]> doExecuteQueryCancellable(ViewModel viewModel,
			final ViewQuery query, final AbstractColumnDesc[] cds)
			throws SQLException {
		logger.trace("execute query cancellable...");
		final Object lockEDT = new Object();
		AtomicReference<JDialog> optionalProgressDialog = new AtomicReference<>();
		// Fields of the worker are shared between its background thread and the event dispatch
		// thread; extractedRows is worker-owned so the prompt can report the current count.
		SwingWorker<List<Object[]>, Void> worker = new SwingWorker<>() {
			final List<Object[]> extractedRows = new ArrayList<>();
			final ViewDesc viewDesc = viewModel.getViewDesc();
			// Prompting happens only when a positive select interval differs from the select
			// maximum and the view asks for warnings; YES_ALL clears it later.
			boolean shallAsk = viewDesc.getSelectInterval() > 0
					&& viewDesc.getSelectInterval() != viewDesc.getSelectMax()
					&& viewDesc.isMustWarn();
			// Set when the user answers NO; it stops reading and keeps the INCOMPLETE state that
			// answer assigned.
			boolean skipSubsequent;
			// promptUser lets the background thread wait until the event dispatch thread has shown
			// and answered the question.
			final ReentrantLock lockWorker = new ReentrantLock();
			final java.util.concurrent.locks.Condition promptUser = lockWorker.newCondition();
			int extractedRowsCount;

			@Override
			protected List<Object[]> doInBackground() throws SQLException,
					InterruptedException {
				ActionExecutor actionExecutor = ActionExecutor
						.of(viewModel);
				actionExecutor.executeBeforeAction();
				try {
					return doExecuteQuery();
				} finally {
					actionExecutor.executeAfterAction();
				}
			}

			private List<Object[]> doExecuteQuery() throws SQLException,
					InterruptedException {
				try {
					logger.trace("do execute query...");
					Global.fireTaskStarted(this);
					return new JdbcTemplate(viewModel.getViewContext()
							.getInstance(XCNFContentDataSource.class)).query(
									query.getSQL(), (ResultSet resultSet) -> {
										while (resultSet.next()) {
											extractedRows.add(extractRow(
													resultSet, cds));
											int rowCount = extractedRows.size();
											// The subclass may adapt the driver fetch size as the
											// row count grows.
											setFetchSize(resultSet, rowCount);
											// The prompt fires at every positive multiple of the
											// interval: with an interval of 500 the user is asked
											// at 500, 1000, 1500 and so on, until YES_ALL switches
											// prompting off.
											if (shallAsk && //
													rowCount >= viewDesc
															.getSelectInterval()
													&& //
													rowCount % viewDesc
															.getSelectInterval() == 0) {
												promptUserOnEDT();
											}
											// After NO, reading stops at the current row and the
											// rows already collected are returned.
											if (skipSubsequent) {
												break;
											}
										}
										extractedRowsCount = extractedRows
												.size();
										// keep INCOMPLETE if the user stopped loading
										if (!skipSubsequent) {
											// The outcome is judged by equality: for example, a
											// select max of 1000 with exactly 1000 rows gives
											// LIMITED; a count equal to maxRowNum gives
											// CONSTRAINED; any other count gives COMPLETE.
											state = Optional.of(extractedRowsCount == viewDesc
													.getSelectMax() //
															? Dbi.State.LIMITED
															: extractedRowsCount == maxRowNum //
																	? Dbi.State.CONSTRAINED //
																	: Dbi.State.COMPLETE);
										}
										return extractedRows;
									}, query.getBindings().toArray());
				} catch (DataAccessException failure) {
					throw SqlExecutor.translateToSQLException(failure);
				} finally {
					// Waking the event dispatch thread here ends its initial timed wait as soon as
					// the query finishes, so a fast query needs no progress dialog.
					unlockEDT();
					SwingWorkers.waitForDialogFocus(
							optionalProgressDialog);
					logger.trace("done with execute query.");
				}
			}

			// An interrupt during the wait keeps the thread's interrupt flag set and surfaces as
			// an SQLException that aborts the extractor.
			private void promptUserOnEDT() throws SQLException {
				try {
					publishSynchronized();
				} catch (InterruptedException interrupted) {
					Thread.currentThread().interrupt();
					throw new SQLException(interrupted);
				}
			}

			private void publishSynchronized() throws InterruptedException {
				// The lock is taken before publish, so process cannot signal before await starts;
				// await then releases the lock while waiting. unlockEDT runs first so an event
				// dispatch thread still in its initial wait is free to run process.
				lockWorker.lock();
				try {
					unlockEDT();
					publish((Void) null);
					promptUser.await();
				} finally {
					lockWorker.unlock();
				}
			}

			private void unlockEDT() {
				synchronized (lockEDT) {
					lockEDT.notifyAll();
				}
			}

			@Override
			protected void process(List<Void> chunks) {
				// Runs on the event dispatch thread. signalAll runs even when the worker was
				// cancelled, so the background thread is never left waiting.
				lockWorker.lock();
				try {
					if (!isCancelled()) {
						processSynchronized();
					}
					promptUser.signalAll();
				} finally {
					lockWorker.unlock();
				}
			}

			private void processSynchronized() {
				// YES_ALL stops further questions, NO marks the load INCOMPLETE and stops reading,
				// CANCEL cancels the worker with interruption, and any other answer continues
				// until the next interval.
				JOptionPanes.Option choice = JOptionPanes.ask(Global.getMainFrame(),
						"Ihre Abfrage lieferte bereits " + extractedRows.size()
								+ " Ergebnis-Datens\u00e4tze.\n"
								+ "Soll mit dem Laden fortgefahren werden?",
						"Hinweis");
				switch (choice) {
				case YES_ALL:
					shallAsk = false;
					break;
				case NO:
					state = Optional.of(Dbi.State.INCOMPLETE);
					skipSubsequent = true;
					break;
				case CANCEL:
					cancel(true);
				default:
				}
			}

			@Override
			protected void done() {
				logger.trace("on done...");
				try {
					if (viewDesc.isMustWarn() && !state.isEmpty() //
							&& (state.get() == Dbi.State.LIMITED //
									|| state.get() == Dbi.State.CONSTRAINED)) {
						JOptionPane.showMessageDialog(Global.getMainFrame(),
								"<html>Die maximale Anzahl von "
										+ extractedRowsCount
										+ " wurde erreicht.<br>"
										+ "Wahrscheinlich wurden"
										+ " nicht alle vorgehaltenen Daten"
										+ " geladen!", "Warnung",
								JOptionPane.WARNING_MESSAGE);
					}
				} finally {
					Global.fireTaskFinished(this);
					JDialog progressDialog = optionalProgressDialog.get();
					if (progressDialog != null) {
						progressDialog.setVisible(false);
						progressDialog.dispose();
					}
					logger.trace("done with done.");
				}
			}
		};
		// The event dispatch thread waits up to 500 ms, or until unlockEDT wakes it earlier,
		// before deciding whether a progress dialog is needed.
		worker.execute();
		synchronized (lockEDT) {
			try {
				lockEDT.wait(500);
			} catch (InterruptedException ignored) {
				Loggers.logIgnoredThrowable(logger, ignored);
			}
		}
		// A dialog is created only for interruptible instances whose worker is still running; its
		// owner falls back to the main frame when the model has no window.
		if (!worker.isDone() && !uninterruptible) {
			Window owner = Objects.requireNonNullElseGet(
					ViewModels.findWindow(viewModel), Global::getMainFrame);
			String title = String.format(//
					"Lade Daten f\u00fcr %s ...",
					ViewModels.getViewTitle(viewModel));
			// Document-modal dialog bound to the worker; the last argument reports whether the
			// data source supports interrupting transactions.
			optionalProgressDialog.set(JDialogs.newProgressDialog(worker,
					owner, title, Dialog.ModalityType.DOCUMENT_MODAL, true,
					XCNFDataSources.isInterruptingTransactionsSupported(
							viewModel.getViewContext().getDataSource())));
			// Checked again because the worker may have finished while the dialog was being built;
			// only a still-running load gets it centered and faded in.
			if (!worker.isDone()) {
				JDialog progressDialog = optionalProgressDialog.get();
				Utilities.centerDialogToReference(progressDialog,
						Global.getMainFrame());
				JDialogUtilities.fadeIn(progressDialog, 0);
			}
		}
		try {
			return worker.get();
		} catch (InterruptedException | CancellationException failure) {
			logger.debug("Encountered interrupted or cancellation Exception.",
					failure);
			Thread.currentThread().interrupt();
			state = Optional.of(State.CANCELLED);
			return new ArrayList<>();
		} catch (ExecutionException failure) {
			throw new SQLException("Background data retrieval failed.",
					failure);
		} finally {
			logger.trace("got result.");
		}
	}

	@Override
	public final ViewQuery buildQuery(ViewModel viewModel, boolean orderBy,
			boolean limitRowNum) {
		// Clauses are added in a fixed order: base SQL, where modifier, user condition, ROWNUM
		// limit (not PostgreSQL), ORDER BY, then FETCH FIRST (PostgreSQL). Each later condition
		// uses AND once a WHERE exists.
		boolean addAnd = myContainsWhere;
		StringBuilder sql = new StringBuilder(
				myQuery.map(QueryPart::getSQL).orElse(""));
		List<Object> bindings = myQuery.map(QueryPart::getBindings).orElseGet(
				Collections::emptyList);
		if (myWhereModifier != null) {
			// The modifier edits the SQL in place and returns whether the next condition must be
			// joined with AND.
			addAnd = myWhereModifier.modifyWhere(sql, addAnd);
		}
		List<Annotation> annotations = viewModel.getViewDesc().getAnnotations();
		// The user condition is skipped when it is empty or when the view carries the
		// NO_ADDITIONAL_WHERE_CONDITIONS annotation.
		if (!Condition.of().equals(myWhereUsr)
				&& !Annotations.isAnnotated(Annotation.Type.NO_ADDITIONAL_WHERE_CONDITIONS,
						annotations)) {
			escapeFromPossibleSqlLineComment(sql).append(addAnd ? AND : WHERE);
			sql.append(myWhereUsr.getSQL());
			// Bindings follow the placeholder order in the SQL: base query bindings first, then
			// the user condition's.
			bindings = bindings.isEmpty() //
					? myWhereUsr.getBindings()
					: Stream.concat(bindings.stream(),
							myWhereUsr.getBindings().stream()).toList();
			addAnd = true;
		}

		boolean postgresql = viewModel.getViewContext().getDataSource()
				.getDatabaseProduct() == XCNFDataSource.DatabaseProduct.POSTGRESQL;
		// ROWNUM is a WHERE condition and must come before ORDER BY. For example, base "SELECT *
		// FROM t" with select max 200 and maxRowNum 5000 gives "SELECT * FROM t\n WHERE
		// ROWNUM<=200\n ORDER BY name".
		if (limitRowNum && !postgresql) {
			maxRowNum = estimateMaxRowNum(viewModel);
			addRowNumLimit(sql, viewModel, annotations, addAnd);
		}
		if (orderBy) {
			addOrderBy(sql);
		}
		// On PostgreSQL the limit is a trailing clause after ORDER BY, e.g. "...\n ORDER BY
		// name\nFETCH FIRST 200 ROWS ONLY".
		if (limitRowNum && postgresql) {
			maxRowNum = estimateMaxRowNum(viewModel);
			addSqlStandardRowNumLimit(sql, viewModel, annotations);
		}
		return ViewQueries.resolveQueryParameters(//
				viewModel, //
				sql.toString(), bindings.toArray());
	}

	private void addSqlStandardRowNumLimit(StringBuilder sql,
			ViewModel viewModel, List<Annotation> annotations) {
		if (!Annotations.isAnnotated(Annotation.Type.NO_ROWNUM_LIMIT, annotations)) {
			escapeFromPossibleSqlLineComment(sql)
					.append(getFetchFirstConstraint(viewModel.getViewDesc(),
							maxRowNum));
		}
	}

	private void addRowNumLimit(StringBuilder sql, ViewModel viewModel,
			List<Annotation> annotations, boolean addAnd) {
		if (!Annotations.isAnnotated(Annotation.Type.NO_ROWNUM_LIMIT, annotations)) {
			escapeFromPossibleSqlLineComment(sql).append(addAnd ? AND : WHERE);
			sql.append(getRowNumConstraint(viewModel.getViewDesc(), maxRowNum));
		}
	}

	private void addOrderBy(StringBuilder sql) {
		// A user ordering replaces the view's default ordering; with neither set, no ORDER BY is
		// added.
		if (myOrderByUsr != null) {
			escapeFromPossibleSqlLineComment(sql).append(ORDER_BY) //
					.append(myOrderByUsr);
		} else if (myOrderBy != null) {
			escapeFromPossibleSqlLineComment(sql).append(ORDER_BY) //
					.append(myOrderBy);
		}
	}

	/**
	 * Half of the estimated in-memory row capacity serves as the row limit.
	 */
	static int estimateMaxRowNum(ViewModel viewModel) {
		int estimatedRowCapacity = estimateRowCapacity(viewModel);
		// basis for min query result set size
		return estimatedRowCapacity / 2;
	}

	static String getRowNumConstraint(ViewDesc viewDesc, int maxRowNum) {
		return "ROWNUM<=" + getLimit(viewDesc, maxRowNum);
	}

	static String getFetchFirstConstraint(ViewDesc viewDesc, int maxRowNum) {
		return "FETCH FIRST " + getLimit(viewDesc, maxRowNum) + " ROWS ONLY";
	}

	/**
	 * A select max of -1 means no configured maximum, so the memory-based limit applies; otherwise
	 * the smaller of the two wins, e.g. min(200, 5000) = 200.
	 */
	private static final int getLimit(ViewDesc viewDesc, int maxRowNum) {
		return viewDesc.getSelectMax() == -1 //
				? maxRowNum
				: Math.min(viewDesc.getSelectMax(), maxRowNum);
	}

	private ViewQuery buildQuery(ViewContext ctx, String unboundOptional, String unboundOrderBy,
			String term) {
		// Rebuilds a query from caller-supplied unbound parts; the only bindings are those of the
		// user condition, which is added only when unboundOptional is given.
		boolean addAnd = myContainsWhere;
		StringBuilder query = new StringBuilder();
		List<Object> bindings = new ArrayList<>();
		if (unboundOptional != null) {
			query.append(unboundOptional);
			if (!Condition.of().equals(myWhereUsr)) {
				escapeFromPossibleSqlLineComment(query)//
						.append(addAnd ? AND : WHERE)//
						.append(myWhereUsr.getSQL());
				bindings.addAll(myWhereUsr.getBindings());
				addAnd = true;
			}
		}
		// The extra term is kept only when a WHERE context exists, i.e. the base SQL had a WHERE
		// or the user condition was just added; otherwise it is dropped.
		if (term != null && addAnd) {
			query.append(term);
		}
		query.append(unboundOrderBy);
		return new SimpleViewQuery(ViewContexts.expandProperty(ctx,
				query.toString()), bindings.toArray(Object[]::new));
	}

	@Override
	public final ViewQuery getLastQuery() {
		return lastQuery;
	}

	List<Object[]> bufferData(ResultSet resultSet,
			AbstractColumnDesc[] columnDescs) throws SQLException {
		// fetch size is set with the count before the current row is added, so the first row is
		// reported as 0.
		List<Object[]> extractedRows = new ArrayList<>(100);
		while (resultSet.next()) {
			int rowCount = extractedRows.size();
			setFetchSize(resultSet, rowCount);
			extractedRows.add(extractRow(resultSet, columnDescs));
		}
		return extractedRows;
	}

	private Object[] extractRow(ResultSet resultSet,
			AbstractColumnDesc[] columnDescs) throws SQLException {
		// Thread.interrupted clears the flag, so it is set again before throwing; this lets
		// cancel(true) stop reading between rows.
		if (!uninterruptible && Thread.interrupted()) {
			String msg = "cancelled";
			Thread.currentThread().interrupt();
			throw new SQLException(msg, new InterruptedException());
		}
		Object[] rowData = new Object[columnDescs.length];
		// Like doRefreshRow, values are read 1-based and reading stops at the first added column,
		// whose slot and all later slots stay null.
		for (int k = 0; k < rowData.length && !columnDescs[k].isAdded(); k++) {
			rowData[k] = columnDescs[k].getResultSetValue(resultSet, k + 1);
		}
		return rowData;
	}

	@Override
	public final Optional<State> getState() {
		return state;
	}

	@Override
	public ViewModel loadViewModel(ViewModel viewModel) {
		// With buffered rows the model is bound to this instance before receiving them; with none
		// it is only initialised, so it ends up empty.
		if (!myRowList.isEmpty()) {
			try {
				viewModel.setDbi(this);
				viewModel.init(0);
				viewModel.setRowList(myRowList);
			} finally {
				// release ResultSet data set after use
				myRowList.clear();
			}
		} else {
			viewModel.init(0);
		}
		return viewModel;
	}

	@Override
	public final void save(final ViewModel viewModel, boolean insert,
			boolean update, boolean delete, boolean commit) throws Exception {
		// Writes first and confirms second, so modification flags are cleared only after every
		// statement succeeded; the commit is skipped when the context has no data source.
		store(viewModel, insert, update, delete);
		confirm(viewModel);
		if (commit) {
			XCNFDataSource dataSource = viewModel.getViewContext()
					.getDataSource();
			if (dataSource != null) {
				dataSource.commit();
			}
		}
	}

	@Override
	public final void store(final ViewModel viewModel, boolean insert,
			boolean update, boolean delete) throws Exception {
		logger.debug("About to store...");
		try {
			// Rows below insertBase exist in the database, rows from insertBase up to insertIndex
			// are new. Invalid rows are skipped, deleted existing rows are deleted, deleted new
			// rows are only recorded, new rows are inserted, and existing rows are updated when
			// checkAndSaveRow reports a write.
			int rows = viewModel.getInsertIndex();
			boolean[] deleted = viewModel.getDeleted();
			boolean[] invalid = viewModel.getInvalid();
			int insertBase = viewModel.getInsertBase();
			myUpdated = new int[rows];
			myCurrent = 0;
			for (int i = 0; i < rows; i++) {
				if (invalid[i]) {
					continue;
				}
				if (deleted[i]) { 
					// DELETE RowImpl
					if (delete) {
						if (i < insertBase) {
							// { 'D', 'A' } -> 'D'
							deleteRow(viewModel, i);
						} // else { 'D' } -> ignored
						myUpdated[myCurrent++] = i;
					}
				} else if (i >= insertBase) {
					// INSERT RowImpl
					if (insert) {
						insertRow(viewModel, i);
						myUpdated[myCurrent++] = i;
					}
				} else if (update) { 
					// UPDATE
					if (checkAndSaveRow(viewModel, i)) {
						myUpdated[myCurrent++] = i;
					}
				}
			}
		} catch (DbiException exc) {
			// On a DbiException the transaction is rolled back and the recorded indices are
			// discarded, so a following confirm changes no flags.
			viewModel.getViewContext().getDataSource()
					.rollback();
			myUpdated = null;
			myCurrent = 0;
			throw exc;
		}
	}

	@Override
	public final void setUpdated(int size, int[] updated) {
		myCurrent = size;
		// The array is cloned so later changes by the caller do not alter the indices confirm will
		// use.
		myUpdated = updated.clone();
	}

	@Override
	@Deprecated(since = "11.1")
	public final void confirm(ViewModel viewModel) {
		int rows = viewModel.getInsertIndex();
		boolean[] deleted = viewModel.getDeleted();
		boolean[] invalid = viewModel.getInvalid();
		boolean[][] modified = viewModel.getModified();
		int insertBase = viewModel.getInsertBase();
		AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();
		// A recorded deleted row becomes invalid and undeleted; any other recorded row has its
		// modification flags cleared.
		for (int i = 0; i < myCurrent; i++) {
			int index = myUpdated[i];
			if (deleted[index]) {
				// Row physically deleted from DB
				deleted[index] = false;
				invalid[index] = true;
			} else {
				// Modification properly saved to DB
				Arrays.fill(modified[index], 0, cds.length, false);
			}
		}
		// New rows lose their flags too, and moving insertBase to the row count makes them count
		// as existing rows for the next store.
		for (int i = insertBase; i < rows; i++) {
			Arrays.fill(modified[i], 0, cds.length, false);
		}
		viewModel.setInsertBase(rows);
		// resetModel flag
		myCurrent = 0;
		myUpdated = null;
	}

	@Override
	public void reset() {
		myRowList.clear();
		myCurrent = 0;
		myUpdated = null;
	}

	@Override
	public final void deleteRow(ViewModel viewModel, int rowIndex)
			throws DbiException {
		ViewDesc viewDesc = viewModel.getViewDesc();
		// Access is checked only when the view has access-control SQL and the user is not a super
		// user; custom delete templates then take priority over generated statements.
		if (viewDesc.getAcSql() != null && //
				!ViewContexts.isSuperUser(viewModel.getViewContext())) {
			checkDelete(viewModel, rowIndex);
		}
		List<SqlTemplate> templates = statementToTemplateCache
				.getUnchecked(Strings
						.nullToEmpty(viewDesc.getDeleteStatements()));
		if (!templates.isEmpty()) {
			customDeleteRow(viewModel, rowIndex, templates);
			return;
		}
		defaultDeleteRow(viewModel, rowIndex);
	}

	private void defaultDeleteRow(ViewModel viewModel, int rowIndex)
			throws DbiException {
		StringBuilder query = new StringBuilder(256);
		AccessDesc[] ads = viewModel.getAccessDescs();
		query.append(DELETE_FROM);
		// One DELETE is issued per access descriptor, from the last table to the first, e.g.
		// "DELETE FROM s.t\n WHERE id=5"; a table with no key columns gets the always-true
		// condition instead.
		for (int i = ads.length - 1; i >= 0; i--) {
			query.setLength(DELETE_FROM_OFFSET);
			String schema = ads[i].getDbSchema();
			if (schema != null) {
				query.append(schema).append('.');
			}
			String table = ads[i].getDbTable();
			query.append(table);
			query.append(myLink);
			escapeFromPossibleSqlLineComment(query)//
					.append(WHERE);
			getKeys(query, i, viewModel, rowIndex, false);
			String deleteString = query.toString();
			try {
				SqlExecutor.executeCmd(viewModel.getViewContext(),
						deleteString);
				if (myModifier != null && i == myModIndex) {
					myModifier.addAfterStore(Dbi.OperationType.DELETE, viewModel, rowIndex, null);
				}
			} catch (SQLException failure) {
				// A SQL failure carries the failed statement text; any other failure carries only
				// its message.
				throw new DbiException(6, deleteString, //
						failure, rowIndex, viewModel, false);
			} catch (Exception failure) {
				throw new DbiException(0,
						failure.getMessage(), failure, rowIndex);
			}
		}
	}

	private void customDeleteRow(ViewModel viewModel, int rowIndex,
			List<SqlTemplate> templates) throws DbiException {
		// Templates run in their configured order, each rendered with the row's values; the first
		// failure stops the rest.
		for (int i = 0; i < templates.size(); i++) {
			String sql = templates.get(i).getSQL(viewModel, rowIndex);
			try {
				SqlExecutor.executeCmd(viewModel.getViewContext(), sql);
				if (myModifier != null && i == myModIndex) {
					myModifier.addAfterStore(Dbi.OperationType.DELETE, viewModel, rowIndex, null);
				}
			} catch (SQLException failure) {
				throw new DbiException(6, sql, failure, rowIndex,
						viewModel, false);
			} catch (Exception failure) {
				throw new DbiException(0,
						failure.getMessage(), failure, rowIndex);
			}
		}
	}

	@Override
	public StringBuilder getKeys(StringBuilder appendable, int accessIndex,
			ViewModel viewModel, int rowIndex, boolean withTableSyn) {
		// With a null builder a new one is created and returned, so callers can use the result
		// either way.
		return appendKeys( //
				appendable == null ? new StringBuilder(128) : appendable, //
				accessIndex, viewModel, rowIndex, withTableSyn);
	}

	private static StringBuilder appendKeys(StringBuilder appendable,
			int accessIndex, ViewModel viewModel, int rowIndex,
			boolean withTableSyn) {
		AccessDesc[] accessDescs = viewModel.getAccessDescs();
		// Key columns of the chosen table are joined with AND; when there are no access
		// descriptors or the index is past the end, an always-true condition is appended instead.
		if (accessDescs != null && accessDescs.length > accessIndex) {
			AccessDesc accessDesc = accessDescs[accessIndex];
			int[] pkIndex = accessDesc.getPkIndex();
			for (int i = 0, size = pkIndex.length; i < size; i++) {
				if (i > 0) {
					appendable = appendable.append(AND);
				}
				int primaryKeyColumnIndex = pkIndex[i];
				appendKey(appendable, viewModel, rowIndex, //
						primaryKeyColumnIndex, withTableSyn);
			}
		} else { // always true condition
			appendable = SqlTools.appendAlwaysTrueCondition( //
					appendable);
		}
		return appendable;
	}

	private static void appendKey(StringBuilder appendable,
			ViewModel viewModel, int rowIndex, int columnIndex,
			boolean withTableSyn) {
		AbstractColumnDesc columnDesc = viewModel.getColumnDesc(columnIndex);
		if (withTableSyn) {
			appendable.append(columnDesc.tableSyn).append('.');
		}
		appendable.append(columnDesc.dbColumn);
		String val = viewModel.storeValue(rowIndex, columnIndex);
		// A null stored value gives "col is null", otherwise "col=" plus the literal from
		// storeValue, e.g. "id=42".
		appendable.append(val != null ? "=" : " is ").append(val);
	}

	@Override
	public final void insertRow(ViewModel viewModel, int rowIndex)
			throws Exception {
		XCNFDataSource dataSource = viewModel.getViewContext()
				.getDataSource();
		// A transaction is opened if none is active; the insert check runs after the insert, so
		// the access-control query can find the new row.
		if (!dataSource.hasTransaction()) {
			dataSource.beginTransaction();
		}
		doInsertRow(viewModel, rowIndex);
		checkInsert(viewModel, rowIndex);
	}

	private void doInsertRow(ViewModel viewModel, int rowIndex)
			throws DbiException {
		ViewDesc viewDesc = viewModel.getViewDesc();
		List<SqlTemplate> templates = statementToTemplateCache.getUnchecked(//
				Strings.nullToEmpty(viewDesc.getInsertStatements()));
		if (!templates.isEmpty()) {
			customInsertRow(viewModel, rowIndex, templates);
			return;
		}
		defaultInsertRow(viewModel, rowIndex);
	}

	private void defaultInsertRow(ViewModel viewModel, int rowIndex)
			throws DbiException {
		StringBuilder query = new StringBuilder(512);
		query.append(INSERT_INTO);
		StringBuilder values = new StringBuilder(256);
		values.append(VALUES);
		AccessDesc[] ads = viewModel.getAccessDescs();
		// With no writable tables the row is skipped with a warning and nothing is thrown.
		if (ads.length == 0) {
			logger.warn(
					"Can't insert rows of view {} since no writable tables exists.",
					viewModel.getViewDesc().getViewName());
			return;
		}
		AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();
		boolean hasClobs = false;
		// One INSERT per table: visible key columns first, then writable columns, e.g. "INSERT
		// INTO s.t (id,name) VALUES (5,'x')". CLOB columns get a placeholder literal and receive
		// their value afterwards from updateClobs.
		for (int i = 0, size = ads.length; i < size; i++) {
			query.setLength(INSERT_INTO_OFFSET);
			values.setLength(VALUES_OFFSET);
			if (ads[i].getDbSchema() != null) {
				query.append(ads[i].getDbSchema()).append('.');
			}
			String table = ads[i].getDbTable();
			query.append(table);
			query.append(myLink).append(" (");
			int[] index = ads[i].getIndex();
			int[] pkIndex = ads[i].getPkIndex();
			boolean first = true;

			for (int k = 0, columns = pkIndex.length; k < columns; k++) {
				AbstractColumnDesc columnDesc = cds[pkIndex[k]];
				if (!columnDesc.isHiddenKey()) {
					// A non-writable key column is only logged; it is still included in the
					// insert.
					if (columnDesc.writeable == 0) {
						logger.atError().setMessage("non writable key column "
								+ "'{}' used for insert encountered!")
								.addArgument(columnDesc).log();
					}
					if (first) {
						first = false;
					} else {
						query.append(',');
						values.append(',');
					}
					query.append(columnDesc.dbColumn);
					values.append(viewModel.storeValue(rowIndex,
							pkIndex[k]));
				}
			}
			for (int k = 0, columns = index.length; k < columns; k++) {
				AbstractColumnDesc columnDesc = cds[index[k]];
				if (columnDesc instanceof ColumnDescClob) {
					hasClobs = true;
					// Clob has to be set in second run
				}
				if (columnDesc.writeable == 0) {
					continue;
				}
				if (first) {
					first = false;
				} else {
					query.append(',');
					values.append(',');
				}
				query.append(columnDesc.dbColumn);
				if (columnDesc instanceof ColumnDescClob) {
					values.append("'<CLOB>'");
				} else {
					values.append(viewModel.storeValue(rowIndex,
							index[k]));
				}
			}
			query.append(values).append(')');
			String insertString = query.toString();
			try {
				SqlExecutor.executeCmd(viewModel.getViewContext(),
						insertString);
				// Key values are copied into the model after each successful table insert, before
				// the CLOB update and the modifier see the row.
				viewModel.copyKeyValues(rowIndex);
				if (hasClobs) {
					updateClobs(viewModel, rowIndex, i, true);
				}
				if (myModifier != null && i == myModIndex) {
					myModifier.addAfterStore(Dbi.OperationType.INSERT, viewModel,
							viewModel.getRowIndex(rowIndex), null);
				}
			} catch (SQLException exc) {
				throw new DbiException(4, insertString, exc,
						rowIndex, viewModel, true);
			} catch (Exception exc) {
				throw new DbiException(1, exc.getMessage(),
						exc, rowIndex);
			}
		}
	}

	private void updateClobs(ViewModel viewModel, int rowIndex,
			int accessIndex, boolean insertMode) {
		// Builds "update t SET c1=?,c2=? WHERE keys" with one CLOB parameter per included column.
		// It runs on the context's data source, not the content data source used for queries.
		StringBuilder cmd = new StringBuilder(512);
		// 1. build update statement
		cmd.append("update ");
		AccessDesc accessDesc = viewModel.getAccessDescs()[accessIndex];
		boolean[][] modified = viewModel.getModified();
		int[] index = accessDesc.getIndex();
		int columns = index.length;
		if (accessDesc.getDbSchema() != null) {
			cmd.append(accessDesc.getDbSchema()).append('.');
		}
		String table = accessDesc.getDbTable();
		cmd.append(table).append(myLink).append(" SET ");
		boolean first = true;
		AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();
		for (int k = 0; k < columns; k++) {
			AbstractColumnDesc columnDesc = cds[index[k]];
			// A column is included when it is modified (or inserting), is a CLOB and has a
			// writeable value other than 0 or 1.
			if ((modified[rowIndex][index[k]] || insertMode)//
					&& columnDesc instanceof ColumnDescClob//
					&& columnDesc.writeable != 0
					&& columnDesc.writeable != 1) {
				if (first) {
					first = false;
				} else {
					cmd.append(',');
				}
				cmd.append(columnDesc.dbColumn).append("=?");
			}
		}
		// No qualifying CLOB columns means no statement at all.
		if (!first) { // have ColumnDescCLob objects ready to save
			// 2. where condition
			escapeFromPossibleSqlLineComment(cmd)//
					.append(WHERE);
			getKeys(cmd, accessIndex, viewModel, rowIndex, false);
			// 3. execute
			String[] updatedClobs = IntStream.range(0, columns)
					.filter(column -> {
						AbstractColumnDesc columnDesc = cds[index[column]];
						return (modified[rowIndex][index[column]] || insertMode)
								&& columnDesc instanceof ColumnDescClob
								&& columnDesc.writeable != 0
								&& columnDesc.writeable != 1;
					})
					.mapToObj(column -> (String) viewModel.getData()[rowIndex][index[column]])//
					.toArray(String[]::new);
			int[] argTypes = Arrays.stream(updatedClobs).mapToInt(
					clob -> JDBCType.CLOB.getVendorTypeNumber()).toArray();
			new JdbcTemplate(viewModel.getViewContext().getDataSource()).update(
					cmd.toString(), updatedClobs, argTypes);
		}
	}

	private void customInsertRow(ViewModel viewModel, int rowIndex,
			List<SqlTemplate> templates) throws DbiException {
		for (int i = 0; i < templates.size(); i++) {
			String sql = templates.get(i).getSQL(viewModel, rowIndex);
			try {
				SqlExecutor.executeCmd(viewModel.getViewContext(), sql);
				viewModel.copyKeyValues(rowIndex);
				if (myModifier != null && i == myModIndex) {
					myModifier.addAfterStore(Dbi.OperationType.INSERT, viewModel,
							viewModel.getRowIndex(rowIndex), null);
				}
			} catch (SQLException failure) {
				throw new DbiException(4, sql, failure, rowIndex,
						viewModel, true);
			} catch (Exception failure) {
				throw new DbiException(1,
						failure.getMessage(), failure, rowIndex);
			}
		}
	}

	@Override
	public final boolean checkAndSaveRow(ViewModel viewModel, int rowIndex)
			throws Exception {
		XCNFDataSource dataSource = viewModel.getViewContext()
				.getDataSource();
		// A transaction is opened if none is active, even when the row turns out to need no write.
		if (!dataSource.hasTransaction()) {
			dataSource.beginTransaction();
		}
		boolean[][] modified = viewModel.getModified();
		ViewDesc viewDesc = viewModel.getViewDesc();
		List<SqlTemplate> templates = statementToTemplateCache.getUnchecked(Strings
				.nullToEmpty(viewDesc.getUpdateStatements()));
		// Returns false when nothing needs writing: with templates, when no column of the row is
		// modified; without them, when no modified column belongs to any table's writable index.
		if (!templates.isEmpty() && IntStream
				.range(0, modified[rowIndex].length)
				.noneMatch(columnIndex -> modified[rowIndex][columnIndex])
				|| templates.isEmpty() && Arrays
						.stream(viewModel.getAccessDescs())
						.noneMatch(accessDesc -> Arrays
								.stream(accessDesc.getIndex())
								.anyMatch(writableColumnIndex -> modified[rowIndex][writableColumnIndex]))) {
			return false;
		}
		// Auto-update columns are refreshed before any SQL is built, so their new values are
		// written with the change.
		processUpdater(viewModel, rowIndex);
		if (!templates.isEmpty()) {
			return customUpdateRow(viewModel, rowIndex, templates);
		}
		boolean accessControl = viewDesc.getAcSql() != null && //
				!ViewContexts.isSuperUser(viewModel.getViewContext());
		return defaultUpdateRow(viewModel, rowIndex, accessControl);
	}

	private boolean customUpdateRow(ViewModel viewModel, int rowIndex,
			List<SqlTemplate> templates) throws DbiException {
		// Becomes true after the first template runs; a failing template throws, so true means
		// every template succeeded.
		boolean ret = false;
		for (int i = 0; i < templates.size(); i++) {
			String sql = templates.get(i).getSQL(viewModel, rowIndex);
			try {
				SqlExecutor.executeCmd(viewModel.getViewContext(), sql);
				ret = true;
				viewModel.copyKeyValues(rowIndex);
				if (myModifier != null && i == myModIndex) {
					myModifier.addAfterStore(Dbi.OperationType.UPDATE, viewModel,
							viewModel.getRowIndex(rowIndex), null);
				}
			} catch (SQLException failure) {
				throw new DbiException(5, sql, failure, rowIndex,
						viewModel, false);
			} catch (Exception failure) {
				throw new DbiException(1,
						failure.getMessage(), failure, rowIndex);
			}
		}
		return ret;
	}

	
	private boolean defaultUpdateRow(ViewModel model, int rowIndex,
			boolean accessControl) throws SQLException, URISyntaxException,
			IOException {
		boolean ret = false;
		boolean[][] modified = model.getModified();
		StringBuilder query = new StringBuilder(512);
		query.append(UPDATE);
		boolean hasClobs = false;
		ViewDesc viewDesc = model.getViewDesc();
		AbstractColumnDesc[] cds = model.getAllColumnDescs();
		AccessDesc[] ads = model.getAccessDescs();
		// One UPDATE per table, setting modified columns that are neither CLOBs nor writeable 0 or
		// 1; CLOBs are written separately by updateClobs.
		for (int i = 0; i < ads.length; i++) {
			query.setLength(UPDATE_OFFSET);
			int[] index = ads[i].getIndex();
			int columns = index.length;
			if (ads[i].getDbSchema() != null) {
				query.append(ads[i].getDbSchema()).append('.');
			}
			String table = ads[i].getDbTable();
			query.append(table)//
					.append(myLink)//
					.append(" SET ");
			boolean first = true;
			boolean updateChecked = false;
			for (int k = 0; k < columns; k++) {
				int mappedColumnIndex = index[k];
				AbstractColumnDesc columnDesc = cds[mappedColumnIndex];
				if (modified[rowIndex][mappedColumnIndex]) {
					if (columnDesc instanceof ColumnDescClob) {
						hasClobs = true;
						continue;
					}
					if (columnDesc.writeable == 0 || //
							columnDesc.writeable == 1) {
						continue;
					}
					if (first) {
						first = false;
						// Ownership is read once, at the first column that will be set, and only
						// under access control.
						if (accessControl) {
							myKey = AgentType.getKey(model.getViewContext(),
									viewDesc.getKeyType());
							getAuthorized(model, rowIndex);
						}
					} else {
						query.append(',');
					}
					if (accessControl) {
						// Columns with writeable 8 or more need a grant; other columns need a
						// matching agent, checked once per table and not at all for auto-update
						// columns.
						if (columnDesc.writeable >= 8) {
							checkGrant(model, rowIndex, mappedColumnIndex);
						} else if (!updateChecked //
								&& IntStream.of(myUpdater)//
										.noneMatch(//
												updater -> updater == mappedColumnIndex)) {
							checkUpdate(rowIndex, model);
							updateChecked = true;
						}
					}
					query.append(columnDesc.dbColumn).append('=');
					query.append(model.storeValue(rowIndex, mappedColumnIndex));
				}
			}
			// A table with no column to set and no CLOB is skipped entirely.
			if (first && !hasClobs) { // no updates
				continue;
			}
			escapeFromPossibleSqlLineComment(query)//
					.append(WHERE);
			getKeys(query, i, model, rowIndex, false);
			// When only CLOBs changed, the plain UPDATE is not run and updateClobs writes them.
			if (!first) {
				String updateString = query.toString();
				try {
					SqlExecutor.executeCmd(model.getViewContext(),
							updateString);
					model.copyKeyValues(rowIndex);
				} catch (SQLException failure) {
					throw new DbiException(5, updateString, failure,
							rowIndex, model, false);
				} catch (Exception failure) {
					throw new DbiException(1,
							failure.getMessage(), failure, rowIndex);
				}
			}
			if (hasClobs) {
				updateClobs(model, rowIndex, i, false);
			}
			if (myModifier != null && i == myModIndex) {
				myModifier.addAfterStore(Dbi.OperationType.UPDATE, model,
						model.getRowIndex(rowIndex), modified[rowIndex]);
			}
			ret = true;
			// After a plain UPDATE under access control, ownership is read again and the agent
			// check is repeated for the same non-grant columns.
			if (first || !accessControl) {
				continue;
			}
			updateChecked = false;
			getAuthorized(model, rowIndex);
			for (int k = 0; k < columns; k++) {
				int mappedColumnIndex = index[k];
				if (modified[rowIndex][mappedColumnIndex] && //
						cds[mappedColumnIndex].writeable < 8 //
						&& !updateChecked && //
						IntStream.of(myUpdater)//
								.noneMatch(//
										updater -> updater == mappedColumnIndex)) {
					checkUpdate(rowIndex, model);
					updateChecked = true;
				}
			}
		}
		return ret;
	}

	private void checkUpdate(int rowIndex, ViewModel model)
			throws DbiException {
		// The row's agent from the last getAuthorized call must equal the current user's key.
		myKey = AgentType.getKey(model.getViewContext(),
				model.getViewDesc().getKeyType());
		if (myAgent != myKey) {
			throw new DbiException(8, rowIndex,
					model.getDbiKey(rowIndex), false, model.getName());
		}
	}

	private void processUpdater(ViewModel viewModel, int rowIndex)
			throws Exception {
		if (myUpdater == null) {
			makeUpdater(viewModel.getAllColumnDescs());
		}
		AbstractColumnDesc[] cds = viewModel.getAllColumnDescs();
		for (int element : myUpdater) {
			AbstractColumnDesc columnDesc = cds[element];
			// Auto-update targets rowIndex when it is its own value index, otherwise the index
			// from getRowIndex.
			int rowIndexToUpdate = viewModel.getValueIndex(rowIndex) == rowIndex //
					? rowIndex
					: viewModel.getRowIndex(rowIndex);
			columnDesc.autoUpdate(viewModel, rowIndexToUpdate);
		}
	}

	private void makeUpdater(AbstractColumnDesc[] cds) {
		// Collects every column with an updateType or updateParams, e.g. columns 2 and 5 give [2,
		// 5].
		myUpdater = IntStream.range(0, cds.length)//
				.filter(columnIndex -> cds[columnIndex].updateType != null //
						|| cds[columnIndex].updateParams != null)//
				.toArray();
	}

	private void checkGrant(ViewModel viewModel, int rowIndex,
			int columnIndex) throws DbiException {
		// The owner passes every grant check; writeable 9 falls back to the agent check; any other
		// value is refused.
		if (myKey == myOwner) { // owner always has grant
			return;
		}
		if (viewModel.getAllColumnDescs()[columnIndex].writeable == 9) {
			checkUpdate(rowIndex, viewModel);
			return;
		}
		throw new DbiException(11, rowIndex, viewModel //
				.getDbiKey(rowIndex), false, viewModel.getName());
	}

	@Override
	public final void checkDelete(ViewModel model, int rowIndex)
			throws DbiException {
		if (ViewContexts.isSuperUser(model.getViewContext())) {
			return;
		}
		// Deletion is allowed when the row's agent is the current user and either the view permits
		// deletion or the user also owns the row.
		getAuthorized(model, rowIndex);
		ViewDesc viewDesc = model.getViewDesc();
		myKey = AgentType.getKey(model.getViewContext(), viewDesc.getKeyType());
		if (myAgent == myKey//
				&& (viewDesc.isDeleteAllowed() || myOwner == myKey)) {
			return;
		}
		throw new DbiException(9, rowIndex, model
				.getDbiKey(rowIndex), false, model.getName());
	}

	private void checkInsert(ViewModel model, int rowIndex)
			throws DbiException {
		ViewDesc viewDesc = model.getViewDesc();
		if (viewDesc.getAcSql() == null //
				|| ViewContexts.isSuperUser(model.getViewContext())) {
			return;
		}
		getAuthorized(model, rowIndex);
		myKey = AgentType.getKey(model.getViewContext(), viewDesc.getKeyType());
		// A missing access row (owner -1) is accepted only when the current key also equals the
		// agent value -1; otherwise the insert is refused.
		if (myOwner == -1 && // new row
				myAgent != myKey) {
			throw new DbiException(7, rowIndex, model.getDbiKey(rowIndex),
					true, model.getName());
		}
	}

	@Override
	public final void setLink(String link) {
		myLink = link;
	}

	@Override
	public final String getLink() {
		return myLink;
	}

	private void getAuthorized(ViewModel viewModel, final int rowIndex)
			throws DbiException {
		ViewDesc viewDesc = viewModel.getViewDesc();
		// Runs the view's access-control SQL followed by the row's key condition, with columns
		// qualified by their table synonym.
		StringBuilder query = new StringBuilder()//
				.append(viewDesc.getAcSql())//
				.append(' ');
		getKeys(query, viewDesc.getAcTableIndex(), viewModel, rowIndex, true);
		String sql = query.toString();
		try {
			ViewContext ctx = viewModel.getViewContext();
			ResultSetExtractor<Void> resultSetExtractor = (ResultSet resultSet) -> {
				if (resultSet.next()) {
					// Column 1 is the owner and column 2 the agent; a null agent is replaced by
					// the current user's key, so that row passes the agent comparison.
					myOwner = resultSet.getInt(1);
					myAgent = resultSet.getInt(2);
					if (resultSet.wasNull()) {
						myAgent = AgentType.getKey(ctx, viewDesc.getKeyType());
					}
				} else {
					// No matching row means a new row: both values become -1.
					myOwner = -1; // treat as owner (insert)
					myAgent = -1;
				}
				return null;
			};
			new JdbcTemplate(ctx.getDataSource())//
					.query(sql, resultSetExtractor);
		} catch (DataAccessException dae) {
			throw new DbiException(12,
					dae.getMessage() + ": " + sql, dae, rowIndex);
		}
	}

	@Override
	public final void setModifier(DbiModifier modifier) {
		myModifier = modifier;
		myModIndex = 0;
	}

	private static StringBuilder escapeFromPossibleSqlLineComment(
			StringBuilder builder) {
		/*
		 * escape from possible SQL line comments by appending line feed
		 */
		int len = builder.length();
		// An empty builder also gets a line feed, and one already ending in a line feed gets no
		// second one.
		if (len == 0 || builder.charAt(len - 1) != '\n') {
			builder.append('\n');
		}
		return builder;
	}

	ViewQuery decorateQuery(final ViewDesc viewDesc,
			ViewQuery queryToDecorate) {
		// With trace logging on, the SQL is prefixed with the view name in a block comment so
		// logged statements show their view; otherwise the query is returned as is.
		return logger.isTraceEnabled() && viewDesc != null //
				? new ForwardingViewQuery(queryToDecorate) {
					@Override
					public String getSQL() {
						return "/*" + viewDesc.getViewName() + "*/"
								+ delegate().getSQL();
					}
				}
				: queryToDecorate;
	}

	/**
	 * Calculates the number of rows that could be globally held in main memory.
	 *
	 * @return maximum row number
	 */
	private static int estimateRowCapacity(ViewModel viewModel) {
		Runtime runtime = Runtime.getRuntime();
		// Sums estimated bytes per row from a 4-byte base, for columns count-1 down to 1. Each
		// column adds a reference, a long for flags and a type-dependent size. For example, two
		// String columns counted give 4 + 2*(4+8+16) = 60 bytes, so 1 GiB of max memory gives
		// 17895697 rows.
		int estimatedBytesPerRow = 4;
		int i = viewModel.getColumnCount();
		while (--i > 0) {
			Class<?> clazz = viewModel.getColumnClass(i);
			estimatedBytesPerRow += OBJREF_SIZE; // value
			estimatedBytesPerRow += LONG_FIELD_SIZE; // modified, deleted,...
			// add estimated byte size for possible objects
			if (String.class.isAssignableFrom(clazz)) {
				estimatedBytesPerRow += 16;
			} else if (Long.class.isAssignableFrom(clazz)) {
				estimatedBytesPerRow += LONG_FIELD_SIZE;
			} else if (Double.class.isAssignableFrom(clazz)) {
				estimatedBytesPerRow += DOUBLE_FIELD_SIZE;
			} else { // BigDecimal, Date, ViewModel, ...
				estimatedBytesPerRow += INT_FIELD_SIZE;
			}
		}
		// The quotient is a long; capping it at Integer.MAX_VALUE before the cast keeps large
		// heaps from overflowing the int.
		return (int) Math.min(runtime.maxMemory() / estimatedBytesPerRow,
				Integer.MAX_VALUE);
	}

	static final class SqlTemplateCacheLoader
			extends CacheLoader<String, List<SqlTemplate>> {

		@Override
		public List<SqlTemplate> load(String statements) {
			return buildTemplates(statements);
		}

		static List<SqlTemplate> buildTemplates(String statements) {
			List<SqlTemplate> templates = new ArrayList<>();
			// Splits on ';' and drops empty pieces, so "a;;b;" gives two templates and "" gives
			// none; pieces are not trimmed, so whitespace-only pieces stay.
			if (!statements.isEmpty()) {
				for (String statement : Splitter.on(';')//
						.omitEmptyStrings()//
						.split(statements)) {
					templates.add(new SqlTemplate(statement));
				}
			}
			return templates;
		}

	}
}
