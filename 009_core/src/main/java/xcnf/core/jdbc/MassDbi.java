/*
 * Overrides the fetch-size step of SimpleDbi so that a result set's fetch size grows in stages,
 * from 10 to 100 and then to 1,000.
 */
package xcnf.core.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/*
 * Dbi fuer grosse Datenmengen: die Fetch-Size wird beim Laden schrittweise erhoeht.
 */

public final class MassDbi extends SimpleDbi {

  private static final int INITIAL_FETCH_SIZE_THRESHOLD = 10;
  private static final int NEXT_FETCH_SIZE_THRESHOLD = 100;
  private static final int MAX_FETCH_SIZE = 1_000;

  public MassDbi(boolean uninterruptible) {
    super(uninterruptible);
  }

  @Override
  protected void setFetchSize(ResultSet rs, int oldSize) throws SQLException {
    // Only the exact sizes 10 and 100 step up; any other old size, including 1,000, leaves the
    // fetch size unchanged.
    if (oldSize == INITIAL_FETCH_SIZE_THRESHOLD) {
      rs.setFetchSize(NEXT_FETCH_SIZE_THRESHOLD);
    } else if (oldSize == NEXT_FETCH_SIZE_THRESHOLD) {
      rs.setFetchSize(MAX_FETCH_SIZE);
    }
  }

}
