package xcnf.core.view.model;

import java.util.Comparator;
import java.util.Objects;
import java.util.stream.IntStream;

import javax.swing.event.TableModelEvent;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;

/**
 * The layout of the columns of a view as a model with one row per column description: which
 * columns are shown in the table, sorted by or offered as filter, in which position, and how.
 * Changes to the rows are written to the column descriptions at once.
 *
 * <p>The columns of the grid, by index:
 * <ol start="0">
 * <li>PRESENT (Boolean): shown in the table / sorted by / offered as filter, by {@link Type}</li>
 * <li>POSITION (Integer): the position among the present columns, the sort column of the grid</li>
 * <li>WIDTH (Integer): the width in the table</li>
 * <li>SORT_DESC (Boolean): sorted descending</li>
 * <li>NAME (String): the column name</li>
 * <li>LABEL (String): the column label</li>
 * <li>SORT_CTRL (Boolean): sorted by the special order of the column</li>
 * <li>ALIGN (Integer): the alignment set by the user</li>
 * <li>TABLE_COLOUR (Integer): the colour number in the table</li>
 * <li>MASK_COLOUR (Integer): the colour number in the mask</li>
 * <li>DEPENDENT (Boolean): a hidden column shown through its virtual column</li>
 * <li>SLAVE (Boolean): a column following another one</li>
 * <li>COLUMN_INDEX (Integer): the index of the column in the view model</li>
 * <li>VIRTUAL (Boolean): a virtual column standing for dependent ones</li>
 * </ol>
 */
