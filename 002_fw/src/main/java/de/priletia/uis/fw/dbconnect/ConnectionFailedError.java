/*
 * DbcError subtype adding only a serialization ID, so connection failures can be told apart by
 * type.
 */
package de.priletia.uis.fw.dbconnect;

public class ConnectionFailedError extends DbcError
{
  private static final long serialVersionUID = 4010649379158728563L;
}
