package xcnf.core.view;

/**
 * Adds conditions to the query of a view when it is built, e.g. a list of values the terms of the
 * field it serves.
 */
@FunctionalInterface
public interface WhereModifier {

    /**
     * @param query the query so far; the conditions are appended to it.
     * @param containsWhere whether the query has a where clause already, so that a condition is
     *            joined with "and" instead of starting it with "where".
     * @return whether the query has a where clause afterwards.
     */
    boolean modifyWhere(StringBuilder query, boolean containsWhere);
}
