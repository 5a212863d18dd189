package xcnf.core.jdbc;

/**
 * A {@link Dbi} that loads the rows of a query in portions: each load fetches at most the
 * retrieval size of rows, further rows are loaded on request while {@link #hasMore()} is true.
 */
public interface SequentialDbi extends Dbi {

	/**
	 * @param size the number of rows fetched per load, -1 to load all rows at once
	 */
	void setRetrievalSize(int size);

	/**
	 * @return true while the current query has rows that are not loaded yet
	 */
	boolean hasMore();
}
