package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.util.DefaultComparator;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Sortable JTable as a decoration to the default implementation.
 * It sorts by implementation of the <code>Comparator</code> interface.
 * 
 * The comparator can be replaced by a compatible implementation.
 * 
 * A click on a column header sorts the table ascending by that column,
 * another click on the same header sorts it descending.
 */
public class SortedJTable extends JTable {

	private static final long serialVersionUID = -311156532495884261L;

	/** true: table can be sorted by clicking the column headers */
	private final boolean mIsSortable;
	/** the real model, decorated by wrappedModel */
	private TableModel realModel;

	/** sorted and filtered view of the real model
	 * @see de.priletia.uis.fw.gui.SortedJTable.RealModelWrapper */
	private RealModelWrapper wrappedModel;

	/** index column for Sortierung */
	private int columnToSort = -1;
	/** true -> ascending (aufsteigend), false: Desc (descending sort) */
	private boolean ascendingSort = true;

	/** true: Sortieren laeuft noch */
	private boolean mSorting;

	/** true -> Tabelle wurde sortiert */
	private boolean mSorted;
	/** name of the sort column, used to find it again after a model change */
	private String mSortColumnName;

	/** listener content changes */
	private final TableModelListener realModelListener = new RealModelTableListener();

	/** Mapping */
	private SortMap sortMap;

	/** compares the cell values of the sort column */
	private Comparator<Object> mComparator;

	/** sorts on clicks on the column headers */
	private final MyMouseListener mMouseListener = new MyMouseListener();
	
	private RowFilter<? super TableModel, ? super Integer> mRowFilter;
	/** filter result per model row, null without filter */
	private boolean[] mFilterResult;

	/** Konstruktor ohne Parameter. Implizit is die Tabelle sortierbar */
	public SortedJTable() {
		this(new DefaultTableModel(), true);
	}

	/** Konstruktor with an empty default model.
	 * @param sortable should the table be sortable? */
	public SortedJTable(boolean sortable) {
		this(new DefaultTableModel(), sortable);
	}

	/** Konstruktor. Implizit kann die Tabelle sortiert werden. */
	public SortedJTable(TableModel model) {
		this(model, true);
	}

	/** Konstruktor.
	 * @param model model to display, may be null
	 * @param sortable should the table be sortable by clicks on the headers? */
	public SortedJTable(TableModel model, boolean sortable) {
		super();

		mIsSortable = sortable;
		mComparator = DefaultComparator.getInstance();

		// the cell editor gets the focus on keystrokes
		setSurrendersFocusOnKeystroke(true);

		if (mIsSortable) {
			getTableHeader().addMouseListener(mMouseListener);
		}

		if (model != null) {
			setModel(model);
		}
	}

	public boolean isSortable() {
		return mIsSortable;
	}

	/** is called when the sorting state changes.
	 * @param isSorted true if the table is sorted.
	 * @param ascendingSort true for ascending, false for descending order.
	 * @param column model index of the sort column. */
	protected void notifySortingState(final boolean isSorted,
			final boolean ascendingSort, final int column) {
		// hook method for subclasses
	}

	/** set Comparator used for sorting.
	 * @param comp Comparator for the cell values of the model. */
	public final void setComparator(final Comparator comp) {
		mComparator = comp;
	}

	public final Comparator getComparator() {
		return mComparator;
	}

	@Override
	public void setModel(final TableModel target) {
		if (realModel != null && realModelListener !=null) {
			realModel.removeTableModelListener(realModelListener);
		}
		// The map is rebuilt before the wrapper is installed, because super.setModel asks the
		// wrapper for its row count through sortMap. A null target fails here with an exception.
		sortMap = new SortMap(target.getRowCount());
		realModel = target;
		wrappedModel = new RealModelWrapper();
		super.setModel(wrappedModel);
		if (mRowFilter != null) {
			doFilter();
		}
		if (mIsSortable) {
			// The old sort column is looked up again by name, so sorting by the same column still
			// works when the new model orders its columns differently.
			adjustColumnToSort();
			doSort();
		}
		if (realModelListener != null) {
			// The listener is attached last, so the events fired while filtering and sorting the
			// new model are not handled a second time.
			realModel.addTableModelListener(realModelListener);
		}
	}

