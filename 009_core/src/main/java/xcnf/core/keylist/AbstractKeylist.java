/*
 * Loads the entries once through the subclass's load(), then builds two lookups over the base
 * model (or over the filter model itself when it has no base model): key to first row, and value
 * text to first key. init() runs the load only once, and each lookup calls it first, so no lookup
 * reads the empty start maps. reload() loads again, re-evaluates the filter model and rebuilds the
 * lookups; before init() it only initializes. Because lookups read the base model, entries hidden
 * by the valid selector still resolve.
 */
package xcnf.core.keylist;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.google.common.base.MoreObjects;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;

/**
 * Base of the loaded keylists: {@link #load()} fills {@link #keylistDataModel}, from which the key
 * and value lookups are built. Valid entries are shown through a check selector on the valid
 * column.
 */
public abstract sealed class AbstractKeylist<K, V> implements Keylist<K, V> permits BuildinKeylist, ExternalKeylist {

	protected FilterModel keylistDataModel;

	protected int keyIndex;

	protected int valueIndex = 1;

	/**
	 * -1 means there is no valid column, so no valid selector is added and getValidSelector()
	 * returns null.
	 */
	protected int validIndex = -1;

	private final String keylistName;

	/**
	 * Keys are stored normalized; rehash() replaces the whole map rather than filling it in place.
	 */
	private Map<Object, Integer> rowByKey = Collections.emptyMap();

	private Map<String, K> keyByValue = Collections.emptyMap();

	private AbstractSelector valueSelector;

	private AbstractSelector validSelector;

	private boolean initialized;

	private boolean reload;

	/**
	 * Unlike reload, this flag is never cleared here, so once set, mustReload() stays true.
	 */
	private boolean staticReload;

	protected AbstractKeylist(final String keylistName) {
		this.keylistName = keylistName;
	}

	/**
	 * Fills {@link #keylistDataModel} with the entries.
	 */
	public abstract void load();

	@Override
	public String getKeylistName() {
		return keylistName;
	}

	@Override
	public synchronized void init() {
		if (initialized) {
			return;
		}
		load();
		valueSelector = keylistDataModel.addSelector(valueIndex, FilterModel.TEXT_SELECTOR);
		if (validIndex != -1) {
			validSelector = keylistDataModel.addSelector(validIndex, FilterModel.CHECK_SELECTOR);
			keylistDataModel.enableSelector(validSelector, true);
			// The selector was just enabled, so evaluate() applies it to the loaded rows.
			keylistDataModel.evaluate();
		}
		rehash();
		// This is set only after load() and rehash() succeed; if load() throws, the next call
		// tries again.
		initialized = true;
	}

	@Override
	public synchronized void reload() throws Exception {
		// The flag is cleared before loading, so it is false even if load() throws.
		reload = false;
		if (!initialized) {
			init();
			return;
		}
		load();
		keylistDataModel.evaluate();
		rehash();
	}

	@Override
	public synchronized void rehash() {
		final ViewModel baseModel = baseModelOf(keylistDataModel);
		final int rows = baseModel.getRowCount();
		// Twice the row count keeps the map below the default 0.75 load factor; for example, 10
		// rows give a capacity of 20.
		final Map<Object, Integer> rowMap = new HashMap<>(rows * 2);
		final Map<String, K> keyMap = new HashMap<>(rows * 2);
		for (int row = 0; row < rows; row++) {
			@SuppressWarnings("unchecked")
			final K key = (K) baseModel.getValueAt(row, keyIndex);
			final Object value = baseModel.getValueAt(row, valueIndex);
			// For a duplicate key the first row wins.
			rowMap.putIfAbsent(normalized(key), row);
			if (value != null) {
				// Values are matched by their text; the first key wins for a repeated text, and
				// rows with a null value have no text entry.
				keyMap.putIfAbsent(value.toString(), key);
			}
		}
		rowByKey = rowMap;
		keyByValue = keyMap;
	}

	/**
	 * Integral keys are looked up by their long value, so an Integer key is found by a Long too.
	 */
	private static Object normalized(final Object key) {
		// Integer 5 and Long 5 both become 5L; Double and other types stay as they are, so 5.0
		// won't find 5.
		if (key instanceof Integer || key instanceof Long || key instanceof Short || key instanceof Byte) {
			return ((Number) key).longValue();
		}
		return key;
	}

	@Override
	public void setReload(final boolean reload) {
		this.reload = reload;
	}

	@Override
	public void setStaticReload(final boolean staticReload) {
		this.staticReload = staticReload;
	}

	@Override
	public boolean mustReload() {
		return reload || staticReload;
	}

	@Override
	@SuppressWarnings("unchecked")
	public V getValue(final Object key) {
		final int row = getRow(key);
		return row == -1 ? null : (V) baseModelOf(keylistDataModel).getValueAt(row, valueIndex);
	}

	@Override
	public boolean containsKey(final Object key) {
		return getRow(key) != -1;
	}

	@Override
	public K getKey(final String value) {
		init();
		return value == null ? null : keyByValue.get(value);
	}

	@Override
	public int getRow(final Object key) {
		init();
		if (key == null) {
			return -1;
		}
		// An unknown key gives -1, the same result as a null key.
		return Objects.requireNonNullElse(rowByKey.get(normalized(key)), -1);
	}

	@Override
	public Map<String, K> getValueMap() {
		init();
		return Collections.unmodifiableMap(keyByValue);
	}

	/**
	 * @return the filter model; the keylist is loaded first if it isn't yet
	 */
	@Override
	public FilterModel getModel() {
		init();
		return keylistDataModel;
	}

	@Override
	public ViewModel getBaseModel() {
		init();
		return baseModelOf(keylistDataModel);
	}

	private static ViewModel baseModelOf(final FilterModel model) {
		final ViewModel baseModel = model.getBaseModel();
		return baseModel != null ? baseModel : model;
	}

	@Override
	public int getKeyIndex() {
		return keyIndex;
	}

	@Override
	public int getValueIndex() {
		return valueIndex;
	}

	@Override
	public int getValidIndex() {
		return validIndex;
	}

	@Override
	public AbstractSelector getValueSelector() {
		return valueSelector;
	}

	@Override
	public AbstractSelector getValidSelector() {
		return validSelector;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("name", keylistName).toString();
	}
}
