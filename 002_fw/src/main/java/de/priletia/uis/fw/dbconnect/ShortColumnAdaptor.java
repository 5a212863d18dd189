/*
 * Reads and writes a short column: valueFrom turns SQL NULL into null, and valueSet turns null
 * back into 0.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.ResultSet;
import java.sql.SQLException;

class ShortColumnAdaptor extends ColumnAdaptor {

	public Object valueFrom(ResultSet r) {
		try {
			short value = r.getShort(index);
			return r.wasNull() ? null : Short.valueOf(value);
		}
		catch (SQLException ex) {
			throw rsgetFailedWith(ex);
		}
	}

	protected void valueSet(Entity m, Object value, EntityFactory ef) {
		if (value == null) {
			mapping.field.setShort(m, (short) 0);
		}
		else {
			mapping.field.setShort(m, ((Short) value).shortValue());
		}
	}

	protected void transferFrom(ResultSet results, Entity receptor, EntityFactory factory) {
		try {
			// No NULL check here, so a NULL column arrives as the 0 that getShort returns.
			mapping.field.setShort(receptor, results.getShort(index));
		}
		catch (SQLException ex) {
			throw rsgetFailedWith(ex);
		}
	}

}
