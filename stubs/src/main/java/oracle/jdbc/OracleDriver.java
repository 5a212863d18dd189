/*
 * Stand-in for the Oracle JDBC driver class under its newer name: it is the stand-in
 * oracle.jdbc.driver.OracleDriver, which hands the connections on to H2 since no Oracle server can
 * be reached here.
 */
package oracle.jdbc;

/**
 * The driver under the name {@code oracle.jdbc.OracleDriver}; loading it registers the driver.
 */
public class OracleDriver extends oracle.jdbc.driver.OracleDriver {
}
