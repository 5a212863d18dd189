/*
 * Single-method predicate; Exporter uses one to test whether a business object is current.
 */
package de.priletia.uis.xfw.util;

public interface Filter<T>
{
	boolean apply(T value);
}
