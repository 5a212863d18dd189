package xcnf.core.view;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.stream.IntStream;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.paster.PasterAdapter;

/**
 * The paste description of a view (PASTE_DESC of XCNF_VIEW): which copied rows the view takes and
 * how their columns map to its own. Rows are copied with the copy description (COPY_DESC) of their
 * view as tag. The paste description holds entries separated by ';', each:
 * <pre>TAG [{paster.Class params}] [SRC DST ...]</pre>
 * TAG is the accepted copy description, "*" accepts any. The optional paster takes the place of
 * the plain paste, e.g. to paste details as well. The pairs map source columns to destination
 * columns, "." as DST names the source column again; without pairs the columns of equal names are
 * mapped.
 */
public final class CopyDesc {

    private static final String ANY_TAG = "*";

    /**
     * pasterClass is null when the entry has no paster. Empty pairs mean the columns are mapped by
     * equal names.
     */
    private record Entry(String tag, String pasterClass, String pasterParams, List<String[]> pairs) {
    }

    private final ViewContext viewContext;

    private final List<Entry> entries = new ArrayList<>();

    /**
     * Parallel arrays of equal length, one pair per mapped column. They are kept from the last
     * paste for the getters.
     */
    private int[] srcIndices = new int[0];
    private int[] dstIndices = new int[0];
    private int pastedRows;

    public CopyDesc(final ViewContext viewContext) {
        this.viewContext = viewContext;
    }

    /**
     * @param pasteDesc the paste description.
     * @throws IllegalArgumentException if a paster is not closed by '}' or a column has no pair.
     */
    public void parseParams(final String pasteDesc) {
        // Parsing replaces all earlier entries. A null description leaves none, so every paste
        // then reports failure.
        entries.clear();
        if (pasteDesc == null) {
            return;
        }
        for (String entry : pasteDesc.split(";")) {
            String rest = entry.trim();
            if (rest.isEmpty()) {
                continue;
            }
            final String[] tagAndRest = rest.split("\\s+", 2);
            final String tag = tagAndRest[0];
            // Example: "ORDER {a.b.P x y} ID . NR POS" gives tag ORDER, paster a.b.P with params
            // "x y", and pairs ID to ID and NR to POS.
            rest = tagAndRest.length > 1 ? tagAndRest[1].trim() : "";
            String pasterClass = null;
            String pasterParams = null;
            if (rest.startsWith("{")) {
                // The first '}' closes the paster, so its params cannot contain '}'.
                final int end = rest.indexOf('}');
                if (end == -1) {
                    throw new IllegalArgumentException("paster not closed in paste description '" + pasteDesc + "'");
                }
                final String[] paster = rest.substring(1, end).trim().split("\\s+", 2);
                pasterClass = paster[0];
                pasterParams = paster.length > 1 ? paster[1] : null;
                // Whatever follows the brace is read as column pairs.
                rest = rest.substring(end + 1);
            }
            final List<String[]> pairs = new ArrayList<>();
            final StringTokenizer tokenizer = new StringTokenizer(rest);
            while (tokenizer.hasMoreTokens()) {
                final String src = tokenizer.nextToken();
                // An odd number of column names leaves the last one without a destination.
                if (!tokenizer.hasMoreTokens()) {
                    throw new IllegalArgumentException("column " + src + " without destination in paste description '" + pasteDesc + "'");
                }
                final String dst = tokenizer.nextToken();
                pairs.add(new String[] {src, ".".equals(dst) ? src : dst});
            }
            entries.add(new Entry(tag, pasterClass, pasterParams, pairs));
        }
    }