public class GridColumnModel extends SimpleViewModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The part of the layout a grid describes.
	 */
	public enum Type {

		/** The columns of the table. */
		COLUMN,
		/** The columns sorted by. */
		SORT,
		/** The columns offered as filter. */
		FILTER;
	}

	/** The type of the grid that lays out the columns of the table. */
	public static final Type COLUMN_TYPE = Type.COLUMN;

	/**
	 * The indices of the grid columns. They must follow the order of the descriptions built in
	 * init and of the arrays built by rowOf.
	 */
	public static final int PRESENT = 0;
	public static final int POSITION = 1;
	public static final int WIDTH = 2;
	public static final int SORT_DESC = 3;
	public static final int NAME = 4;
	public static final int LABEL = 5;
	public static final int SORT_CTRL = 6;
	public static final int ALIGN = 7;
	public static final int TABLE_COLOUR = 8;
	public static final int MASK_COLOUR = 9;
	public static final int DEPENDENT = 10;
	public static final int SLAVE = 11;
	public static final int COLUMN_INDEX = 12;
	public static final int VIRTUAL = 13;

	private final AbstractColumnDesc[] columnDescs;
	private final Type type;

	/**
	 * @param ctx the context
	 * @param columnDescs the column descriptions to lay out, one row each
	 * @param type the part of the layout
	 */
	public GridColumnModel(ViewContext ctx, AbstractColumnDesc[] columnDescs, Type type) {
		super(ctx);
		this.columnDescs = Objects.requireNonNull(columnDescs);
		this.type = Objects.requireNonNull(type);
		// Every change of a row, from an editor or from moving rows, goes to its description.
		addTableModelListener(this::writeToColumnDescs);
	}

	public final Type getType() {
		return type;
	}

	/**
	 * Fills the grid with a row per column description, in the order of the descriptions.
	 */
	public void init() {
		// Only PRESENT, WIDTH in a COLUMN grid, and SORT_DESC and SORT_CTRL in a SORT grid get a
		// non-zero editable value.
		AbstractColumnDesc[] gridColumns = {
				gridColumn(new ColumnDescBoolean("PRESENT"), "Anzeigen", 2),
				gridColumn(new ColumnDescInteger("POSITION"), "Position", 0),
				gridColumn(new ColumnDescInteger("WIDTH"), "Breite", type == Type.COLUMN ? 2 : 0),
				gridColumn(new ColumnDescBoolean("SORT_DESC"), "Absteigend", type == Type.SORT ? 2 : 0),
				gridColumn(new ColumnDescString("NAME"), "Name", 0),
				gridColumn(new ColumnDescString("LABEL"), "Bezeichnung", 0),
				gridColumn(new ColumnDescBoolean("SORT_CTRL"), "Spezielle Sortierung", type == Type.SORT ? 2 : 0),
				gridColumn(new ColumnDescInteger("ALIGN"), "Ausrichtung", 0),
				gridColumn(new ColumnDescInteger("TABLE_COLOUR"), "Tabellenfarbe", 0),
				gridColumn(new ColumnDescInteger("MASK_COLOUR"), "Maskenfarbe", 0),
				gridColumn(new ColumnDescBoolean("DEPENDENT"), "Abhängig", 0),
				gridColumn(new ColumnDescBoolean("SLAVE"), "Folgespalte", 0),
				gridColumn(new ColumnDescInteger("COLUMN_INDEX"), "Spaltenindex", 0),
				gridColumn(new ColumnDescBoolean("VIRTUAL"), "Virtuell", 0) };
		// the table of the grid shows the columns edited in it, the position, name and label
		for (AbstractColumnDesc gridColumn : gridColumns) {
			gridColumn.viewable = gridColumn.editable != 0;
		}
		gridColumns[POSITION].viewable = gridColumns[NAME].viewable = gridColumns[LABEL].viewable = true;
		setColumnDesc(getViewContext(), gridColumns);
		// Row i is built from description i and holds i in COLUMN_INDEX. Reordering the rows by
		// POSITION therefore leaves each description reachable through its value index.
		Object[][] data = new Object[columnDescs.length][];
		for (int i = 0; i < columnDescs.length; i++) {
			data[i] = rowOf(columnDescs[i], i);
		}
		// With the listeners detached, loading the rows and setting keys and sort column send no
		// UPDATE to writeToColumnDescs. Nothing is written back or repacked while the grid is
		// being filled. The finally block attaches them again even if a step fails.
		setListenersDisabled(true);
		try {
			setData(data.length, data);
			setKeys(new int[] { NAME });
			setSortColumn("POSITION", false);
		} finally {
			setListenersDisabled(false);
		}
	}

	/**
	 * @param rowIndex a row of this grid
	 * @return the column description the row lays out
	 */
	public final AbstractColumnDesc getColumnDescOfRow(int rowIndex) {
		// The value index, not the row index, picks the description, since row i of init stays
		// value index i whatever order the rows are shown in.
		return columnDescs[getValueIndex(rowIndex)];
	}

	private AbstractColumnDesc gridColumn(AbstractColumnDesc columnDesc, String label, int editable) {
		columnDesc.columnLabel = label;
		columnDesc.maskLabel = label;
		columnDesc.editable = editable;
		return columnDesc;
	}

	private Object[] rowOf(AbstractColumnDesc columnDesc, int columnIndex) {
		// VIRTUAL is the last grid column, so the row has one cell per grid column.
		Object[] row = new Object[VIRTUAL + 1];
		switch (type) {
		case SORT:
			row[PRESENT] = columnDesc.sortPresent;
			row[POSITION] = columnDesc.sortPosition;
			break;
		case FILTER:
			row[PRESENT] = columnDesc.filterPresent;
			row[POSITION] = columnDesc.filterPosition;
			break;
		default:
			row[PRESENT] = columnDesc.columnPresent;
			row[POSITION] = columnDesc.columnPosition;
		}
		row[WIDTH] = columnDesc.columnWidth;
		row[SORT_DESC] = columnDesc.sortDesc;
		row[NAME] = columnDesc.columnName;
		// Without a label the name is shown in its place.
		row[LABEL] = columnDesc.getColumnLabel() == null ? columnDesc.columnName : columnDesc.getColumnLabel();
		row[SORT_CTRL] = columnDesc.sortCtrl;
		row[ALIGN] = columnDesc.align;
		row[TABLE_COLOUR] = columnDesc.tableColourNr;
		row[MASK_COLOUR] = columnDesc.maskColourNr;
		row[DEPENDENT] = columnDesc.dependent;
		row[SLAVE] = columnDesc.slave;
		row[COLUMN_INDEX] = columnIndex;
		row[VIRTUAL] = columnDesc.virtual;
		return row;
	}

	private void writeToColumnDescs(TableModelEvent event) {
		// Inserts and deletes are not written back. The column count check skips events fired
		// before init has set all grid columns.
		if (event.getType() != TableModelEvent.UPDATE || getColumnCount() <= VIRTUAL) {
			return;
		}
		int rowCount = getRowCount();
		// Event rows can lie outside the rows, e.g. up to Integer.MAX_VALUE for a change of all
		// rows, so they are clamped to 0 and rowCount - 1.
		int firstRow = Math.max(0, event.getFirstRow());
		int lastRow = Math.min(rowCount - 1, event.getLastRow());
		for (int row = firstRow; row <= lastRow; row++) {
			writeToColumnDesc(row);
		}
		// Only a change of PRESENT, or of whole rows, can open or close a gap among the positions.
		// An update of POSITION alone, as packPositions makes, does not pack again.
		if (event.getColumn() == PRESENT || event.getColumn() == TableModelEvent.ALL_COLUMNS) {
			packPositions();
		}
	}

	/**
	 * Numbers the present rows from 0 in the order of their positions, since the table shows the
	 * columns at the positions 0 to n-1 only.
	 */
	private void packPositions() {
		// The sort is stable, so present rows with equal positions keep their row order. Present
		// rows at positions 0, 3 and 7 become 0, 1 and 2.
		int[] present = IntStream.range(0, getRowCount()).filter(row -> Boolean.TRUE.equals(getValueAt(row, PRESENT)))
				.boxed().sorted(Comparator.comparingInt(row -> intValueAt(row, POSITION))).mapToInt(Integer::intValue)
				.toArray();
		for (int i = 0; i < present.length; i++) {
			if (intValueAt(present[i], POSITION) != i) {
				// Only positions that differ are set, so an already packed grid causes no further
				// updates.
				setValueAt(i, present[i], POSITION);
			}
		}
	}

	/**
	 * Only the present flag, the position and, by type, the sort flags or the width are written
	 * back. The other grid columns are shown only.
	 */
	private void writeToColumnDesc(int rowIndex) {
		AbstractColumnDesc columnDesc = getColumnDescOfRow(rowIndex);
		boolean present = Boolean.TRUE.equals(getValueAt(rowIndex, PRESENT));
		int position = intValueAt(rowIndex, POSITION);
		switch (type) {
		case SORT:
			columnDesc.setSortPresent(present);
			columnDesc.setSortPosition(position);
			columnDesc.sortDesc = Boolean.TRUE.equals(getValueAt(rowIndex, SORT_DESC));
			columnDesc.sortCtrl = Boolean.TRUE.equals(getValueAt(rowIndex, SORT_CTRL));
			break;
		case FILTER:
			columnDesc.setFilterPresent(present);
			columnDesc.setFilterPosition(position);
			break;
		default:
			columnDesc.setColumnPresent(present);
			columnDesc.setColumnPosition(position);
			columnDesc.setColumnWidth(intValueAt(rowIndex, WIDTH));
		}
	}

	private int intValueAt(int rowIndex, int columnIndex) {
		Object value = getValueAt(rowIndex, columnIndex);
		// An empty or non-numeric cell counts as 0.
		return value instanceof Number number ? number.intValue() : 0;
	}
}
