/*
 * Stages imported rows in two tables named after a base table. One row per import run goes into
 * <table>_IMPACT, and one row per data object goes into <table>_IMPBUF, linked through the run
 * number. makeOutputDataFormat builds an inner format whose constructor opens a transaction, draws
 * the run number from <table>_IMPACT_S and inserts the run row. Each write then inserts a buffer
 * row whose session column takes <table>_IMPACT_S.CURRVAL. A HospitalOutputDataFormat wraps that
 * format, and its processPatient stores an error text in IMPORT_INFO instead of column values.
 */
package xcnf.core.view.importer.wizard;

import com.google.common.base.Suppliers;

import ixrevel.io.DataFormatException;
import ixrevel.io.DataObject;
import ixrevel.io.HospitalOutputDataFormat;
import ixrevel.io.OutputDataFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.TransactionException;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

/**
 * In {@link xcnf.core.view.importer.wizard.AbstractViewOutputDataFormatFactory} wird
 * davon ausgegangen, dass nur eine Tabelle betroffen ist.
 * Durch das Zwischenspeichern in TABELLENNAME_IMPACT und
 * TABELLENNAME_IMPBUF wird diese Annahme aufgehoben.
 *
 *
 * @see xcnf.core.view.importer.wizard.AbstractViewOutputDataFormatFactory
 *
 */
public abstract class AbstractStagingViewOutputDataFormatFactory extends AbstractViewOutputDataFormatFactory {

	/** Basistabelle in die Importiert wird. */
	private final String databaseBaseTableName;

	/**
	 * Buffer-table column filled from <table>_IMPBUF_S.NEXTVAL; it is NR unless the four-argument
	 * constructor names another.
	 */
	private final String orderImportedColumnName;
	/**
	 * Buffer-table column filled from <table>_IMPACT_S.CURRVAL, tying each buffered row to its
	 * run; it is IMPACT_NR by default.
	 */
	private final String sessionColumnName;
	/** Die eindeutige Importnummer aus der Sequenz TABELLENNAME_IMPACT_S. */
	private Long sessionNo = -1L;

	/**
	 * Formatted once per factory and shared by the normal insert and the error insert. For table
	 * T, the two headers are "insert into
	 * T_IMPBUF(NR,IMPACT_NR,ERZ_BENUTZER_NR,ERZ_DATUM,MOD_BENUTZER_NR,MOD_DATUM," and
	 * "values(T_IMPBUF_S.NEXTVAL,T_IMPACT_S.CURRVAL,?,SYSDATE,?,SYSDATE,". Both end in a comma, so
	 * callers append the remaining columns or placeholders.
	 */
	private final Supplier<String> insertHeaderSupplier = Suppliers.memoize(() -> String.format(INSERT_HEADER, getDatabaseBaseTableName(), getOrderImportedColumnName(), getSessionColumnName()));
	private final Supplier<String> insertHeaderValuesSupplier = Suppliers.memoize(() -> String.format(INSERT_HEADER_VALUES, getDatabaseBaseTableName(), getDatabaseBaseTableName()));

	private static final String DEFAULT_ORDER_IMPORTED_COLUMN_NAME = "NR";
	/**
	 * The trailing %s receives a comma only when subclasses add session columns, so the column
	 * list never ends in a dangling comma.
	 */
	private static final String SESSION_INSERT_HEADER = "insert into %s_IMPACT(" +
			"NR," +
			"TYP," +
			"ERZ_BENUTZER_NR," +
			"ERZ_DATUM," +
			"MOD_BENUTZER_NR," +
			"MOD_DATUM%s";
	private static final String SESSION_INSERT_HEADER_VALUES = "values(?,?,?,SYSDATE,?,SYSDATE%s";
	private static final String INSERT_HEADER =
			"insert into %s_IMPBUF(%s," +
		    "%s," +
		    "ERZ_BENUTZER_NR," +
		    "ERZ_DATUM," +
		    "MOD_BENUTZER_NR," +
		    "MOD_DATUM,";
	/**
	 * CURRVAL yields the value last drawn by NEXTVAL in the same database session, so these
	 * inserts depend on init having run NEXTVAL on the same connection.
	 */
	private static final String INSERT_HEADER_VALUES = "values(%s_IMPBUF_S.NEXTVAL,%s_IMPACT_S.CURRVAL,?,SYSDATE,?,SYSDATE,";
	
