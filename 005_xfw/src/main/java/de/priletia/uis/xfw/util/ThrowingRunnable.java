/*
 * Action without argument or result whose method may throw E.
 */
package de.priletia.uis.xfw.util;

@FunctionalInterface
public interface ThrowingRunnable<E extends Exception> {

    void execute() throws E;
	  
}
