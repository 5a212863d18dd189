package de.priletia.uis.fw.dbconnect;

import java.sql.Connection;

/**
 * A prepared query that is kept open for reuse; releasing it does nothing.
 */
public class CachedQuery extends PreparedQuery
{
public CachedQuery(String sqlClause, Connection jdbcConnection)
{
  super(sqlClause, jdbcConnection);
}
public void release()
{
}
}