	protected AbstractStagingViewOutputDataFormatFactory(final ViewModel viewModel, final String databaseBaseTableName) {
		this(viewModel, databaseBaseTableName, DEFAULT_ORDER_IMPORTED_COLUMN_NAME, "IMPACT_NR");
	}

	protected AbstractStagingViewOutputDataFormatFactory(final ViewModel viewModel, final String databaseBaseTableName, final String orderImportedColumnName, final String sessionColumnName) {
		super(viewModel);
		this.databaseBaseTableName = databaseBaseTableName;
		this.orderImportedColumnName = orderImportedColumnName;
		this.sessionColumnName = sessionColumnName;
	}

	protected final String getDatabaseBaseTableName() {
		return databaseBaseTableName;
	}

	protected final String getOrderImportedColumnName() {
		return orderImportedColumnName;
	}

	protected final String getSessionColumnName() {
		return sessionColumnName;
	}

	/**
	 * Stays -1 until a format is made; each makeOutputDataFormat call overwrites it with a fresh
	 * number.
	 */
	public final Long getSessionNo() {
		return sessionNo;
	}

	/**
	 * Extra columns for the run row. getAddtionalSessionValues must return one value per column in
	 * the same order, because both lists are appended positionally.
	 */
	protected List<String> getAdditionalSessionColumns() {
		return Collections.emptyList();
	}
	protected List<Object> getAddtionalSessionValues() {
		return Collections.emptyList();
	}
	/**
	 * Stored in the TYP column of the run row.
	 */
	protected abstract String getActivityType();

	@Override
	public OutputDataFormat makeOutputDataFormat() throws IOException {
		final OutputDataFormat outputDataFormat = new DefaultOutputDataFormat();
		return new HospitalOutputDataFormat<OutputDataFormat>(outputDataFormat) {
			// Header, then IMPORT_INFO, then the values header and one placeholder, so
			// makePatientSqlArgs supplies exactly three arguments: creator, modifier and message.
			private final String patientSql = new StringBuilder()
					.append(insertHeaderSupplier.get())
					.append("IMPORT_INFO)")
					.append(insertHeaderValuesSupplier.get())
					.append("?)")
					.toString();
			private final Integer importUserId = ViewContexts.getUserIdFor(getViewModel().getViewContext());

			// Stores a data object as a buffer row that carries only the error text and the
			// object's string form, with no column values.
			@Override
			protected void processPatient(DataObject dataobject, Exception cause) throws DataFormatException, InterruptedException {
				new JdbcTemplate(getViewModel()
						.getViewContext()
						.getDataSource())
					.update(patientSql, makePatientSqlArgs(dataobject, cause));
			}

			private Object[] makePatientSqlArgs(DataObject dataobject, Throwable error) {
				final List<Object> args = new ArrayList<>();
				args.add(importUserId);
				args.add(importUserId);
				args.add(makeErrorMessage(dataobject, error));
				return args.toArray();
			}

			private String makeErrorMessage(DataObject dataobject, Throwable error) {
				return new StringBuilder("Zeile wurde nicht richtig importiert: ").append(error.getMessage())
						.append('\n').append(dataobject).toString();
			}

		};
	}

	private final class DefaultOutputDataFormat implements OutputDataFormat {
		private final Predicate<AbstractColumnDesc> importableColumnPredicate = (input) -> input.importable;
		/**
		 * Memoized so the column order is fixed once. The SQL column list and makeInsertSqlArgs
		 * both iterate this list, which keeps placeholders and values aligned.
		 */
		private final Supplier<List<AbstractColumnDesc>> importableColumnsSupplier = Suppliers.memoize(() -> Arrays.stream(getViewModel().getAllColumnDescs())
				.filter(importableColumnPredicate)
				.toList()
		);
		/**
		 * With importable columns A and B, the header is completed as
		 * "...MOD_DATUM,A,B)values(T_IMPBUF_S.NEXTVAL,T_IMPACT_S.CURRVAL,?,SYSDATE,?,SYSDATE,?,?)".
		 */
		private final Supplier<String> insertSqlSupplier = Suppliers.memoize(() -> new StringBuilder().append(importableColumnsSupplier.get().stream()
				.map(columDesc -> columDesc.columnName)
				.collect(Collectors.joining(",", insertHeaderSupplier.get(), ")")))
				.append(importableColumnsSupplier.get().stream()
						.map(columDesc -> "?")
						.collect(Collectors.joining(",", insertHeaderValuesSupplier.get(), ")")))
				.toString());
		private Integer importUserId;

