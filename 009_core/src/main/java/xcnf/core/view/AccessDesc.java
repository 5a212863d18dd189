package xcnf.core.view;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import xcnf.core.view.column.AbstractColumnDesc;

/**
 * A database table that the rows of a view are written to: its schema and name, the key columns
 * and the other columns of the view that belong to it (by column index). A view writes to the
 * tables of the from clause of its query whose columns it shows; a column belongs to the table of
 * its table synonym (or to the only table of the query), a column with an access key number
 * (AP_NR) greater than 0 is a key column, ordered by that number.
 */
public final class AccessDesc implements Serializable {

    private static final long serialVersionUID = 1L;

    /** A table reference "[schema.]table [[as] alias]" in a from clause. */
    private static final Pattern TABLE_REFERENCE = Pattern.compile(
            "^\\s*(?:(\\w+)\\.)?(\\w+)(?:\\s+(?:as\\s+)?(\\w+))?\\s*$", Pattern.CASE_INSENSITIVE);

    /**
     * The first of these words after "from" ends the clause. Sub-queries and literals are blanked
     * before, so their keywords do not count.
     */
    private static final Pattern FROM_CLAUSE_END = Pattern.compile(
            "\\b(where|group|order|having|union|minus|intersect|connect|start|fetch)\\b", Pattern.CASE_INSENSITIVE);

    private static final Pattern JOIN = Pattern.compile(
            "\\b(?:(?:left|right|full|inner|cross)\\s+)?(?:outer\\s+)?join\\b", Pattern.CASE_INSENSITIVE);

    private final String dbSchema;
    private final String dbTable;
    private final int[] pkIndex;
    private final int[] index;

    AccessDesc(final String dbSchema, final String dbTable, final int[] pkIndex, final int[] index) {
        this.dbSchema = dbSchema;
        this.dbTable = dbTable;
        this.pkIndex = pkIndex;
        this.index = index;
    }

    /** @return the schema of the table, {@code null} for the default schema. */
    public String getDbSchema() {
        return dbSchema;
    }

    public String getDbTable() {
        return dbTable;
    }

    /** @return the column indices of the key columns of the table. */
    public int[] getPkIndex() {
        // Returns a copy so callers cannot change the stored indices.
        return pkIndex.clone();
    }

    /** @return the column indices of the other columns of the table. */
    public int[] getIndex() {
        return index.clone();
    }

    /**
     * Determines the tables a view writes to.
     *
     * @param query the query of the view.
     * @param columnDescs the columns of the view.
     * @return the tables in the order of the from clause; empty if the query names no table or no
     *         column belongs to one.
     */
    static AccessDesc[] of(final String query, final AbstractColumnDesc[] columnDescs) {
        final Map<String, String[]> tablesBySynonym = tablesOf(query);
        final List<AccessDesc> accessDescs = new ArrayList<>();
        for (Map.Entry<String, String[]> table : tablesBySynonym.entrySet()) {
            final String synonym = table.getKey();
            // A column without a table synonym belongs to a table only when the query names
            // exactly one table. With several tables it belongs to none.
            final boolean onlyTable = tablesBySynonym.size() == 1;
            // Columns without a database column, and virtual columns, are never written.
            final int[] columns = IntStream.range(0, columnDescs.length)
                    .filter(i -> columnDescs[i].dbColumn != null && !columnDescs[i].virtual)
                    .filter(i -> belongsTo(columnDescs[i], synonym, onlyTable))
                    .toArray();
            // Stream sorting keeps the order of ordered streams, so key columns with equal AP_NR
            // stay in column order.
            final int[] keys = IntStream.of(columns).filter(i -> columnDescs[i].apNr > 0).boxed()
                    .sorted((a, b) -> Integer.compare(columnDescs[a].apNr, columnDescs[b].apNr))
                    .mapToInt(Integer::intValue).toArray();
            final int[] others = IntStream.of(columns).filter(i -> columnDescs[i].apNr <= 0).toArray();
            // A table is kept only if at least one of its columns is writeable. Read-only tables
            // are left out.
            final boolean written = IntStream.of(others).anyMatch(i -> columnDescs[i].writeable != 0)
                    || IntStream.of(keys).anyMatch(i -> columnDescs[i].writeable != 0);
            if (written) {
                // The schema is null when the reference names none.
                accessDescs.add(new AccessDesc(table.getValue()[0], table.getValue()[1], keys, others));
            }
        }
        return accessDescs.toArray(AccessDesc[]::new);
    }

    private static boolean belongsTo(final AbstractColumnDesc columnDesc, final String synonym, final boolean onlyTable) {
        if (columnDesc.tableSyn == null || columnDesc.tableSyn.isBlank()) {
            return onlyTable;
        }
        // Synonym keys are upper case, so the comparison ignores case.
        return columnDesc.tableSyn.trim().equalsIgnoreCase(synonym);
    }

    /**
     * @return schema and table by synonym (upper case), in the order of the outermost from clause.
     */
    private static Map<String, String[]> tablesOf(final String query) {
        final Map<String, String[]> tables = new LinkedHashMap<>();
        // A null query is read as empty, which finds no "from" and gives no tables.
        final String fromClause = outermostFromClauseOf(query == null ? "" : query);
        // Parentheses are already blanked, so commas inside function calls or sub-queries do not
        // split.
        for (String item : fromClause.split(",")) {
            for (String reference : JOIN.split(item)) {
                // the join condition follows the table reference
                final String tableReference = reference.split("(?i)\\bon\\b", 2)[0];
                final Matcher matcher = TABLE_REFERENCE.matcher(tableReference);
                // Example: "hr.emp e" gives synonym E, schema hr, table emp. "emp" gives synonym
                // EMP and a null schema. A repeated synonym replaces the earlier table but keeps
                // its place in the order.
                if (matcher.matches()) {
                    final String table = matcher.group(2);
                    final String synonym = matcher.group(3) == null ? table : matcher.group(3);
                    tables.put(synonym.toUpperCase(Locale.ROOT), new String[] {matcher.group(1), table});
                }
            }
        }
        return tables;
    }

    /**
     * @return the text between the outermost "from" and the end of the from clause, with nested
     *         parentheses blanked out, so that sub-queries are not taken for tables.
     */
    private static String outermostFromClauseOf(final String query) {
        final StringBuilder flat = new StringBuilder(query.length());
        int depth = 0;
        boolean literal = false;
        for (char c : query.toCharArray()) {
            // Toggled before the character is written, so an opening quote is blanked. A doubled
            // quote toggles twice and leaves the state as it was.
            if (c == '\'') {
                literal = !literal;
            }
            // '(' is counted before writing and ')' after, so both brackets are blanked together
            // with what they enclose.
            if (!literal && c == '(') {
                depth++;
            }
            flat.append(depth == 0 && !literal ? c : ' ');
            if (!literal && c == ')') {
                depth--;
            }
        }
        // This is the first "from" outside parentheses and literals.
        final Matcher from = Pattern.compile("\\bfrom\\b", Pattern.CASE_INSENSITIVE).matcher(flat);
        if (!from.find()) {
            return "";
        }
        final String rest = flat.substring(from.end());
        final Matcher end = FROM_CLAUSE_END.matcher(rest);
        // Without an ending keyword, the clause runs to the end of the query.
        return end.find() ? rest.substring(0, end.start()) : rest;
    }
}