	@Override
	public void createDefaultColumnsFromModel() {
		super.createDefaultColumnsFromModel();
		if (mIsSortable) {
			assignHeaderRenderer();
		}
	}

	/** set our special cell renderer for column header.
	 *  It shows an arrow icon on the sorted column. */
	private void assignHeaderRenderer() {
		final TableColumnModel columnModel = getColumnModel();
		final TableCellRenderer headerRenderer = new CustomHeaderRenderer();
		final Enumeration <TableColumn> columns = columnModel.getColumns();
		while (columns.hasMoreElements()) {
			columns.nextElement().setHeaderRenderer(headerRenderer);
		}
	}

	/** returns the unsorted, unfiltered TableModel. */
	public TableModel getRealModel() {
		return realModel;
	}

	/** maps a view row index to the index in the real model */
	public int mapRowIndexToModel(final int row) {
		return sortMap.mapRowIndexToModel(row);
	}
	
	/** maps a row index of the real model to the view, -1 if filtered out */
	public int mapRowIndexToView(final int row) {
		return sortMap.mapRowIndexToView(row);
	}
	
	/** Finds the sort column again by its name after a model change. */
	private void adjustColumnToSort() {
		// -1 means no sort column; it stays -1.
		if (columnToSort < 0) {
			return;
		}
		final TableModel model = getModel();
		final int columnCount = model.getColumnCount();
		// Fast path: the stored index still names the same column.
		if (columnToSort < columnCount) {
			final String colName = model.getColumnName(columnToSort);
			if (Objects.equals(mSortColumnName, colName)) {
				return;
			}
		}
		for (int i = 0; i < columnCount; ++i) {
			final String colName = model.getColumnName(i);
			if (Objects.equals(mSortColumnName, colName)) {
				columnToSort = i;
				return;
			}
		}
		// No column with that name: sorting is switched off until the next header click.
		columnToSort = -1;
	}

	/** sorts by the given column.
	 * @param column model index of the sort column.
	 * @param ascending true: ascending, false: descending. */
	public synchronized void doSort(final int column, final boolean ascending) {
		// no nested sorting
		if (!(mIsSortable && !mSorting)) {
			return;
		}

		columnToSort = column;
		mSortColumnName = getModel().getColumnName(column);
		ascendingSort = ascending;

		doSort();
	}

	/** sorts by the current sort column and order. */
	public synchronized void doSort() {
		// no nested sorting
		if (!(mIsSortable && !mSorting)) {
			return;
		}

		// The unsorted state is announced first, so listeners see "not sorted" even when canSort()
		// then returns early.
		mSorted = false;
		notifySortingState(mSorted, ascendingSort, columnToSort);

		if (!canSort()) {
			return;
		}
		mSorting = true;

		Functions.mouseWait(this);
		try {
			// The selection is saved as model rows, because the view rows move when sorting. After
			// the sort they are mapped back to view rows.
			final int[] selectedRows = sortMap.mapRowIndexToModel(getSelectedRows());
			final int[] selectedColumns = getCellSelectionEnabled() ? getSelectedColumns() : null;

			// A running editor would write its value into the row now found at its old view index,
			// so it is removed first.
			if(isEditing()) {
				removeEditor();
			}

			int sorted = isSorted();
			// If the rows are already in the opposite order, reversing them is enough and no merge
			// sort is needed.
			if (sorted < 0) {
				invertIt();
			}
			else if (sorted == 0) {
				sortIt();
			}
			mSorted = true;
			notifySortingState(mSorted, ascendingSort, columnToSort);

			wrappedModel.fireTableDataChanged();
			setSelectedRows(sortMap.mapRowIndexToView(selectedRows));
			if (selectedColumns != null) {
				setSelectedColumns(selectedColumns);
			}
		}
		finally {
			// sorting all done
			mSorting = false;
			Functions.mouseDefault(this);
		}
	}

	public void doFilter(RowFilter<? super TableModel, ? super Integer> filter) {
		mRowFilter = filter;
		this.doFilter();
	}
	
