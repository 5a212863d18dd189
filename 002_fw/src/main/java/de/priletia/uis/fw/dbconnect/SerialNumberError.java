/*
 * DbcError subtype with no state, told apart only by type.
 */
package de.priletia.uis.fw.dbconnect;

public class SerialNumberError extends DbcError {
	private static final long serialVersionUID = -4937776435520981140L;
}
