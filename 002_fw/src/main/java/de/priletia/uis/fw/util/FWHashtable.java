package de.priletia.uis.fw.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Hashtable-Objekt mit zusÔøΩtzlichen Methoden. Durch Nutzung von Genericity wird auf die stÔøΩrende
 * Notwendigkeit einer Konvertierung von Objekt nach Typ verzichtet. Das erleichtert die Verwendung
 * ganz beträchtlich.
 */
public class FWHashtable<K, V> extends java.util.Hashtable<K, V>
{

private static final long serialVersionUID = -600378129705257496L;

public FWHashtable(int initialCapacity, float loadFactor)
{
	super(initialCapacity, loadFactor);
}

public FWHashtable(int initialCapacity)
{
	super(initialCapacity);
}

public FWHashtable()
{
}

/**
 * Liefert ein Array mit den Schl√ºsseln, die in der Tabelle stehen.
 * 
 * @return Array mit existierenden Werten als Object
 */
public Object[] keyArray()
{
	// Sized by size() before enumerating; changes from another thread in between can overflow or
	// leave nulls.
	var res = new Object[size()];
	int i = 0;

	Enumeration<K> en = keys();
	while (en.hasMoreElements())
	{
		res[i++] = en.nextElement();
	}
	return res;
}

/**
 * Liefert ein Array mit den Werten, die in der Tabelle stehen.
 * 
 * @return Array mit existierenden Werten als Object
 */
public Object[] entryArray()
{
	var res = new Object[size()];
	int i = 0;

	Enumeration<V> en = elements();
	while (en.hasMoreElements())
	{
		res[i++] = en.nextElement();
	}
	return res;
}

/**
 * Fügt alle Elemente des übergebenen Objektes in aktuelles Objekt ein. KompatibilitÔøΩt zu Collection.
 * 
 * @param h Hashtable, die eingef√ºgt werden soll
 * @return true - mindestens 1 Element wurde hinzugef√ºgt, false - keines
 */
public boolean addAll(Hashtable<? extends K, ? extends V> h)
{
	boolean modified = false;
	Enumeration<? extends K> en = h.keys();
	while (en.hasMoreElements())
	{
		K key = en.nextElement();
		// Existing keys win; values from h are not overwritten, and modified is true only for new
		// keys.
		if (!containsKey(key))
		{
			put(key, h.get(key));
			modified = true;
		}
	}
	return modified;
}

/**
 * Entfernt alle Elemente aus dem Objekt, die im ÔøΩbergebenen Objekt enthalten sind.
 * Kompatibilit√§t zu Collection.
 * 
 * @param h Hashtable mit gleichen Schl√ºsseln
 * @return true - mindestens 1 Element wurde entfernt, false - keines
 */
public boolean removeAll(Hashtable<?, ?> h)
{
	boolean modified = false;
	Enumeration<?> en = h.keys();
	while (en.hasMoreElements())
	{
		Object key = en.nextElement();
		if (containsKey(key))
		{
			// Only keys are compared; values in h are ignored.
			remove(key);
			modified = true;
		}
	}
	return modified;
}

/**
 * Entfernt alle Elemente aus dem Objekt, die NICHT im √ºbergebenen Objekt enthalten sind.
 * Kompatibilit√§t zu Collection.
 * 
 * @param h Hashtable
 * @return true - mindestens 1 Element wurde entfernt, false - keines
 */
public boolean retainAll(Hashtable<?, ?> h)
{
	boolean modified = false;
	// Iterates over a copy of the keys so removing entries does not disturb the enumeration.
	Object[] keys = keyArray();

	for (Object key : keys)
	{
		if (!h.containsKey(key))
		{
			remove(key);
			modified = true;
		}
	}
	return modified;
}

}
