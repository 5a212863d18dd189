package xcnf.core.util;

import java.sql.ResultSet;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.context.ViewContext;

/**
 * A map filled by a query: the first column of each row is the key, the second the value. The
 * query runs on {@link #loadAll()} or on the first access.
 */
public final class QueryMap extends AbstractMap<Object, Object> {

	private final ViewContext context;
	private final Map<Object, Object> entries;
	private final String query;
	private boolean loaded;

	/**
	 * @param context the context whose data source is queried
	 * @param entries the map that stores the entries (e.g. a pattern matching map), {@code null}
	 *            for a plain hash map
	 * @param query the query, selecting key and value
	 */
	public QueryMap(ViewContext context, Map<Object, Object> entries, String query) {
		this.context = context;
		this.entries = entries == null ? new HashMap<>() : entries;
		this.query = query;
	}

	/**
	 * Runs the query and stores its rows.
	 */
	public void loadAll() {
		new JdbcTemplate(context.getDataSource()).query(query, (ResultSet resultSet) -> {
			// A key found in several rows keeps the value of the last row.
			entries.put(resultSet.getObject(1), resultSet.getObject(2));
		});
		// This is set only after the query succeeds, so a failed query runs again on the next
		// access. Entries stored earlier are kept, because a second call doesn't clear them.
		loaded = true;
	}

	/**
	 * Every read, including size and iteration through entrySet, runs the query first if it hasn't
	 * run.
	 */
	private Map<Object, Object> entries() {
		if (!loaded) {
			loadAll();
		}
		return entries;
	}

	@Override
	public Object get(Object key) {
		return entries().get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return entries().containsKey(key);
	}

	@Override
	public Set<Map.Entry<Object, Object>> entrySet() {
		return entries().entrySet();
	}
}
