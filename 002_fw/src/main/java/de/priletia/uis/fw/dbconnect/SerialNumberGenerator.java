/*
 * Contract for handing out the next serial number for a table's key column.
 */
package de.priletia.uis.fw.dbconnect;

public interface SerialNumberGenerator {

	public int nextSerialNumberFor(
		Class aClass,
		Entity m,
		String schema, String tableSpec, String keyColumn,
		Context c);
	public void dispose();

}