		/**
		 * Because init runs here, creating the format already writes the run row.
		 */
		public DefaultOutputDataFormat() throws IOException {
			init();
		}

		private void init() throws IOException {
			final ViewContext viewContext = getViewModel().getViewContext();
			final XCNFDataSource xcnfDataSource = viewContext.getDataSource();
			try {
				// On success the transaction stays open, so the run row and all buffer rows are
				// made durable together by commit or discarded by rollback.
				xcnfDataSource.beginTransaction();
				final String sqlToInitSessionNo = String.format("select %s_IMPACT_S.NEXTVAL from dual", getDatabaseBaseTableName());
				sessionNo = new JdbcTemplate(xcnfDataSource).queryForObject(sqlToInitSessionNo, Long.class);
				importUserId = ViewContexts.getUserIdFor(viewContext);
				final List<String> additionalSessionColumns = getAdditionalSessionColumns();
				final String commaOrEmpty = additionalSessionColumns.isEmpty() ? "" : ",";
				// With no additional columns this yields "insert into
				// T_IMPACT(NR,TYP,ERZ_BENUTZER_NR,ERZ_DATUM,MOD_BENUTZER_NR,MOD_DATUM)values(?,?,?,SYSDATE,?,SYSDATE)".
				// With one column X, the lists gain ",X" and ",?".
				final String sqlToInitSession = new StringBuilder().append(additionalSessionColumns.stream()
						.collect(Collectors.joining(",", String.format(SESSION_INSERT_HEADER, getDatabaseBaseTableName(), commaOrEmpty), ")")))
						.append(additionalSessionColumns.stream()
								.map(column -> "?")
								.collect(Collectors.joining(",", String.format(SESSION_INSERT_HEADER_VALUES, commaOrEmpty), ")"))).toString();
				// Order matches the four leading placeholders: NR, TYP, creator, modifier; any
				// additional values follow.
				final ArrayList<Object> argsToInitSession = new ArrayList<>(List.of(sessionNo, getActivityType(), importUserId, importUserId));
				argsToInitSession.addAll(getAddtionalSessionValues());
				new JdbcTemplate(getViewModel().getViewContext().getDataSource())
						.update(sqlToInitSession, argsToInitSession.toArray());
			} catch (DataAccessException failure) {
				// Undoes what the transaction wrote so far before rethrowing as IOException, so
				// makeOutputDataFormat fails.
				xcnfDataSource.rollback();
				throw new IOException(failure);
			}
		}

		/**
		 * Intentionally empty; ending the transaction is left to commit or rollback.
		 */
		@Override
		public void close() {
		}

		@Override
		public void write(DataObject dataobject) throws DataFormatException, InterruptedException {
			final Object insertSqlArgs[] = makeInsertSqlArgs(dataobject);
			try {
				new JdbcTemplate(getViewModel().getViewContext().getDataSource())
					.update(insertSqlSupplier.get(), insertSqlArgs);
			} catch (DataAccessException failure) {
				// Passes the failed data object along with the cause.
				throw new DataFormatException(dataobject, failure);
			}
		}

		private Object[] makeInsertSqlArgs(DataObject dataobject) {
			final List<Object> args = new ArrayList<>();
			// Two user ids fill ERZ_BENUTZER_NR and MOD_BENUTZER_NR, then one value follows per
			// importable column, in list order.
			args.add(importUserId);
			args.add(importUserId);
			for (AbstractColumnDesc columnDesc : importableColumnsSupplier.get()) {
				args.add(dataobject.getObject(columnDesc.columnName));
			}
			return args.toArray();
		}

		@Override
		public void commit() throws DataFormatException {
			try {
				getViewModel().getViewContext().getDataSource().commit();
			} catch (TransactionException txex) {
				// No single data object is involved here, hence null.
				throw new DataFormatException(null, txex);
			}
		}

		@Override
		public void rollback() throws DataFormatException {
			try {
				getViewModel().getViewContext().getDataSource().rollback();
			} catch (TransactionException txex) {
				throw new DataFormatException(null, txex);
			}
		}

	}

}