	public void doFilter() {
		Functions.mouseWait(this);
		try {
			final int[] selectedRows = sortMap.mapRowIndexToModel(getSelectedRows());
			final int[] selectedColumns = getCellSelectionEnabled() ? getSelectedColumns() : null;

			if(isEditing()) {
				removeEditor();
			}

			// The filter is applied over all model rows, because the range -1..-1 is out of bounds
			// and is widened to the whole model.
			adjustFilterResult();
			filterIt();

			wrappedModel.fireTableDataChanged();
			setSelectedRows(sortMap.mapRowIndexToView(selectedRows));
			if (selectedColumns != null) {
				setSelectedColumns(selectedColumns);
			}
		}
		finally {
			Functions.mouseDefault(this);
		}
	}

	/** sorts the row mapping and applies the filter. */
	private void sortIt() {
		// The sort works on a copy of the current order. For equal keys the merge sort keeps that
		// order, so earlier sorts act as tie-breakers.
		final int from[] = sortMap.copyMapToSorted();
		final int to[] = from.clone();
		shuttlesort(from, to, 0, from.length);
		for(int i = 0; i < to.length; ++i) {
			sortMap.mapToSorted(i, to[i]);
		}
		// The filter maps are built from mapToSorted, so they must be rebuilt after every reorder.
		filterIt();
	}

	// reverses the row order, runs of equal elements keep their own order
	private void invertIt() {
		final int from[] = sortMap.copyMapToSorted();
		final int to[] = from.clone();

		// Runs of equal keys are copied as blocks from the end backwards. Example: keys A A B C
		// become C B A A, and the two A rows keep their relative order.
		int toIndex = to.length;
		int fromIndex = 0;
		for(int i = 1; i < from.length; ++i ){
			if ( 0 != compare(from[i], from[i-1])) {
				int spanLen = i - fromIndex;
				toIndex -= spanLen;
				System.arraycopy(from, fromIndex, to, toIndex, spanLen);
				fromIndex = i; // prepare for next span of equal elemets
			}
		}
		// do the last spanElement update
		System.arraycopy(from, fromIndex, to, 0, from.length - fromIndex);

		for(int i = 0; i < to.length; ++i) {
			sortMap.mapToSorted(i, to[i]);
		}
		filterIt();
	}

	private void filterIt() {
		sortMap.removeFilter();

		// Without a filter, removeFilter has already made the filter maps equal to the sort maps.
		if (mFilterResult == null) {
			return;
		}

		int size = sortMap.size();
		int[] filterMap = new int[size];
		int[] reverseMap = new int[size];
		int filterMapIndex = 0;
		for (int i = 0; i < size; i++) {
			int row = sortMap.mapToSorted(i);
			if (mFilterResult[row]) {
				filterMap[filterMapIndex] = row;
				reverseMap[row] = filterMapIndex;
				filterMapIndex++;
			}
			else {
				// Filtered-out rows map to -1, which setSelectedRows then ignores.
				reverseMap[row] = -1;
			}
		}

		sortMap.filterMap = filterMap;
		sortMap.reverseFilterMap = reverseMap;
		sortMap.filterSize = filterMapIndex;
	}

	private int compare(int i, int k) {
		Object first = realModel.getValueAt(i, columnToSort);
		Object second = realModel.getValueAt(k, columnToSort);
		int result = mComparator.compare(first, second);
		// Negating the result flips the order. This relies on the comparator returning something
		// other than Integer.MIN_VALUE.
		return ascendingSort ? result: -result;
	}

