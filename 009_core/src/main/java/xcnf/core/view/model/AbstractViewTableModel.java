package xcnf.core.view.model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Base of the view models: table model events, {@link ViewModelListener view model listeners} and
 * the parameter values of the query.
 */
public abstract class AbstractViewTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Not final, because clone gives the copy its own map.
	 */
	private Map<String, Object> parameterMap = new HashMap<>();

	/**
	 * @param length the length of the map
	 * @return a row map of the given length without rows, i.e. every entry -1
	 */
	protected static int[] createEmptyRowMap(int length) {
		// -1 marks a position that maps to no row. A fresh int[] starts at 0, which is a valid row
		// index.
		int[] rowMap = new int[length];
		Arrays.fill(rowMap, -1);
		return rowMap;
	}

	/**
	 * Tells the listeners that the values of all rows may have changed while the rows themselves
	 * stayed; without rows this is a data change.
	 */
	public void fireTableDataUpdated() {
		// With no rows, fireTableRowsUpdated(0, -1) would name an empty range, so a data change is
		// sent instead. With 3 rows the update covers rows 0 to 2.
		int rowCount = getRowCount();
		if (rowCount > 0) {
			fireTableRowsUpdated(0, rowCount - 1);
		} else {
			fireTableDataChanged();
		}
	}

	public void addViewModelListener(ViewModelListener listener) {
		// Kept in the inherited listener list next to the table model listeners. The class key
		// keeps the two kinds apart.
		listenerList.add(ViewModelListener.class, listener);
	}

	public void removeViewModelListener(ViewModelListener listener) {
		listenerList.remove(ViewModelListener.class, listener);
	}

	/**
	 * Removes all table model and view model listeners.
	 */
	public void removeAllListeners() {
		// getTableModelListeners returns an array, so removing listeners while looping over it is
		// allowed.
		for (TableModelListener listener : getTableModelListeners()) {
			removeTableModelListener(listener);
		}
		for (ViewModelListener listener : listenerList.getListeners(ViewModelListener.class)) {
			removeViewModelListener(listener);
		}
	}

	public void fireViewModelCleared() {
		// The subclass must implement ViewModel, otherwise this cast throws ClassCastException.
		// One event object goes to every listener.
		ViewModelEvent event = new ViewModelEvent((ViewModel) this);
		// getListeners returns a new array, so a listener may remove itself during the call
		// without disturbing the loop.
		for (ViewModelListener listener : listenerList.getListeners(ViewModelListener.class)) {
			listener.viewModelCleared(event);
		}
	}

	public void fireViewModelRefreshStarted() {
		ViewModelEvent event = new ViewModelEvent((ViewModel) this);
		for (ViewModelListener listener : listenerList.getListeners(ViewModelListener.class)) {
			listener.viewModelRefreshStarted(event);
		}
	}

	public void fireViewModelRefreshEnded() {
		ViewModelEvent event = new ViewModelEvent((ViewModel) this);
		for (ViewModelListener listener : listenerList.getListeners(ViewModelListener.class)) {
			listener.viewModelRefreshEnded(event);
		}
	}

	public void fireViewModelLoaded() {
		ViewModelEvent event = new ViewModelEvent((ViewModel) this);
		for (ViewModelListener listener : listenerList.getListeners(ViewModelListener.class)) {
			listener.viewModelLoaded(event);
		}
	}

	/**
	 * A copy starts without listeners, which belong to the original, and with its own parameter
	 * values.
	 */
	@Override
	protected AbstractViewTableModel clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly. Without the next two lines, copy and original would
		// share one listener list and one parameter map.
		AbstractViewTableModel clone = (AbstractViewTableModel) super.clone();
		clone.listenerList = new EventListenerList();
		// Only the map is copied. The parameter values themselves are shared with the original.
		clone.parameterMap = new HashMap<>(parameterMap);
		return clone;
	}

	/**
	 * @return the value of a query parameter held by this model
	 */
	public Optional<Object> getParameterValue(String name) {
		// A missing name and a name held with null both give an empty Optional.
		return Optional.ofNullable(parameterMap.get(name));
	}

	/**
	 * Holds the value of a query parameter in this model.
	 *
	 * @return the value held before
	 */
	public Optional<Object> putParameterValue(String name, Object value) {
		// A null value is held as such and later reads as empty.
		return Optional.ofNullable(parameterMap.put(name, value));
	}
}
