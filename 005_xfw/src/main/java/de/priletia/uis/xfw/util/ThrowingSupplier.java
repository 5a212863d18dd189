/*
 * Supplier of an R value whose method may throw E.
 */
package de.priletia.uis.xfw.util;

@FunctionalInterface
public interface ThrowingSupplier<R, E extends Exception> {

    R execute() throws E;

}
