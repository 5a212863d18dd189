/*
 * DbcException subtype with no state, told apart only by type.
 */
package de.priletia.uis.fw.dbconnect;

public class RollbackFailure extends DbcException {
	private static final long serialVersionUID = -8127720293088257666L;

}
