package xcnf.core.util;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

/**
 * A map filled from the rows of a view: one column gives the keys, another the values. The view
 * is read on {@link #loadAll()} or on the first access.
 */
public final class ViewMap extends AbstractMap<Object, Object> {

	private final Map<Object, Object> entries;
	private final ViewContext context;
	private final String viewName;
	private final String whereClause;
	private final String keyColumn;
	private final String valueColumn;
	private boolean loaded;

	/**
	 * @param entries the map that stores the entries, {@code null} for a plain hash map
	 * @param context the context of the view
	 * @param viewName the name of the view
	 * @param whereClause the condition selecting the rows
	 * @param keyColumn the column of the keys
	 * @param valueColumn the column of the values
	 */
	public ViewMap(Map<Object, Object> entries, ViewContext context, String viewName, String whereClause, String keyColumn,
			String valueColumn) {
		// A null map gets a fresh hash map; a given map is stored as is, so loading writes into
		// it, and entries it already holds stay.
		this.entries = entries == null ? new HashMap<>() : entries;
		this.context = context;
		this.viewName = viewName;
		this.whereClause = whereClause;
		this.keyColumn = keyColumn;
		this.valueColumn = valueColumn;
	}

	/**
	 * Reads the rows of the view and stores them.
	 */
	public void loadAll() {
		final ViewModel model = ViewModelGenerators.generateViewModel(context, viewName, whereClause);
		final int keyIndex = model.findColumn(keyColumn);
		final int valueIndex = model.findColumn(valueColumn);
		// Checked before any row is stored, so a missing column leaves the map unchanged. If both
		// columns are missing, the message names the key column.
		if (keyIndex == -1 || valueIndex == -1) {
			throw new IllegalStateException("view " + viewName + " has no column " + (keyIndex == -1 ? keyColumn : valueColumn));
		}
		for (int row = 0; row < model.getRowCount(); row++) {
			// With duplicate keys the later row replaces the earlier one.
			entries.put(model.getValueAt(row, keyIndex), model.getValueAt(row, valueIndex));
		}
		// Set only after a complete load, so a failing load is tried again on the next access.
		// Calling loadAll again re-reads and overwrites values, but never removes entries.
		loaded = true;
	}

	/**
	 * Every read goes through here. AbstractMap builds size, isEmpty, values and its other reads
	 * on entrySet, so they load the view too.
	 */
	private Map<Object, Object> entries() {
		if (!loaded) {
			loadAll();
		}
		return entries;
	}

	/**
	 * Overridden so lookups use the stored map directly instead of AbstractMap's scan over the
	 * entry set.
	 */
	@Override
	public Object get(Object key) {
		return entries().get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return entries().containsKey(key);
	}

	@Override
	public Set<Map.Entry<Object, Object>> entrySet() {
		return entries().entrySet();
	}
}
