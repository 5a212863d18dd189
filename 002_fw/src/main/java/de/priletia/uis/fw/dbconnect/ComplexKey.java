package de.priletia.uis.fw.dbconnect;

import java.util.Arrays;

/**
 * Primary key made of several parts, e.g. the columns of a composite key in their mapping order.
 * Two keys are equal when their parts are equal position by position.
 */
public class ComplexKey<T> extends PrimaryKey {
	/** the key parts in column order */
	public final T[] keys;

	/**
	 * The array is kept, not copied; changing it later changes hashCode and equals.
	 */
	public ComplexKey(T[] keys) {
		this.keys = keys;
	}

	@Override
	public int hashCode() {
		// Uses the contents, so keys with equal parts find each other in a HashMap.
		return Arrays.hashCode(keys);
	}

	@Override
	public boolean equals(Object other) {
		return (other instanceof ComplexKey) && Arrays.equals(keys, ((ComplexKey<?>) other).keys);
	}
}
