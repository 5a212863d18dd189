package de.priletia.uis.fw.dbconnect;

/**
 * Thrown whenever an access error occurred within a reflective operation.
 */
public class ReflectiveAccessError extends DbcError
{
	/**
	 * Marks failures of reflective access.
	 */
	private static final long serialVersionUID = -5723470285277503245L;

	
}
