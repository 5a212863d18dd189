package xcnf.core.keylist;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;

/**
 * A list of keys and the texts (values) shown for them, held in a filter model whose base model
 * has a key, a value and optionally a valid column.
 *
 * @param <K> type of the keys
 * @param <V> type of the values
 */
public interface Keylist<K, V> {

	/**
	 * @return the name under which the keylist is managed
	 */
	String getKeylistName();

	/**
	 * Loads the keylist if not done yet.
	 */
	void init();

	/**
	 * Loads the entries again.
	 *
	 * @throws Exception if they can't be loaded
	 */
	void reload() throws Exception;

	/**
	 * Rebuilds the lookup of keys and values from the model.
	 */
	void rehash();

	/**
	 * @param reload true to reload the keylist at its next use
	 */
	void setReload(boolean reload);

	/**
	 * @param reload true to reload the keylist at every use
	 */
	void setStaticReload(boolean reload);

	/**
	 * @return true if the keylist is to be reloaded before its next use
	 */
	boolean mustReload();

	/**
	 * @return the value of the key, null if it has none
	 */
	V getValue(Object key);

	/**
	 * @return true if there is an entry for the key
	 */
	boolean containsKey(Object key);

	/**
	 * @return the key of the value's text, null if there is none
	 */
	K getKey(String value);

	/**
	 * @return the row of the key in the base model, -1 if there is none
	 */
	int getRow(Object key);

	/**
	 * @return the values' texts and their keys
	 */
	Map<String, K> getValueMap();

	/**
	 * @return the filter model showing the valid entries
	 */
	FilterModel getModel();

	/**
	 * @return the model holding all entries
	 */
	ViewModel getBaseModel();

	/**
	 * Column of the key; Entries.from reads it from the rows of the filter model.
	 */
	int getKeyIndex();

	int getValueIndex();

	/**
	 * @return the column of the valid flag, -1 if there is none
	 */
	int getValidIndex();

	/**
	 * @return the selector filtering the entries by an entered text
	 */
	AbstractSelector getValueSelector();

	/**
	 * @return the selector filtering the valid entries, null if there is no valid column
	 */
	AbstractSelector getValidSelector();

	/**
	 * The types of keys, each with the parsing of a key from its text.
	 */
	enum KeyType {
		INTEGER(Integer::valueOf), LONG(Long::valueOf), STRING(Function.identity()), DOUBLE(Double::valueOf);

		private final Function<String, Object> mapper;

		KeyType(final Function<String, ? extends Object> mapper) {
			// Wrapping with a method reference turns the function of a wildcard result into a
			// Function<String, Object>, which a plain assignment would not compile to.
			this.mapper = mapper::apply;
		}

		/**
		 * @return the parsing of a key from its text; it throws NumberFormatException for a text
		 *         that is no key of the type
		 */
		public Function<String, Object> mapper() {
			return mapper;
		}
	}

	/**
	 * An entry of a keylist: a key and its value.
	 *
	 * @param <K> type of the key
	 * @param <V> type of the value
	 */
	final class Entry<K, V> {

		private final K key;

		private final V value;

		public Entry(final K key, final V value) {
			this.key = key;
			this.value = value;
		}

		public K getKey() {
			return key;
		}

		public V getValue() {
			return value;
		}

		@Override
		public boolean equals(final Object other) {
			// Both key and value count, so two entries with the same key but different texts are
			// not equal.
			return other instanceof Entry<?, ?> entry && Objects.equals(key, entry.key) && Objects.equals(value, entry.value);
		}

		@Override
		public int hashCode() {
			return Objects.hash(key, value);
		}

		/**
		 * @return the text of the value, the text shown for the entry
		 */
		@Override
		public String toString() {
			return Entries.toText(this);
		}
	}

	/**
	 * Helpers for the entries of a keylist.
	 */
	final class Entries {

		private Entries() {
		}

		/**
		 * @return the entries shown by the keylist's filter model, in its order
		 */
		public static <K, V> Entry<K, V>[] from(final Keylist<K, V> keylist) {
			return from(keylist, false, false);
		}

		/**
		 * @param keylist  the keylist
		 * @param nullable true to start with an entry without key
		 * @param distinct true to leave out entries whose value text occurred before
		 * @return the entries shown by the keylist's filter model, in its order
		 */
		@SuppressWarnings("unchecked")
		public static <K, V> Entry<K, V>[] from(final Keylist<K, V> keylist, final boolean nullable,
				final boolean distinct) {
			final FilterModel model = keylist.getModel();
			final List<Entry<K, V>> entries = new ArrayList<>();
			if (nullable) {
				// The leading entry has a null key and a null value, so its text is "". It is
				// never added to texts, so with distinct a later row whose text is "" is still
				// kept.
				entries.add(new Entry<>(null, null));
			}
			final Set<String> texts = new HashSet<>();
			for (int row = 0; row < model.getRowCount(); row++) {
				// The casts are unchecked; a column of another type only fails where the caller
				// uses the key or value.
				final Entry<K, V> entry = new Entry<>((K) model.getValueAt(row, keylist.getKeyIndex()),
						(V) model.getValueAt(row, keylist.getValueIndex()));
				// Set.add is false for a text already seen, so the first row with a text wins. The
				// set is only filled when distinct is true.
				if (!distinct || texts.add(toText(entry))) {
					entries.add(entry);
				}
			}
			// A generic array can't be created directly, hence the raw Entry[] and the unchecked
			// suppression.
			return entries.toArray(Entry[]::new);
		}

		/**
		 * @return the text of the entry's value, empty for none
		 */
		public static String toText(final Entry<?, ?> entry) {
			// A null entry and a null value both give "".
			return entry == null ? "" : Objects.toString(entry.getValue(), "");
		}

		/**
		 * @return true if the pattern is found in the entry's text
		 */
		public static boolean matches(final Entry<?, ?> entry, final Pattern pattern) {
			// A null pattern matches every entry; find() accepts a match anywhere in the text, not
			// only the whole text.
			return pattern == null || pattern.matcher(toText(entry)).find();
		}
	}
}
