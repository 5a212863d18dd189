package de.priletia.uis.xfw.util;

/**
 * Functional Interface
 */
@FunctionalInterface
public interface Executable<I extends Object, R extends Object, E extends Exception>
{	
	/**
	 * Runs the action on the given object and may throw the declared exception type.
	 */
	public R execute(I object) throws E;
}
