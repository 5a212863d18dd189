/*
 * Keeps one lazily built CachedQuery per query species 1 to 4, reuses it on each later
 * prepareQuery call, and disposes all of them before the superclass on dispose.
 */
package de.priletia.uis.fw.dbconnect;

class FullyCachingQueryFactory extends CachingForRetrievalQueryFactory {
  //----------------------------------------------------------------
  @Override
  public void initializeFor(EntityFactory aFactory) {
    super.initializeFor(aFactory);
    cachedQueries = new CachedQuery[4];
  }
  //----------------------------------------------------------------
  @Override
  protected synchronized PreparedQuery prepareQuery(int theSpecies) {
    // Species n lives in slot n-1, so species 1 uses slot 0; a species outside 1 to 4 throws
    // ArrayIndexOutOfBoundsException.
    CachedQuery answer = cachedQueries[theSpecies - 1];

    if (answer == null) {
      answer = cachedQueries[theSpecies - 1]
          = new CachedQuery(this.sqlClauseFor(theSpecies), this.connection);
    }
    return answer;
  }
  //----------------------------------------------------------------
  @Override
  protected synchronized void dispose() {
    for (int index = 0; index < 4; index++) {
      if (cachedQueries[index] != null)
        cachedQueries[index].dispose();
    }
    cachedQueries = null;
    super.dispose();
  }
}
