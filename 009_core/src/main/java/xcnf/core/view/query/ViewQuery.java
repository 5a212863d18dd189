package xcnf.core.view.query;

/**
 * The select statement of a view together with its bound values.
 *
 * @see ViewQueryBuilder
 */
public interface ViewQuery extends QueryPart {
}
