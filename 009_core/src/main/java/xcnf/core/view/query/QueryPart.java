package xcnf.core.view.query;

import java.util.List;

/**
 * A fragment of SQL together with the values bound to its {@code ?} markers, in the order of the
 * markers.
 */
public interface QueryPart {

	/**
	 * @return the SQL text of this part
	 */
	String getSQL();

	/**
	 * @return the values bound to the markers of {@link #getSQL()}, never {@code null}
	 */
	List<Object> getBindings();
}
