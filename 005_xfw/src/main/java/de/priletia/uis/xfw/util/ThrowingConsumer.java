/*
 * Consumer-like callback whose single method may throw exception type E.
 */
package de.priletia.uis.xfw.util;

@FunctionalInterface
public interface ThrowingConsumer<T,E extends Exception> {

    void execute(T aVal) throws E;
}
