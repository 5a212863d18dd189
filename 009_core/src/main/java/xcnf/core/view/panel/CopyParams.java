package xcnf.core.view.panel;

import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.stream.IntStream;

import javax.swing.SwingUtilities;

import xcnf.core.Labels;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.model.ViewModel;

/**
 * Inserts the copy of a row ("Kopie einfügen") following the duplicate columns of the view
 * (DUP_COLUMNS): the columns listed before ':' are not copied ("$p" first: only they are copied),
 * the columns after ':' are asked from the user.
 */
final class CopyParams {

    private final ViewPanel viewPanel;
    private final ViewDesc viewDesc;
    private final ViewModel viewModel;
    private boolean[] ignore;
    private AskPane askPane;

    CopyParams(ViewPanel viewPanel, ViewDesc viewDesc, ViewModel viewModel) {
        this.viewPanel = viewPanel;
        this.viewDesc = viewDesc;
        this.viewModel = viewModel;
    }

    private void prepare() {
        String dupColumns = viewDesc.getDupColumns();
        // Only a leading "$p", after blanks are trimmed, switches the meaning. Then every column
        // starts out ignored, and the columns before ':' are the ones copied.
        boolean positive = dupColumns != null && dupColumns.trim().startsWith("$p");
        int columns = viewModel.getColumnCount();
        ignore = new boolean[columns];
        boolean[] ask = new boolean[columns];
        Arrays.fill(ignore, positive);
        if (dupColumns != null) {
            boolean before = true;
            // Tokens are split at whitespace, so ':' counts only as a separate token. For example,
            // "A B : C" copies all columns but A and B and asks for C.
            StringTokenizer tokenizer = new StringTokenizer(dupColumns);
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                // A second ':' changes nothing; every token after the first stays an asked column.
                if (":".equals(token)) {
                    before = false;
                    continue;
                }
                int index = viewModel.findColumn(token);
                // Names the view model doesn't know are skipped.
                if (index == -1) {
                    continue;
                }
                if (before) {
                    ignore[index] = !positive;
                } else {
                    ask[index] = true;
                }
            }
        }
        int[] askIndex = IntStream.range(0, columns).filter(k -> ask[k]).toArray();
        if (askIndex.length > 0) {
            // The ask pane is built only when at least one known column follows ':'.
            askPane = new AskPane(viewModel, askIndex);
            askPane.build();
        }
    }

    /**
     * Inserts a new row holding the copied values of the source row.
     *
     * @return the new row, -1 if the user cancelled the entry of the asked values
     */
    int insertCopy(int srcRow) {
        // The columns are worked out on the first copy and kept for every later copy.
        if (ignore == null) {
            prepare();
        }
        int dstRow = viewModel.insertRow();
        for (int k = 0; k < ignore.length; k++) {
            if (!ignore[k]) {
                // Asked columns are copied too, unless ignored; the dialog then shows them for
                // entry on the new row.
                viewModel.setValueAt(viewModel.getValueAt(srcRow, k), dstRow, k);
            }
        }
        if (askPane != null) {
            if (!SwingUtilities.isEventDispatchThread()) {
                throw new IllegalStateException("Request for user input while not on EventDispatchThread, view "
                        + viewDesc.getViewName());
            }
            if (!AskDialog.open(viewPanel.getComponent(), Labels.insertCopyLabel(), askPane, dstRow)) {
                // Cancelling removes the inserted row again.
                viewModel.deleteRow(dstRow);
                return -1;
            }
        }
        return dstRow;
    }
}
