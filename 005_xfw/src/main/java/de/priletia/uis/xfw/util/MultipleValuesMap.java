package de.priletia.uis.xfw.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/**
 * Map, die zu einem Schlüssel mehrere Werte aufnimmt,
 * wobei die Zielcollection konfigurierbar ist.
 *
 * @param <K>
 *            - Key class
 * @param <V>
 *            - Value class (jeder Schlüssel kann mehrere Werte haben)
 */
public class MultipleValuesMap<K,V>
{
	/**
	 * A value is either a single V or a Container; a lone value is stored directly to save a
	 * collection per key.
	 */
	private final HashMap<K,Object> mMap = new HashMap<>();

	/**
	 * Map ohne Schlüssel-Synchronisation
	 */
	public MultipleValuesMap()
	{
		// default: keine Sync
	}

	/**
	 * Pflegt diesen Wert unter den Werten dieses Schlüssels ein.
	 */
	public void put(final K key, final V value)
	{
		if (!mMap.containsKey(key))
		{
			// einzelne Objekte ohne Container ablegen:
			mMap.put(key, value);
			return;
		}
		final Object v = mMap.get(key);
		if (v instanceof Container<?>)
		{
			final Container<?> c = (Container<?>) v;
			c.add(value);
		}
		else
		{
			// Container für zwei oder mehr Objekte:
			final Container<V> c = new Container<>(createCollection());
			mMap.put(key, c);
			c.add(v);
			c.add(value);
		}
	}

	/**
	 * Liefert alle einzelnen Werte dieses Schlüssels.
	 */
	public Collection<? extends V> get(final K key)
	{
		// Missing keys give an immutable empty list.
		if (!mMap.containsKey(key))
		{
			return Collections.emptyList();
		}
		final Object value = mMap.get(key);
		// This returns the live internal collection, so changes by the caller reach the map.
		if (value instanceof Container<?>)
		{
			@SuppressWarnings("unchecked")
			final Collection<? extends V> values = (Collection<? extends V>) ((Container<?>) value).mCollection;
			return values;
		}
		// For a single value a new collection is built each time, so changes to it are lost.
		final Collection<V> c = createCollection();
		@SuppressWarnings("unchecked")
		final V o = (V) value;
		c.add(o);
		return c;
	}

	/**
	 * Subclasses can pick another collection type, e.g. a Set to drop duplicate values.
	 */
	protected Collection<V> createCollection()
	{
		return new ArrayList<>();
	}

	private static class Container<T>
	{
		private final Collection<T> mCollection;

		public Container(final Collection<T> collection)
		{
			mCollection = collection;
		}

		@SuppressWarnings("unchecked")
		public <V> void add(final V value)
		{
			mCollection.add((T) value);
		}
	}
}