	/**
	 * Stable merge sort of row indices.
	 * 
	 * @param from array to be sorted.
	 * @param to target array, same content as from.
	 * @param low index of the first element to sort.
	 * @param high index behind the last element to sort. */
	private void shuttlesort(final int from[], final int to[], final int low,
			final int high) {
		if (high - low < 2) {
			return;
		}

		final int middle = (low + high) / 2;
		// from and to swap roles at each level, so each half ends up sorted in 'from' before the
		// merge. Both arrays must start with the same content.
		shuttlesort(to, from, low, middle);
		shuttlesort(to, from, middle, high);

		int p = low;
		int q = middle;

		/* if both halves are already in order, they are just copied */
		if (high - low >= 4 && compare(from[middle - 1], from[middle]) <= 0) {
			for (int i = low; i < high; i++) {
				to[i] = from[i];
			}
		}
		else {
			for (int i = low; i < high; i++) {
				// The <= takes the left element on ties, which keeps the sort stable.
				if (q >= high || (p < middle && compare(from[p], from[q]) <= 0)) {
					to[i] = from[p++];
				}
				else {
					to[i] = from[q++];
				}
			}
		}
	}

	/** checks the current order: 1 sorted as wanted, -1 sorted in the opposite order,
	 *  0 not sorted */
	private int isSorted() {
		final SortMap map = sortMap;
		boolean isAscending = true;
		boolean isDescending = true;
		// Walks the rows in their current view order and stops at the first pair that breaks both
		// directions. With fewer than two rows it counts as ascending.
		for (int i = 0, maxRow = realModel.getRowCount() - 1;
				i < maxRow;
				++i) {
			final int j = mComparator.compare(
					realModel.getValueAt(map.mapToSorted(i),  columnToSort),
					realModel.getValueAt(map.mapToSorted(i + 1), columnToSort));
			isAscending = isAscending && (j <= 0);
			isDescending = isDescending && (j >= 0);
			if (!(isAscending || isDescending))
			{
				return 0;
			}
		}

		final int result = isAscending ? 1 : -1;
		// The direction found is turned into a result relative to the requested order.
		return ascendingSort ? result : -result;
	}

	/** checks whether the rows are still sorted in the current order. */
	private boolean checkSorted() {
		final SortMap map = sortMap;
		for (int i = 0, maxRow = realModel.getRowCount() - 1;
				i < maxRow;
				++i) {
			final int j = mComparator.compare(
					realModel.getValueAt(map.mapToSorted(i),  columnToSort),
					realModel.getValueAt(map.mapToSorted(i + 1), columnToSort));
			if (ascendingSort && j > 0) {
				return false;
			}
			if (!ascendingSort && j < 0) {
				return false;
			}
		}
		return true;
	}

	private void adjustFilterResult() {
		adjustFilterResult(-1, -1);
	}
	
	private void adjustFilterResult(int first, int last) {
		if (mRowFilter == null) {
			mFilterResult = null;
			return;
		}
		int rowCount = realModel.getRowCount();
		// An invalid or negative range (for example -1 from an insert-all event) is treated as
		// "the whole model".
		if (!(first >= 0 && first < rowCount && last >= first && last < rowCount)) {
			first = 0;
			last = rowCount - 1;
		}
		// A changed row count shifts the row indices, so every row is tested again.
		if ((mFilterResult == null) || (mFilterResult.length != rowCount)) {
			mFilterResult = new boolean[rowCount];
			first = 0;
			last = rowCount - 1;
		}
		// One entry object is reused and only its row index is moved along; the filter must not
		// keep a reference to it.
		RowEntry entry = new RowEntry(realModel);
		for (int i = first; i <= last; i++) {
			entry.modelIndex = i;
			mFilterResult[i] = mRowFilter.include(entry);
		}
	}
	
	protected synchronized void adjustSortMap() {
		// mSorting blocks doSort while the map is being adjusted.
		mSorting = true;
		try {
			adjustColumnToSort();
			final boolean wasSorted = mSorted && canSort();

			final int rowCount = realModel.getRowCount();
			int diffRows = rowCount - sortMap.size();
			// Shrinking resets the map to identity, which is why removed rows force a full re-sort
			// below. Growing appends the new rows unsorted at the end.
			sortMap.adjust(rowCount);
			mSorted = false;
			boolean updateFilter = true;

			if (isEditing()) {
				removeEditor();
			}

			if (wasSorted) {
				if (diffRows < 0) { // rows removed: the mapping was reset, sort again
					sortIt();
					updateFilter = false;
					mSorted = true;
				}
				else if (diffRows == 0) {
					// same row count: check whether the order still holds
					mSorted = checkSorted();
				}
			}
			if (updateFilter) {
				filterIt();
			}

			notifySortingState(mSorted, ascendingSort, columnToSort);
			getTableHeader().repaint();
		}
		finally {
			mSorting = false;
		}
	}

