/*
 * Thrown by Context.disconnect when closing a connection fails.
 */
package de.priletia.uis.fw.dbconnect;

public class DisconnectFailedError extends DbcError {

  private static final long serialVersionUID = -7572102463473949917L;

}
