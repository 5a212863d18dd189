package xcnf.core.view.column;

import java.util.EnumMap;
import java.util.Map;

import xcnf.core.view.model.GridColumnModel;

/**
 * Column standing for a group of value columns that don't exist in the database, e.g. the value
 * columns of a cross table. It is followed by the hidden (dependent) columns of its first value
 * and, for each further value, a slave column with its dependent columns. It keeps the alignment,
 * colours and width of each value and passes them on to the dependent columns of the value.
 */
public final class ColumnDescVirtual extends ColumnDescString {

	private static final long serialVersionUID = 1L;

	/**
	 * The settings kept per value.
	 */
	public enum Type {
		ALIGN, ALIGNMENT, TABLE_COLOUR, MASK_COLOUR, WIDTH
	}

	/**
	 * One array per setting, indexed by the number of the value; all arrays have the same length.
	 */
	private final Map<Type, int[]> values = new EnumMap<>(Type.class);

	private ColumnDescVirtual(final String columnName, final int valueCount) {
		super(columnName);
		virtual = true;
		for (Type type : Type.values()) {
			// There is at least one slot, so a value count of 0 or less still holds the settings
			// of the first value.
			values.put(type, new int[Math.max(1, valueCount)]);
		}
	}

	/**
	 * @param valueCount the number of values of the group
	 * @param columnName the name of the column
	 * @return the virtual column of a group of values
	 */
	public static ColumnDescVirtual makeColumnDescVirtual(final int valueCount, final String columnName) {
		return new ColumnDescVirtual(columnName, valueCount);
	}

	/**
	 * @return the index of the virtual column the column belongs to, -1 if it belongs to none
	 */
	public static int getMasterColumn(final AbstractColumnDesc[] columnDescs, final int column) {
		// Walks back from the column. The column itself never ends the search, but an earlier
		// column that is neither dependent nor slave does. E.g. virtual at 2, dependent at 3,
		// slave at 4 and dependent at 5: column 5 gives 2.
		for (int i = column; i >= 0; i--) {
			final AbstractColumnDesc columnDesc = columnDescs[i];
			if (columnDesc instanceof ColumnDescVirtual) {
				return i;
			}
			if (i != column && !columnDesc.dependent && !columnDesc.slave) {
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Sets a setting for all values.
	 *
	 * @param type         the setting
	 * @param valuesToSet  the setting of each value
	 */
	public void setValues(final Type type, final int[] valuesToSet) {
		final int[] settings = values.get(type);
		// Extra given values are dropped; a shorter array leaves the remaining values as they
		// were.
		System.arraycopy(valuesToSet, 0, settings, 0, Math.min(valuesToSet.length, settings.length));
	}

	/**
	 * Sets a setting of the value a column belongs to.
	 *
	 * @param type        the setting
	 * @param columnDescs the columns of the model
	 * @param value       the new setting
	 * @param column      a column of the value: its slave or one of its dependent columns
	 */
	public void setValue(final Type type, final AbstractColumnDesc[] columnDescs, final int value, final int column) {
		final int[] settings = values.get(type);
		final int valueIndex = valueIndexOf(columnDescs, column);
		// A column beyond the value count changes nothing.
		if (valueIndex >= 0 && valueIndex < settings.length) {
			settings[valueIndex] = value;
		}
	}

	/**
	 * @return the number of the value the column belongs to: the slave columns between this
	 *         column and it
	 */
	private int valueIndexOf(final AbstractColumnDesc[] columnDescs, final int column) {
		// E.g. virtual at 3, dependent at 4 and 5, slave at 6, dependent at 7: columns 4 and 5
		// give 0, columns 6 and 7 give 1.
		final int master = indexIn(columnDescs);
		int valueIndex = 0;
		for (int i = master + 1; i <= column && i < columnDescs.length; i++) {
			if (columnDescs[i].slave) {
				valueIndex++;
			}
		}
		return valueIndex;
	}

	private int indexIn(final AbstractColumnDesc[] columnDescs) {
		for (int i = 0; i < columnDescs.length; i++) {
			// Found by identity, so an equal clone in the array does not count.
			if (columnDescs[i] == this) {
				return i;
			}
		}
		throw new IllegalArgumentException("virtual column " + columnName + " is not among the columns");
	}

	/**
	 * Passes the settings of each value on to its dependent columns. Only the table layout carries
	 * such settings; for the sort and filter layouts nothing is passed on.
	 *
	 * @param gridType    the kind of layout the columns are configured for
	 * @param columnDescs the columns of the model
	 * @param master      the position of this column
	 */
	public void configureDependent(final GridColumnModel.Type gridType, final AbstractColumnDesc[] columnDescs, final int master) {
		if (gridType != GridColumnModel.Type.COLUMN) {
			return;
		}
		int valueIndex = 0;
		for (int i = indexIn(columnDescs) + 1; i < columnDescs.length; i++) {
			final AbstractColumnDesc columnDesc = columnDescs[i];
			// A slave starts the next value and takes none of the settings itself.
			if (columnDesc.slave) {
				valueIndex++;
				continue;
			}
			// The first column that is neither slave nor dependent ends the group.
			if (!columnDesc.dependent) {
				break;
			}
			// Columns past the last stored value keep their own settings.
			if (valueIndex >= values.get(Type.ALIGN).length) {
				break;
			}
			columnDesc.align = values.get(Type.ALIGN)[valueIndex];
			columnDesc.alignment = values.get(Type.ALIGNMENT)[valueIndex];
			columnDesc.tableColourNr = values.get(Type.TABLE_COLOUR)[valueIndex];
			columnDesc.maskColourNr = values.get(Type.MASK_COLOUR)[valueIndex];
			// A width of 0 or less leaves the column's own width.
			if (values.get(Type.WIDTH)[valueIndex] > 0) {
				columnDesc.setColumnWidth(values.get(Type.WIDTH)[valueIndex]);
			}
		}
	}

	/**
	 * Places the dependent columns of this column one after another in the given layout.
	 *
	 * @param gridType    the kind of layout the columns are configured for
	 * @param columnDescs the columns of the model
	 * @param index       the index of this column
	 * @param position    the position of the first dependent column
	 * @param present     whether the columns are shown
	 */
	public void setPosDependent(final GridColumnModel.Type gridType, final AbstractColumnDesc[] columnDescs, final int index,
			final int position, final boolean present) {
		int nextPosition = position;
		// Slaves get no position but do not end the group. Positions run on across values, e.g.
		// position 5 and three dependent columns give 5, 6 and 7.
		for (int i = index + 1; i < columnDescs.length; i++) {
			final AbstractColumnDesc columnDesc = columnDescs[i];
			if (!columnDesc.dependent && !columnDesc.slave) {
				break;
			}
			if (columnDesc.dependent) {
				switch (gridType) {
				case COLUMN -> {
					columnDesc.setColumnPosition(nextPosition++);
					columnDesc.setColumnPresent(present);
				}
				case SORT -> {
					columnDesc.setSortPosition(nextPosition++);
					columnDesc.setSortPresent(present);
				}
				case FILTER -> {
					columnDesc.setFilterPosition(nextPosition++);
					columnDesc.setFilterPresent(present);
				}
				}
			}
		}
	}
}