	/** checks whether the table can be sorted.
	 * @return true -> can sorted werden, sonst false */
	private boolean canSort() {
		return
			realModel != null
			&& columnToSort >= 0
			&& columnToSort < realModel.getColumnCount()
			&& mComparator != null;
	}

	/** sorts by the clicked column, a second click inverts the order. */
	private class MyMouseListener extends MouseAdapter {

		@Override
		public void mouseClicked(final MouseEvent m) {
			final int viewColumnIndex =
				getTableHeader().columnAtPoint(m.getPoint());
			if (viewColumnIndex < 0) {
				return;
			}
			final int targetColumn =
				convertColumnIndexToModel(viewColumnIndex);
			// A click on the current column flips the direction; a click on another column starts
			// ascending.
			if (targetColumn == columnToSort) {
				ascendingSort = !ascendingSort;
			}
			else {
				columnToSort = targetColumn;
				mSortColumnName =
					getModel().getColumnName(targetColumn);
				ascendingSort = true;
			}

			doSort();
			getTableHeader().repaint();
		}
	}

	@Override
	public void editingStopped(ChangeEvent e) {
		// The selection is saved and put back, because committing the edit can fire model events
		// that reset the selection.
		int[] selected = getSelectedRows();
		super.editingStopped(e);
		setSelectedRows(selected);
		requestFocus();
	}

	@Override
	public void editingCanceled(ChangeEvent e) {
		int[] selected = getSelectedRows();
		super.editingCanceled(e);
		setSelectedRows(selected);
	}

	private void setSelectedRows(int[] selected) {
		int rows = getRowCount();
		ListSelectionModel lsm = getSelectionModel();
		if (lsm == null) {
			return;
		}
		lsm.setValueIsAdjusting(true);
		lsm.clearSelection();
		for (int row: selected) {
			// Indexes out of range, including -1 for filtered rows, are skipped.
			if (0 <= row && row < rows) {
				lsm.addSelectionInterval(row, row);
			}
		}
		lsm.setValueIsAdjusting(false);
	}
	
	private void setSelectedColumns(int[] selected) {
		int cols = getColumnCount();
		ListSelectionModel lsm = getColumnModel().getSelectionModel();
		if (lsm == null) {
			return;
		}
		lsm.setValueIsAdjusting(true);
		lsm.clearSelection();
		for (int col: selected) {
			if (0 <= col && col < cols) {
				lsm.addSelectionInterval(col, col);
			}
		}
		lsm.setValueIsAdjusting(false);
	}
	
	/**
	 * Fassade zum realen Modell, die die Zeilen sortiert und gefiltert
	 * darstellt. The order of the data in the real model is not changed.
	 */
	class RealModelWrapper extends AbstractTableModel {

		private static final long serialVersionUID = 7289556263526402328L;

		@Override
		public Class<?> getColumnClass(int colIndex) {
			return realModel.getColumnClass(colIndex);
		}

		@Override
		public int getColumnCount() {
			return realModel.getColumnCount();
		}

		@Override
		public String getColumnName(int colIndex) {
			return realModel.getColumnName(colIndex);
		}

		@Override
		public int getRowCount() {
			// The row count is the filtered size, so filtered-out rows do not show.
			return sortMap.filterSize();
		}

		@Override
		public Object getValueAt(int row, int col) {
			return realModel.getValueAt(sortMap.mapRowIndexToModel(row), col);
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return realModel.isCellEditable(sortMap.mapRowIndexToModel(row), col);
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			realModel.setValueAt(value, sortMap.mapRowIndexToModel(row), col);
		}

	}

	/** listener to changes of the real model; adjusts sorting and filter
	 * and forwards the changes to the view. */
	class RealModelTableListener implements TableModelListener {

