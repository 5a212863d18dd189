/*
 * Function from T to R whose method may throw E.
 */
package de.priletia.uis.xfw.util;

@FunctionalInterface
public interface ThrowingFunction<T,R,E extends Exception> {

    R execute(T aVal) throws E;

}
