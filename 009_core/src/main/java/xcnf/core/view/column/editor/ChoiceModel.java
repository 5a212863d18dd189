package xcnf.core.view.column.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;

import xcnf.core.keylist.Keylist;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescLong;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.SimpleFilterModel;

/**
 * The entries of a choice dialog with their selection, shown as filter of a base model whose
 * columns are the selection flag (SEL), the key (KEY) and the text (VALUE). A choice is stored
 * either as sum of the chosen bit keys or, ordered, as the chosen keys in their order.
 */
public class ChoiceModel extends SimpleFilterModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The same indices hold in the base model and in this filter model.
	 */
	static final int SEL = 0;
	static final int KEY = 1;
	static final int VALUE = 2;

	public ChoiceModel() {
		super();
	}

	/**
	 * @param viewModelToFilter the base model of the entries
	 */
	public ChoiceModel(final ViewModel viewModelToFilter) {
		super(viewModelToFilter);
	}

	/**
	 * Takes the model of the entries; all of them are shown.
	 */
	public void setBaseModel(final ViewModel baseModel) {
		filteredViewModel = baseModel;
		setViewContext(baseModel.getViewContext());
		preInit();
		mapRowsToBase();
	}

	/**
	 * Takes the entries of a keylist.
	 */
	void setKeylist(final Keylist<?, ?> keylist) {
		final ViewModel keylistModel = keylist.getModel();
		final List<Object[]> entries = new ArrayList<>();
		boolean longKeys = false;
		for (int row = 0; row < keylistModel.getRowCount(); row++) {
			final Object key = keylistModel.getValueAt(row, keylist.getKeyIndex());
			// A single Long key makes the key column long; otherwise it is an Integer column.
			longKeys |= key instanceof Long;
			entries.add(new Object[] { key, Objects.toString(keylistModel.getValueAt(row, keylist.getValueIndex()), "") });
		}
		final ColumnBaseModel baseModel = new ColumnBaseModel(keylistModel.getViewContext());
		baseModel.setEntries(longKeys ? new ColumnDescLong("KEY") : new ColumnDescInteger("KEY"), entries);
		setBaseModel(baseModel);
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		return columnIndex == SEL;
	}

	private boolean isSelected(final int row) {
		return Boolean.TRUE.equals(getValueAt(row, SEL));
	}

	/**
	 * Selects the entries whose bit key is contained in the sum.
	 */
	public void load(final Number value) {
		final long keys = value == null ? 0 : value.longValue();
		final ViewModel base = filteredViewModel;
		for (int row = 0; row < base.getRowCount(); row++) {
			// A key is selected only if all its bits are in the sum, and key 0 never: sum 5
			// selects keys 1 and 4 but not 2 or 3 (3 & 5 is 1, not 3).
			final boolean selected = base.getValueAt(row, KEY) instanceof Number key && key.longValue() != 0
					&& (keys & key.longValue()) == key.longValue();
			// Written into the base model, so the flag holds for rows the filter hides too.
			base.setValueAt(Boolean.valueOf(selected), row, SEL);
		}
		mapRowsToBase();
	}

	/**
	 * @return the sum of the bit keys of the selected entries shown, Long if the keys are
	 */
	public Number storeToValue() {
		long keys = 0;
		boolean longKeys = false;
		for (int row = 0; row < getRowCount(); row++) {
			// Only rows shown by the filter count.
			if (isSelected(row) && getValueAt(row, KEY) instanceof Number key) {
				// ORed, not added, so shared bits count once: keys 1 and 3 give 3.
				keys |= key.longValue();
				longKeys |= key instanceof Long;
			}
		}
		// The result is an Integer unless a selected key is a Long.
		return longKeys ? Long.valueOf(keys) : Integer.valueOf((int) keys);
	}

	/**
	 * Selects the entries whose keys are given, separated by blanks, and shows them first in the
	 * given order.
	 */
	public void loadNumFromString(final String text) {
		// Blank or null text selects nothing.
		final List<String> keys = text == null || text.isBlank() ? List.of() : Arrays.asList(text.trim().split("\\s+"));
		final ViewModel base = filteredViewModel;
		final int[] order = new int[base.getRowCount()];
		int next = 0;
		for (String key : keys) {
			for (int row = 0; row < base.getRowCount(); row++) {
				// A key matching several rows takes all of them in base order; a key repeated in
				// the text adds no row twice.
				if (key.equals(Objects.toString(base.getValueAt(row, KEY), null)) && !contains(order, next, row)) {
					order[next++] = row;
				}
			}
		}
		// The first selectedCount entries of order are the selected rows in text order; the
		// unselected rows follow in base order, so order holds every row once.
		final int selectedCount = next;
		for (int row = 0; row < base.getRowCount(); row++) {
			base.setValueAt(Boolean.valueOf(contains(order, selectedCount, row)), row, SEL);
			if (!contains(order, selectedCount, row)) {
				order[next++] = row;
			}
		}
		// The row map is replaced directly, so all rows are shown in that order.
		myRowMap = order;
		myRowCount = order.length;
		updateSwitch();
		fireTableDataChanged();
	}

	private static boolean contains(final int[] rows, final int count, final int row) {
		for (int i = 0; i < count; i++) {
			if (rows[i] == row) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the keys of the selected entries in the order shown, separated by blanks
	 */
	public String storeNumToString() {
		// Same blank-separated form as loadNumFromString reads.
		final StringJoiner keys = new StringJoiner(" ");
		for (int row = 0; row < getRowCount(); row++) {
			if (isSelected(row)) {
				keys.add(Objects.toString(getValueAt(row, KEY), ""));
			}
		}
		return keys.toString();
	}
}