		@Override
		public void tableChanged(TableModelEvent t) {
			int oldViewRowCount = wrappedModel.getRowCount();
			int first = t.getFirstRow();
			if (first != TableModelEvent.HEADER_ROW
					&& t.getType() == TableModelEvent.UPDATE) {
				int last = t.getLastRow();
				// The single-row path can fire a narrow update if the row keeps its view position.
				if (first == last && first >= 0 && first < realModel.getRowCount()) {
					handleSingleRowChanged(t, oldViewRowCount);
					return;
				}
				// An update of every row is handled like a data change without a structure change.
				if (first == 0 && last == realModel.getRowCount() - 1) {
					adjustData(t);
					triggerTableDataChanged(t, oldViewRowCount);
					return;
				}
			}
			adjustData(t);
			// With an identity mapping and no filter, view and model indexes match, so the event
			// can be passed on unchanged.
			if (sortMap.isClear()) {
				wrappedModel.fireTableChanged(t);
				return;
			}
			if (first == TableModelEvent.HEADER_ROW) {
				wrappedModel.fireTableStructureChanged();
				return;
			}
			triggerTableDataChanged(t, oldViewRowCount);
		}

		private void handleSingleRowChanged(TableModelEvent t, int oldViewRowCount) {
			int row = t.getFirstRow();
			int viewIndexBefore = mapRowIndexToView(row);
			adjustData(t);
			int viewIndexAfter = mapRowIndexToView(row);
			// The row stayed in place and visible, so only that row is repainted.
			if (viewIndexBefore >= 0 && viewIndexAfter == viewIndexBefore) {
				TableModelEvent event = new TableModelEvent(wrappedModel,
						viewIndexAfter, viewIndexAfter, t.getColumn(), t.getType());
				wrappedModel.fireTableChanged(event);
			}
			else if (viewIndexBefore < 0 && viewIndexAfter < 0) {
				return;
			}
			else {
				triggerTableDataChanged(t, oldViewRowCount);
			}
		}

		private void triggerTableDataChanged(TableModelEvent t, int oldViewRowCount) {
			int viewRowCount = wrappedModel.getRowCount();
			// With the same count, the view gets a whole-range UPDATE instead of a data-changed
			// event, which would reset the selection.
			if (oldViewRowCount == viewRowCount) {
				if (viewRowCount > 0) {
					TableModelEvent event = new TableModelEvent(wrappedModel,
							0, viewRowCount - 1, t.getColumn(), TableModelEvent.UPDATE);
					wrappedModel.fireTableChanged(event);
				}
			}
			else {
				wrappedModel.fireTableDataChanged();
			}
		}

		private void adjustData(TableModelEvent t) {
			adjustFilterResult(t.getFirstRow(), t.getLastRow());
			adjustSortMap();
		}

	}

	/**
	 * special cell Renderer for Spaltenheaders.
	 */
	class CustomHeaderRenderer implements TableCellRenderer {

		/** component that paints the header cells */
		private final JLabel renderer;
		/** icon for ascending order */
		private final Icon ascending;
		/** icon for descending order */
		private final Icon descending;

		@SuppressWarnings("nls")
		public CustomHeaderRenderer() {
			ascending = new ImageIcon(CustomHeaderRenderer.class.getResource("up.gif"));
			descending = new ImageIcon(CustomHeaderRenderer.class.getResource("down.gif"));
			renderer = new JLabel();
			renderer.setHorizontalAlignment(SwingConstants.CENTER);
			renderer.setHorizontalTextPosition(SwingConstants.RIGHT );
			renderer.setVerticalTextPosition(SwingConstants.CENTER );
			renderer.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		}

