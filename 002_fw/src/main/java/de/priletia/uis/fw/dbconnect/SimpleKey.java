/*
 * Single-value key that delegates hashing, equality and text to the wrapped object; equals also
 * accepts the bare value.
 */
package de.priletia.uis.fw.dbconnect;

public class SimpleKey extends PrimaryKey {
	Object key;

	SimpleKey(Object anObject) {
		key = anObject;
	}

	public int hashCode() {
		return key.hashCode();
	}

	public boolean equals(Object o) {

		return (o instanceof SimpleKey) ? key.equals(((SimpleKey) o).key) : key.equals(o);
	}

	public String toString() {
		return key.toString();
	}

	public final Object getKey() {
		return key;
	}
}
