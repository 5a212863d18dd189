package xcnf.core.view.model;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import com.google.common.base.Strings;

import xcnf.core.Wrapper;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.CompositeCondition;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.FalseCondition;
import xcnf.core.view.table.TableModels;

/**
 * Utility methods for & with {@link ViewModel view models}. Columns given by name must exist,
 * except for the quiet variants, which read null and write nothing for a missing column.
 */
public final class ViewModels {

	private ViewModels() {
		// Non-instantiable
	}

	/**
	 * @throws NoSuchElementException if the column does not exist
	 */
	public static int findColumn(ViewModel viewModel, String columnName) throws NoSuchElementException {
		return TableModels.findColumn(viewModel, columnName);
	}

	/**
	 * @throws NoSuchElementException if the column does not exist
	 */
	public static AbstractColumnDesc findColumnDesc(ViewModel viewModel, String columnName) throws NoSuchElementException {
		return viewModel.getColumnDesc(findColumn(viewModel, columnName));
	}

	public static Object getValueAt(ViewModel viewModel, int rowIndex, String columnName) {
		return TableModels.getValueAt(viewModel, rowIndex, columnName);
	}

	public static <T> T getValueAt(ViewModel viewModel, int rowIndex, String columnName, Class<T> requiredType) {
		return TableModels.getValueAt(viewModel, rowIndex, columnName, requiredType);
	}

	public static <T> T getValueAt(ViewModel viewModel, int rowIndex, int columnIndex, Class<T> requiredType) {
		// Throws ClassCastException when the value is not of the required type; a null value is
		// returned as null.
		return requiredType.cast(viewModel.getValueAt(rowIndex, columnIndex));
	}

	public static <T> Optional<T> getOptionalValueAt(ViewModel viewModel, int rowIndex, String columnName, Class<T> requiredType) {
		return TableModels.getOptionalValueAt(viewModel, rowIndex, columnName, requiredType);
	}

	public static Object getValueAtQuietly(ViewModel viewModel, int rowIndex, String columnName) {
		return TableModels.getValueAtQuietly(viewModel, rowIndex, columnName);
	}

	public static <T> T getValueAtQuietly(ViewModel viewModel, int rowIndex, String columnName, Class<T> requiredType) {
		return TableModels.getValueAtQuietly(viewModel, rowIndex, columnName, requiredType);
	}

	/**
	 * A column index of -1 reads as empty.
	 */
	public static Optional<Object> getOptionalValueAtQuietly(ViewModel viewModel, int rowIndex, int columnIndex) {
		return Optional.ofNullable(TableModels.getValueAtQuietly(viewModel, rowIndex, columnIndex));
	}

	public static Optional<Object> getOptionalValueAtQuietly(ViewModel viewModel, int rowIndex, String columnName) {
		return Optional.ofNullable(getValueAtQuietly(viewModel, rowIndex, columnName));
	}

	public static <T> Optional<T> getOptionalValueAtQuietly(ViewModel viewModel, int rowIndex, String columnName, Class<T> requiredType) {
		return Optional.ofNullable(getValueAtQuietly(viewModel, rowIndex, columnName, requiredType));
	}

	public static void setValueAt(ViewModel viewModel, Object value, int rowIndex, String columnName) throws NoSuchElementException {
		TableModels.setValueAt(viewModel, value, rowIndex, columnName);
	}

	public static void setValueAtQuietly(ViewModel viewModel, Object value, int rowIndex, String columnName) {
		TableModels.setValueAtQuietly(viewModel, value, rowIndex, columnName);
	}

	/**
	 * Sets a value without marking the cell modified, see {@link ViewModel#silentSetValue}.
	 */
	public static void silentSetValue(ViewModel viewModel, Object value, int rowIndex, String columnName) throws NoSuchElementException {
		viewModel.silentSetValue(value, rowIndex, findColumn(viewModel, columnName));
	}

	/**
	 * Sets the values in the given columns of a row without marking the cells modified; a column
	 * index of -1 is a value the caller doesn't keep, as ModUpdater passes it, and is skipped.
	 */
	public static void silentSetValues(ViewModel viewModel, int rowIndex, int[] columnIndex, Object[] value) {
		// The two arrays are paired by position, so value must be at least as long as columnIndex.
		for (int k = 0; k < columnIndex.length; k++) {
			if (columnIndex[k] != -1) {
				viewModel.silentSetValue(value[k], rowIndex, columnIndex[k]);
			}
		}
	}

	public static boolean isModified(ViewModel viewModel, int rowIndex, String columnName) throws NoSuchElementException {
		return viewModel.isModified(rowIndex, findColumn(viewModel, columnName));
	}

	public static int findRowByStringValue(ViewModel viewModel, String columnName, String value) throws NoSuchElementException {
		return TableModels.findRowByStringValue(viewModel, findColumn(viewModel, columnName), value);
	}