    /**
     * Pastes copied rows into the destination model.
     *
     * @param table the table of the destination, {@code null} if none.
     * @param selected the selected rows of the destination, may be {@code null}.
     * @param tag the copy description of the copied rows.
     * @param srcModel the copied rows.
     * @param dstModel the destination.
     * @param noRowSelection whether the pasted rows are not to be selected.
     * @param bypassAccCtrl whether the access control of the destination is bypassed.
     * @param ctrl whether the control key was held.
     * @return whether the paste failed: the tag is not accepted, no column maps or no row was
     *         pasted.
     */
    public boolean paste(final JTable table, final int[] selected, final String tag, final TableModel srcModel,
            final ViewModel dstModel, final boolean noRowSelection, final boolean bypassAccCtrl, final boolean ctrl) {
        pastedRows = 0;
        // An entry with the exact tag wins over a "*" entry. Among several entries with the same
        // tag, the first one counts.
        final Entry entry = entries.stream().filter(candidate -> candidate.tag().equals(tag)).findFirst()
                .or(() -> entries.stream().filter(candidate -> ANY_TAG.equals(candidate.tag())).findFirst())
                .orElse(null);
        if (entry == null) {
            return true;
        }
        // Columns are mapped anew on each paste, as the source model can differ each time.
        mapColumns(entry, srcModel, dstModel);
        // If no column maps, nothing is pasted and pastedRows stays 0.
        if (srcIndices.length == 0) {
            return true;
        }
        // Every row of the source is pasted, not a selection of it.
        final int[] srcRows = IntStream.range(0, srcModel.getRowCount()).toArray();
        final int[] pasted;
        if (entry.pasterClass() == null) {
            pasted = dstModel.paste(srcModel, srcRows, srcIndices, dstIndices, true, bypassAccCtrl);
        } else {
            pasted = newPaster(entry).paste(dstModel, selected, srcModel, srcRows, srcIndices, dstIndices,
                    noRowSelection, true, bypassAccCtrl, ctrl);
        }
        pastedRows = pasted.length;
        // An empty source is not a failure: the result is false with pastedRows 0.
        return pastedRows == 0 && srcRows.length > 0;
    }

    private void mapColumns(final Entry entry, final TableModel srcModel, final ViewModel dstModel) {
        final List<int[]> mapped = new ArrayList<>();
        // Without pairs, a source column maps to the destination column found under the same name.
        // Unmatched columns are dropped.
        if (entry.pairs().isEmpty()) {
            for (int src = 0; src < srcModel.getColumnCount(); src++) {
                final int dst = dstModel.findColumn(srcModel.getColumnName(src));
                if (dst != -1) {
                    mapped.add(new int[] {src, dst});
                }
            }
        } else {
            for (String[] pair : entry.pairs()) {
                // Pairs naming a column that is missing on either side are dropped without error.
                final int src = indexOf(srcModel, pair[0]);
                final int dst = dstModel.findColumn(pair[1]);
                if (src != -1 && dst != -1) {
                    mapped.add(new int[] {src, dst});
                }
            }
        }
        srcIndices = mapped.stream().mapToInt(pair -> pair[0]).toArray();
        dstIndices = mapped.stream().mapToInt(pair -> pair[1]).toArray();
    }

    /**
     * Returns the first column of exactly that name, compared case-sensitively, or -1 if there is
     * none.
     */
    private static int indexOf(final TableModel model, final String columnName) {
        for (int column = 0; column < model.getColumnCount(); column++) {
            if (columnName.equals(model.getColumnName(column))) {
                return column;
            }
        }
        return -1;
    }

    private PasterAdapter newPaster(final Entry entry) {
        try {
            // A new paster is made for each paste and given its params, which are null if none
            // were written.
            final PasterAdapter paster = ViewContexts.newInstanceOf(viewContext, entry.pasterClass(), PasterAdapter.class);
            paster.parseParams(entry.pasterParams());
            return paster;
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
            throw new IllegalStateException("can't create paster " + entry.pasterClass(), failure);
        }
    }

    /**
     * @return the source columns of the last paste.
     */
    public int[] getSrcIndices() {
        // Returns copies, so callers cannot change the mapping kept here.
        return srcIndices.clone();
    }

    /**
     * @return the destination columns of the last paste.
     */
    public int[] getDstIndices() {
        return dstIndices.clone();
    }

    /**
     * @return the number of rows the last paste appended.
     */
    public int getPastedRows() {
        return pastedRows;
    }
}
