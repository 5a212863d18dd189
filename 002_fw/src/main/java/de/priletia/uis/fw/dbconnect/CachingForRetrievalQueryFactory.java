/*
 * Query factory that keeps prepared statements open for reuse. The statement for query type 1 is
 * created once, and set queries are cached per attribute mapping and order-by clause in nested
 * hashtables. All three methods synchronize on the factory, so the lazy caches are built under one
 * lock. dispose closes every cached statement and drops both caches, and the next call rebuilds
 * them.
 */
package de.priletia.uis.fw.dbconnect;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

class CachingForRetrievalQueryFactory extends QueryFactory
{
protected CachedQuery cachedQueries[];
protected Dictionary setQueries;

protected synchronized PreparedQuery prepareQuery(int queryType)
{
  if (queryType == 1)
  {
    // Also rebuilds the array when its single slot has been emptied.
    if (cachedQueries == null || cachedQueries[0] == null)
    {
      cachedQueries = new CachedQuery[1];
      cachedQueries[0] = new CachedQuery(sqlClauseFor(queryType), connection);
    }
    return cachedQueries[0];
  }

  return super.prepareQuery(queryType);
}

protected synchronized PreparedQuery prepareQuery(AttributeMapping set, String orderByClause)
{
  Hashtable specificSetQueries = null;
  PreparedQuery answer = null;
  
  if (setQueries == null)
    setQueries = new Hashtable();
  else
    specificSetQueries = (Hashtable)setQueries.get(set);
  
  // For a mapping seen for the first time, an empty inner table is created and the lookup is
  // skipped.
  if (specificSetQueries == null)
    setQueries.put(set, specificSetQueries = new Hashtable());
  else
    answer = (PreparedQuery)specificSetQueries.get(orderByClause);
  
  if (answer == null)
  {
    answer = new CachedQuery(sqlClauseFor(set, orderByClause), connection);
    specificSetQueries.put(orderByClause, answer); 
  }
  
  return answer;
}

protected synchronized void dispose()
{
  if (cachedQueries != null)
  {
    if (cachedQueries[0] != null) cachedQueries[0].dispose();
    // Clearing the reference makes a later prepareQuery create a fresh statement instead of
    // returning a disposed one.
    cachedQueries = null;
  }

  if (setQueries != null)
  {
    Enumeration e = setQueries.elements();
    while (e.hasMoreElements())
    {
      Enumeration e2 = ((Hashtable)e.nextElement()).elements();
      while (e2.hasMoreElements())
      {
        ((Query)e2.nextElement()).dispose();
      }
    }
    setQueries = null;
  }

}
}
