package xcnf.core.view;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.table.TableModel;

/**
 * Maps the columns of a list of values (source) to the columns of the model its values are taken
 * over into (destination), as the parameters of a LOV describe them:
 * <ul>
 * <li>pairs "SRC DST"; "." as DST names the source column again; "DST=value" gives the value used
 * when the source value is empty; "$null" as SRC takes over no value, the destination is
 * emptied;</li>
 * <li>"$all" maps every source column to the destination column of the same name, "$except A B"
 * after it leaves out the named columns;</li>
 * <li>other tokens starting with '$' are flags of the LOV and skipped; a group "[ ... ]" is skipped,
 * a group "[s ... ]" holds the parameters of the selection, which are kept when the selection is
 * asked for.</li>
 * </ul>
 */
public final class ColumnMapper {

    private static final String ALL = "$all";
    private static final String EXCEPT = "$except";
    private static final String NULL = "$null";

    private ColumnMapper() {
    }

    /**
     * The mapped columns.
     */
    public static final class ColumnMap {

        private final int[] srcIndex;
        private final int[] dstIndex;
        private final String[] defaults;
        private final String selectParams;

        private ColumnMap(final List<int[]> pairs, final List<String> defaults, final String selectParams) {
            this.srcIndex = pairs.stream().mapToInt(pair -> pair[0]).toArray();
            this.dstIndex = pairs.stream().mapToInt(pair -> pair[1]).toArray();
            this.defaults = defaults.toArray(String[]::new);
            this.selectParams = selectParams;
        }

        /** @return the source columns, -1 for "$null". */
        public int[] getSrcIndex() {
            return srcIndex.clone();
        }

        /** @return the destination columns, -1 for a column the destination does not have. */
        public int[] getDstIndex() {
            return dstIndex.clone();
        }

        /** @return the values used for empty source values, {@code null} for none. */
        public String[] getDefaults() {
            return defaults.clone();
        }

        /** @return the parameters of the selection, {@code null} if none were asked for or given. */
        public String getSelectParams() {
            return selectParams;
        }
    }

    /**
     * @param src the list of values.
     * @param dst the model the values are taken over into.
     * @param params the parameters of the LOV.
     * @return the mapped columns.
     */
    public static ColumnMap map(final TableModel src, final TableModel dst, final String params) {
        // Blank parameters have no first token, so nextToken throws NoSuchElementException. This
        // overload never keeps the selection parameters.
        final StringTokenizer tokenizer = new StringTokenizer(params);
        return map(src, dst, tokenizer, tokenizer.nextToken(), false);
    }

    /**
     * @param src the list of values.
     * @param dst the model the values are taken over into.
     * @param tokenizer the rest of the parameters of the LOV.
     * @param first the first token of the mapping, already taken from the tokenizer.
     * @param withSelectParams whether the parameters of the selection are kept.
     * @return the mapped columns.
     */
    public static ColumnMap map(final TableModel src, final TableModel dst, final StringTokenizer tokenizer,
            final String first, final boolean withSelectParams) {
        final List<int[]> pairs = new ArrayList<>();
        final List<String> defaults = new ArrayList<>();
        String selectParams = null;
        String token = first;
        while (token != null) {
            // Any token starting with "$all" maps every source column.
            if (token.startsWith(ALL)) {
                final Set<String> excepted = new HashSet<>();
                // The token after "$all" is read here and not consumed. The continue below leaves
                // it for the next round.
                token = next(tokenizer);
                if (EXCEPT.equals(token)) {
                    // The list ends at a token starting with '$' or '[', which the outer loop then
                    // handles.
                    for (token = next(tokenizer); token != null && !token.startsWith("$") && !token.startsWith("["); token = next(tokenizer)) {
                        excepted.add(token);
                    }
                }
                // Names are compared exactly. Source columns without a destination of the same
                // name are skipped, not mapped to -1.
                for (int column = 0; column < src.getColumnCount(); column++) {
                    final String name = src.getColumnName(column);
                    final int dstColumn = indexOf(dst, name);
                    if (dstColumn != -1 && !excepted.contains(name)) {
                        pairs.add(new int[] {column, dstColumn});
                        defaults.add(null);
                    }
                }
                // Skips the read at the loop end because the token already holds the next
                // unhandled token.
                continue;
            }
            if (token.startsWith("[")) {
                final StringBuilder group = new StringBuilder();
                // A group ends only at a separate "]" token. An unclosed group takes all remaining
                // tokens.
                for (String member = next(tokenizer); member != null && !"]".equals(member); member = next(tokenizer)) {
                    group.append(group.length() == 0 ? "" : " ").append(member);
                }
                // Only a group opened by the separate token "[s" is kept, and the last one wins.
                // Other groups are dropped.
                if ("[s".equals(token) && withSelectParams) {
                    selectParams = group.toString();
                }
            } else if (token.startsWith("$") && !NULL.equals(token)) {
                // a flag of the LOV
            } else {
                final String dstToken = next(tokenizer);
                if (dstToken == null) {
                    throw new IllegalArgumentException("source column " + token + " without destination");
                }
                // The first '=' separates the name from the default. "NAME=" gives the empty
                // string as default.
                final int separator = dstToken.indexOf('=');
                final String dstName = separator == -1 ? dstToken : dstToken.substring(0, separator);
                // A missing source column throws, while a missing destination only gives -1.
                final int srcColumn = NULL.equals(token) ? -1 : requiredIndexOf(src, token);
                pairs.add(new int[] {srcColumn, indexOf(dst, ".".equals(dstName) ? token : dstName)});
                // Defaults run parallel to the pairs, one entry per pair at the same position.
                defaults.add(separator == -1 ? null : dstToken.substring(separator + 1));
            }
            token = next(tokenizer);
        }
        return new ColumnMap(pairs, defaults, selectParams);
    }

    private static String next(final StringTokenizer tokenizer) {
        return tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
    }

    /**
     * With duplicate names, the first column wins.
     */
    private static int indexOf(final TableModel model, final String columnName) {
        for (int column = 0; column < model.getColumnCount(); column++) {
            if (columnName.equals(model.getColumnName(column))) {
                return column;
            }
        }
        return -1;
    }

    private static int requiredIndexOf(final TableModel model, final String columnName) {
        final int column = indexOf(model, columnName);
        if (column == -1) {
            throw new IllegalArgumentException("list of values has no column " + columnName);
        }
        return column;
    }
}