	public static int findRowByStringValue(ViewModel viewModel, int columnIndex, String value) {
		return TableModels.findRowByStringValue(viewModel, columnIndex, value);
	}

	public static boolean isColumnIndexAnyOf(ViewModel viewModel, int columnIndex, String... columnNames) {
		return TableModels.isColumnIndexAnyOf(viewModel, columnIndex, columnNames);
	}

	public static boolean isEmpty(ViewModel viewModel) {
		return TableModels.isEmpty(viewModel);
	}

	/**
	 * @return true if the row is shown by a value of the model's store
	 */
	public static boolean isMappedToValue(ViewModel viewModel, int rowIndex) {
		// A value index of -1 means no value of the store backs the row.
		return viewModel.getValueIndex(rowIndex) != -1;
	}

	/**
	 * @return true if every column that must not stay empty has a value in the row
	 */
	public static boolean isRowComplete(ViewModel viewModel, int rowIndex) {
		// A column that may stay empty never fails the check, and a model without columns counts
		// every row as complete.
		return IntStream.range(0, viewModel.getColumnCount())
				.allMatch(columnIndex -> !viewModel.isNotNull(rowIndex, columnIndex) || viewModel.getValueAt(rowIndex, columnIndex) != null);
	}

	/**
	 * Sorts the model by a column given by name.
	 */
	public static void sort(ViewModel viewModel, String columnName, boolean ascending) throws NoSuchElementException {
		viewModel.sort(findColumn(viewModel, columnName), ascending);
	}

	/**
	 * @return the column of the model as used in its query, e.g. {@code T.NAME}: the database
	 *         column (or the column name) with the table synonym, if any
	 */
	public static String qualifiedColumnNameOf(ViewModel viewModel, int columnIndex) {
		AbstractColumnDesc columnDesc = viewModel.getColumnDesc(columnIndex);
		// The database column wins; the column name is used only when no database column is set.
		String column = columnDesc.dbColumn == null ? columnDesc.columnName : columnDesc.dbColumn;
		// An empty synonym counts as none, e.g. synonym T with column NAME gives T.NAME, while no
		// synonym gives NAME.
		return Strings.isNullOrEmpty(columnDesc.tableSyn) ? column : columnDesc.tableSyn + "." + column;
	}

	/**
	 * @return the qualified names of the key columns, in key order
	 */
	public static Stream<String> keyColumnNameStreamOf(ViewModel viewModel) {
		return IntStream.of(viewModel.getKeyIndizes()).mapToObj(columnIndex -> qualifiedColumnNameOf(viewModel, columnIndex));
	}

	/**
	 * @see #keyColumnNameStreamOf(ViewModel)
	 */
	public static List<String> keyColumnNames(ViewModel viewModel) {
		return keyColumnNameStreamOf(viewModel).toList();
	}

	/**
	 * @param tupleFormatter makes one term of the SQL literals of the key values of a row
	 * @return the formatted key tuples of all rows
	 */
	public static List<String> keyTuples(ViewModel viewModel, Function<? super List<String>, String> tupleFormatter) {
		int[] keyIndizes = viewModel.getKeyIndizes();
		List<String> tuples = new ArrayList<>(viewModel.getRowCount());
		for (int rowIndex = 0, rows = viewModel.getRowCount(); rowIndex < rows; rowIndex++) {
			List<String> literals = new ArrayList<>(keyIndizes.length);
			for (int keyIndex : keyIndizes) {
				// Each literal is made by the key column's own desc, so the literals follow the
				// order of getKeyIndizes.
				literals.add(viewModel.getColumnDesc(keyIndex).storeValue(viewModel.getValueAt(rowIndex, keyIndex)));
			}
			tuples.add(tupleFormatter.apply(literals));
		}
		return tuples;
	}

	/**
	 * @return the base rows of the master rows the model is linked to, empty without master
	 */
	public static int[] retrieveMasterSelection(ViewModel viewModel) {
		ViewSatellite satellite = viewModel.getSatellite();
		// A model without satellite has no master, so the result is an empty array, never null.
		return satellite == null ? new int[0] : satellite.getBaseRowIndizes();
	}

	/**
	 * @return the model itself if it filters, else a new filter model over it
	 */
	public static FilterModel ensureFilterModel(ViewModel viewModel) {
		if (viewModel instanceof FilterModel filterModel) {
			return filterModel;
		}
		SimpleFilterModel filterModel = new SimpleFilterModel(viewModel);
		// The new filter model is prepared and mapped here, so the caller never receives one that
		// is not yet mapped.
		filterModel.preInit();
		filterModel.remap(false);
		return filterModel;
	}

