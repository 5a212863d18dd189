/*
 * A value that binds itself to a statement parameter at an index.
 */
package de.priletia.uis.fw.dbconnect;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface QueryParameterValue {
	void bind(PreparedStatement ps, int at) throws SQLException;
}
