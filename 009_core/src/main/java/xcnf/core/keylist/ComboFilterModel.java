package xcnf.core.keylist;

import java.util.Objects;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import xcnf.core.view.model.filter.FilterModel;

/**
 * Combo box model over the value column of a keylist's filter model; a nullable list starts with
 * an empty entry. It follows the rows the filter model shows.
 */
public final class ComboFilterModel extends AbstractListModel<Object> implements ComboBoxModel<Object>, TableModelListener {

	private static final long serialVersionUID = 1L;

	private static final String EMPTY_ENTRY = "";

	private FilterModel model;

	private int valueIndex;

	private boolean nullable;

	private Object selectedItem;

	/**
	 * @param filterModel the keylist's filter model
	 * @param valueIndex  the column of the values
	 * @param nullable    true if no value may be chosen
	 */
	public void setContext(final FilterModel filterModel, final int valueIndex, final boolean nullable) {
		// The former model is unhooked so its changes no longer refresh this list.
		if (model != null) {
			model.removeTableModelListener(this);
		}
		this.model = filterModel;
		this.valueIndex = valueIndex;
		this.nullable = nullable;
		// filterModel must not be null; a null fails here after the fields are set.
		model.addTableModelListener(this);
		// With no rows the range is 0 to 0, never negative.
		fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
	}

	@Override
	public int getSize() {
		if (model == null) {
			return 0;
		}
		// A nullable list has one extra element at the top for the empty entry.
		return nullable ? model.getRowCount() + 1 : model.getRowCount();
	}

	@Override
	public Object getElementAt(final int index) {
		if (nullable) {
			// Shifted past the empty entry: combo index 3 is model row 2.
			return index == 0 ? EMPTY_ENTRY : model.getValueAt(index - 1, valueIndex);
		}
		return model.getValueAt(index, valueIndex);
	}

	@Override
	public void setSelectedItem(final Object item) {
		// Selecting an equal item fires no event.
		if (!Objects.equals(selectedItem, item)) {
			selectedItem = item;
			// The range -1 to -1 reports a change of the selection, not of the elements.
			fireContentsChanged(this, -1, -1);
		}
	}

	@Override
	public Object getSelectedItem() {
		return selectedItem;
	}

	@Override
	public void tableChanged(final TableModelEvent event) {
		fireContentsChanged(this, 0, Math.max(0, getSize() - 1));
	}
}
