package xcnf.core.view.query;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A mutable builder to collect and build {@linkplain ViewQuery view queries}. Use the various methods to plug together fragments of sql and bound variables
 * from other sources, possibly nested within sub-builders.
 * 
 * @see ViewQuery
 */
public final class ViewQueryBuilder {

    /**
     * Grows in place; setLength can cut back text appended earlier, but bindings are never removed
     * with it.
     */
    private final StringBuilder sql;
    private final List<Object> bindings = new ArrayList<>();


    private ViewQueryBuilder() {
        this(new StringBuilder(), Collections.emptyList());
    }

    /**
     * The bindings are copied into this builder's own list, so the source list is never changed by
     * later appends.
     */
    private ViewQueryBuilder(StringBuilder sql, List<Object> bindings) {
        this.sql = sql;
        this.bindings.addAll(bindings);
    }

    /**
     * Creates a new, empty mutable builder instance.
     * 
     * @return the newly created core
     */
    public static ViewQueryBuilder of() {
        return new ViewQueryBuilder();
    }

    /**
     * Creates a new mutable builder instance filled with the sql and values from the specified immutable value.
     * 
     * @param query a view query object
     * @return the newly created core
     */
    public static ViewQueryBuilder of(ViewQuery query) {
        // Starts from a copy of the query's text, so appending here does not change the given
        // query.
        return new ViewQueryBuilder(new StringBuilder(query.getSQL()), query.getBindings());
    }

    /**
     * Creates a new mutable builder instance initialized with a String and possibly some bound values.
     * 
     * @param sql the sql template
     * @param bindings the bindings
     * @return the newly created core
     */
    public static ViewQueryBuilder of(String sql, Object... bindings) {
        // An empty varargs call gives an empty binding list.
        return new ViewQueryBuilder(new StringBuilder(sql), ImmutableList.copyOf(bindings));
    }

    /**
     * Appends the specified char to the core.
     * 
     * @param sql a literal sql char
     * @return the current core, for fluent API usage
     */
    public ViewQueryBuilder append(char sql) {
        this.sql.append(sql);
        return this;
    }

    /**
     * Appends the specified int to the core.
     * 
     * @param sql a literal sql int
     * @return the current core, for fluent API usage
     */
    public ViewQueryBuilder append(int sql) {
        this.sql.append(sql);
        return this;
    }

    /**
     * Appends the specified String to the core.
     * 
     * @param sql a literal sql template
     * @return the current core, for fluent API usage
     */
    public ViewQueryBuilder append(String sql) {
        this.sql.append(sql);
        return this;
    }

    /**
     * Appends the specified {@linkplain QueryPart}s to the core.
     * 
     * @param parts one or more query parts
     * @return the current core, for fluent API usage
     */
    public ViewQueryBuilder append(QueryPart... parts) {
        // Text and bindings are appended in the same order, so each bound value lines up with its
        // placeholder in the sql.
        for (QueryPart part : parts) {
            sql.append(part.getSQL());
            bindings.addAll(part.getBindings());
        }

        return this;
    }

    /**
     * @return the current length of the sql
     * @see StringBuilder#length()
     */
    public int length() {
        return this.sql.length();
    }

    /**
     * @param newLength the new length
     * @see StringBuilder#setLength(int)
     */
    public void setLength(int newLength) {
        // Shortening the sql keeps all bindings, so cutting off a fragment that carried
        // placeholders leaves its values in the list.
        this.sql.setLength(newLength);
    }

    /**
     * Creates a view query instance backed by the builder's current sql and value state.
     * 
     * @return the newly created view query
     */
    public ViewQuery toViewQuery() {
        // The returned query is a live view, not a snapshot: later appends or setLength calls on
        // this builder show through getSQL and getBindings.
        return new ViewQuery() {
            @Override
            public String getSQL() {
                return sql.toString();
            }

            @Override
            public List<Object> getBindings() {
                // Read-only wrapper over the live list; callers cannot add bindings, yet they see
                // the ones appended later.
                return Collections.unmodifiableList(bindings);
            }

            @Override
            public String toString() {
                return MoreObjects.toStringHelper(this).add("sql", sql).add("bindings", bindings).toString();
            }
        };
    }

    /**
     * For debug and trace output, not suitable to construct a proper sql string
     */
    @Override
    @Deprecated(forRemoval = false, since = "11.2")
    public String toString() {
        return MoreObjects.toStringHelper(this).add("sql", this.sql).add("bindings", this.bindings).toString();
    }
}
