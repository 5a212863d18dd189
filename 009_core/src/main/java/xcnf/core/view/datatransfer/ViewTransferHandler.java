/*
 * Connects Swing copy and paste to view panels. A copy builds tab-separated text from the selected
 * cells and, inside a view panel, also has the panel copy its rows, remembering the text in a
 * static field when that copy is not empty. On paste, clipboard text equal to the remembered text
 * pastes the application's copy buffers through the panel; any other text is written cell by cell
 * into editable cells.
 */
package xcnf.core.view.datatransfer;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import xcnf.core.Global;
import xcnf.core.view.panel.ViewPanel;

/**
 * Copies the selected rows of a view panel (into the copy buffers of the application, see
 * {@link ViewPanel#doCopy()}) and the selected cells as tab separated text. Pasting the text of
 * the last copy pastes the copied rows into the view panel ({@link ViewPanel#doPaste}); other text
 * is pasted into the editable cells starting at the selected cell.
 */
public class ViewTransferHandler extends TransferHandler {
    private static final long serialVersionUID = 1L;

    /** The text of the last copy of rows of a view panel. */
    private static String lastCopiedText;

    private static Optional<ViewPanel> viewPanelOf(Component component) {
        // Walks up the parent chain, so a table nested anywhere inside a view panel finds that
        // panel.
        for (Component current = component; current != null; current = current.getParent()) {
            if (current instanceof ViewPanel viewPanel) {
                return Optional.of(viewPanel);
            }
        }
        return Optional.empty();
    }

    private static Optional<JTable> tableOf(Object component) {
        if (component instanceof JTable table) {
            return Optional.of(table);
        }
        if (component instanceof ViewPanel viewPanel) {
            return viewPanel.getOptionalJTable();
        }
        return Optional.empty();
    }

    @Override
    public int getSourceActions(JComponent component) {
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent component) {
        Optional<String> text = tableOf(component).map(ViewTransferHandler::selectedCellsAsText);
        viewPanelOf(component).ifPresent(viewPanel -> {
            // The text is remembered only when the panel's copy is not empty, so a copy that
            // produced no rows cannot later set off a row paste.
            if (!viewPanel.doCopy().isEmpty()) {
                lastCopiedText = text.orElse(null);
            }
        });
        return text.map(StringSelection::new).orElse(null);
    }

    private static String selectedCellsAsText(JTable table) {
        int[] rows = table.getSelectedRows();
        int[] columns = table.getSelectedColumns();
        // Without column selection every column is copied, e.g. two selected rows of a
        // three-column table give two lines of three tab-separated values.
        if (columns.length == 0 || !table.getColumnSelectionAllowed()) {
            columns = IntStream.range(0, table.getColumnCount()).toArray();
        }
        StringBuilder text = new StringBuilder();
        for (int row : rows) {
            for (int i = 0; i < columns.length; i++) {
                if (i > 0) {
                    text.append('\t');
                }
                // Nulls become empty fields, so every line keeps the same number of tabs.
                text.append(Objects.toString(table.getValueAt(row, columns[i]), ""));
            }
            text.append('\n');
        }
        return text.toString();
    }

    @Override
    public boolean canImport(TransferSupport support) {
        return support.isDataFlavorSupported(DataFlavor.stringFlavor) && tableOf(support.getComponent()).isPresent();
    }

    @Override
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        JTable table = tableOf(support.getComponent()).orElseThrow();
        String text;
        try {
            text = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
        } catch (UnsupportedFlavorException | IOException exc) {
            return false;
        }
        Optional<ViewPanel> viewPanel = viewPanelOf(support.getComponent());
        // Only text equal to the last row copy counts as a row paste; text that was edited or
        // copied elsewhere falls through to the cell paste.
        if (viewPanel.isPresent() && text != null && text.equals(lastCopiedText) && Global.cbList != null
                && !Global.cbList.isEmpty()) {
            viewPanel.get().doPaste(Global.cbList, false, false);
            return true;
        }
        // With no selection (index -1), pasting starts at the top-left cell.
        int startRow = Math.max(table.getSelectedRow(), 0);
        int startColumn = Math.max(table.getSelectedColumn(), 0);
        boolean pasted = false;
        String[] lines = text.split("\r?\n");
        // Lines and values beyond the table's last row or column are dropped.
        for (int r = 0; r < lines.length && startRow + r < table.getRowCount(); r++) {
            // The limit of -1 keeps trailing empty fields, so "a\t\t" writes three cells, two of
            // them empty.
            String[] values = lines[r].split("\t", -1);
            for (int c = 0; c < values.length && startColumn + c < table.getColumnCount(); c++) {
                if (table.isCellEditable(startRow + r, startColumn + c)) {
                    table.setValueAt(values[c], startRow + r, startColumn + c);
                    pasted = true;
                }
            }
        }
        // Returns false when no target cell was editable and nothing was pasted.
        return pasted;
    }
}