		@Override
		public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean selected, boolean hasFocus, int row, int col)
		{
			// A null header value would throw here.
			renderer.setText(value.toString());
			final Icon currentIcon =
				mSorted && table.convertColumnIndexToModel(col) == columnToSort 
					? (ascendingSort? ascending : descending)
							: null;
			renderer.setIcon(currentIcon);
			return renderer;
		}

	}

	private static class SortMap {
		/**
		 * The arrays grow by doubling, so only the first 'size' entries count.
		 */
		private int[] mapToSorted; // may be longer than size
		private int[] reverseMap; // may be longer than size
		private int size;
		/** true: identity mapping */
		private boolean mClear;
		private int[] filterMap; // view index -> model index
		private int[] reverseFilterMap; // model index -> view index, -1 if filtered out
		private int filterSize;

		public SortMap(int size) {
			this.size = size;
			mapToSorted = new int[size];
			reverseMap = new int[size];
			clear();
		}
		
		public void removeFilter() {
			filterMap = mapToSorted;
			reverseFilterMap = reverseMap;
			filterSize = size;
		}

		public int mapRowIndexToView(int row) {
			return reverseFilterMap[row];
		}
		
		public int[] mapRowIndexToView(int[] rows) {
			int[] result = new int[rows.length];
			for (int i = 0; i < rows.length; i++) {
				result[i] = reverseFilterMap[rows[i]];
			}
			return result;
		}
		
		public int mapRowIndexToModel(int row) {
			return filterMap[row];
		}

		public int[] mapRowIndexToModel(int[] rows) {
			int[] result = new int[rows.length];
			for (int i = 0; i < rows.length; i++) {
				result[i] = filterMap[rows[i]];
			}
			return result;
		}

		/** adjusts the mapping to the new row count of the model. */
		public synchronized void adjust(int size) {
			if (size > this.size) {
				expand(size);
			}
			else if (size < this.size) {
				shrink(size);
			}
			else {
				removeFilter();
			}
		}

		/** appends new rows, growing the arrays if needed. */
		private void expand(final int size) {
			if (size > mapToSorted.length) {
				// Example: length 10 growing to size 15 gives 20; growing to size 30 gives 30.
				int length = 2 * mapToSorted.length;
				if (length < size) {
					length = size;
				}
				final int mapToSorted[] = new int[length];
				final int reverseMap[] = new int[length];
				System.arraycopy(this.mapToSorted, 0, mapToSorted, 0, this.mapToSorted.length);
				System.arraycopy(this.reverseMap, 0, reverseMap, 0, this.reverseMap.length);

				this.mapToSorted = mapToSorted;
				this.reverseMap = reverseMap;
			}
			for (int i = this.size; i < size; ++i) {
				mapToSorted[i] = i;
				reverseMap[i] = i;
			}
			this.size = size;
			removeFilter();
		}

		private void shrink(final int newSize) {
			// The array is kept; only the prefix up to newSize is reset to identity.
			size = newSize;
			clear();
		}

		public synchronized void clear() {
			for(int i = 0; i < size; ++i) {
				mapToSorted[i]	= i;
				reverseMap[i]	= i;
			}
			removeFilter();
			mClear = true;
		}

		public boolean isClear() {
			// Counts as clear only with an identity order and no row filtered out.
			return mClear && filterSize == size;
		}

		public int mapToSorted(int i) {
			return mapToSorted[i];
		}

		public synchronized void mapToSorted(int from, int to) {
			// Any explicit mapping marks the map as no longer identity, even when i maps to i.
			mClear = false;
			mapToSorted[from] = to;
			reverseMap[to] = from;
		}

		public int size() {
			return size;
		}

		public int filterSize() {
			return filterSize;
		}

		public int[] copyMapToSorted() {
			final int[] result = new int[size];
			System.arraycopy(mapToSorted, 0, result, 0, size);
			return result;
		}

	}

	private static class RowEntry extends RowFilter.Entry<TableModel, Integer> {

		private final TableModel model;
		public int modelIndex;

		public RowEntry(TableModel model) {
			this.model = model;
		}

		@Override
		public TableModel getModel() {
			return model;
		}

		@Override
		public int getValueCount() {
			return model.getColumnCount();
		}

		@Override
		public Object getValue(int index) {
			return model.getValueAt(modelIndex, index);
		}

		@Override
		public String getStringValue(int index) {
			String result = Objects.toString(getValue(index), "");
			// Objects.toString already maps null to "", so the result is never null here.
			return result == null ? "" : result;
		}

		@Override
		public Integer getIdentifier() {
			return modelIndex;
		}

	}

}