	/**
	 * @return the model that wraps no other model, following the wrapped instances
	 */
	public static ViewModel getInnermostViewModel(ViewModel viewModel) {
		ViewModel current = viewModel;
		Optional<Wrapper> wrapped;
		// Stops when nothing is wrapped or the wrapped instance is not a view model.
		while ((wrapped = current.getWrappedInstance()).isPresent() && wrapped.get() instanceof ViewModel inner) {
			current = inner;
		}
		return current;
	}

	/**
	 * @return the row of the innermost model that a row of the model shows
	 * @see #getInnermostViewModel(ViewModel)
	 */
	public static int getInnermostBaseRow(ViewModel viewModel, int rowIndex) {
		ViewModel current = viewModel;
		int row = rowIndex;
		Optional<Wrapper> wrapped;
		while ((wrapped = current.getWrappedInstance()).isPresent() && wrapped.get() instanceof ViewModel inner) {
			// The row is translated once per wrapper before moving inward, e.g. row 2 of a filter
			// that maps it to base row 5 becomes row 5 of the inner model.
			row = current.getBaseRow(row);
			current = inner;
		}
		return row;
	}

	/**
	 * @return the model that wraps the given one and is wrapped by none, following the parent
	 *         models
	 */
	public static ViewModel getOutermostViewModel(ViewModel viewModel) {
		ViewModel current = viewModel;
		// Stops at a model without parent, one that names itself as parent, or one that is not an
		// AbstractViewModel.
		while (current instanceof AbstractViewModel abstractViewModel && abstractViewModel.getParentModel() != null
				&& abstractViewModel.getParentModel() != current) {
			current = abstractViewModel.getParentModel();
		}
		return current;
	}

	/**
	 * @see ViewModel#getLinkSql()
	 */
	static Condition linkConditionOf(ViewModel viewModel) {
		ViewSatellite satellite = viewModel.getSatellite();
		int[] masterIndex = viewModel.getMasterIndex();
		int[] detailIndex = viewModel.getDetailIndex();
		// Without satellite or link columns the link yields the empty condition.
		if (satellite == null || masterIndex == null || detailIndex == null || masterIndex.length == 0) {
			return Condition.of();
		}
		int[] masterRows = satellite.getBaseRowIndizes();
		if (masterRows.length == 0) {
			// A master without selected rows must show no detail rows, hence a false condition
			// rather than the empty one.
			return FalseCondition.get();
		}
		ViewModel masterModel = satellite.getMasterBaseModel();
		List<Condition> rowConditions = new ArrayList<>(masterRows.length);
		for (int masterRow : masterRows) {
			List<Condition> columnConditions = new ArrayList<>(masterIndex.length);
			// masterIndex and detailIndex are paired by position, so detailIndex must be at least
			// as long.
			for (int i = 0; i < masterIndex.length; i++) {
				String column = qualifiedColumnNameOf(viewModel, detailIndex[i]);
				Object value = masterModel.getValueAt(masterRow, masterIndex[i]);
				// A null master value needs "is null", since "=?" with a null parameter matches no
				// row in SQL.
				columnConditions.add(value == null ? Condition.of(column + " is null") : Condition.of(column + "=?", value));
			}
			rowConditions.add(CompositeCondition.of(Condition.Operator.AND, columnConditions));
		}
		// One AND group per master row, joined by OR, e.g. two master rows over link column D.ID
		// give (D.ID=?) OR (D.ID=?).
		return CompositeCondition.of(Condition.Operator.OR, rowConditions);
	}

	/**
	 * Fills a model with the values of rows of another model, as loaded rows.
	 *
	 * @param source the model to copy from
	 * @param target the model to fill; its columns match those of the source
	 * @param rows the rows of source
	 */
	public static void fillModelWithSelection(ViewModel source, SimpleViewModel target, int[] rows) {
		int columns = target.getColumnCount();
		Object[][] data = new Object[rows.length][columns];
		for (int i = 0; i < rows.length; i++) {
			// Only columns present in both models are copied; target columns beyond the source
			// stay null.
			for (int columnIndex = 0; columnIndex < columns && columnIndex < source.getColumnCount(); columnIndex++) {
				data[i][columnIndex] = source.getValueAt(rows[i], columnIndex);
			}
		}
		target.setData(rows.length, data);
	}

	/**
	 * @return the title of the view of the model for messages
	 */
	public static String getViewTitle(ViewModel viewModel) {
		// A model without view desc has no title, so its name is used.
		return viewModel.getViewDesc() == null ? viewModel.getName() : viewModel.getCurrentTitle();
	}

	/**
	 * @return the window showing the model, or null
	 */
	public static Window findWindow(ViewModel viewModel) {
		ViewPanel viewPanel = viewModel.getViewPanel();
		// Null when the model has no panel or the panel has no component.
		return viewPanel == null || viewPanel.getComponent() == null ? null : SwingUtilities.getWindowAncestor(viewPanel.getComponent());
	}
}
