package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.Condition;

/**
 * The cross table of selected master rows and their detail rows (shift-click on a link tab): one
 * line per detail row, one column per master row, marked where the detail row belongs to the
 * master row. The detail rows are read for each master row on its own; afterwards the detail
 * model is loaded again for all selected master rows.
 */
public final class CrossProduct {

    /**
     * The mark in the cell of a master row a detail line belongs to; other cells are empty.
     */
    private static final String MARK = "X";

    private final List<String> masterLabels = new ArrayList<>();
    /** The text of each detail row and the master rows (by position) it belongs to. */
    private final Map<String, boolean[]> detailRows = new LinkedHashMap<>();
    private final String title;

    /**
     * Reads the detail rows of each master row.
     *
     * @param masterModel the model of the master
     * @param selectedRows the selected rows of the master
     * @param detailModel the model of the detail, linked to the master
     * @throws IOException if the detail rows can't be loaded again for the selected master rows
     * @throws SQLException if the detail rows of a master row can't be read
     */
    public CrossProduct(ViewModel masterModel, int[] selectedRows, ViewModel detailModel)
            throws IOException, SQLException {
        title = masterModel.getCurrentTitle() + " x " + detailModel.getCurrentTitle();
        // i is the position of the master row in masterLabels and in every boolean array.
        for (int i = 0; i < selectedRows.length; i++) {
            masterLabels.add(rowText(masterModel, selectedRows[i]));
            // Detail rows are read for one master row at a time, so each read tells which master
            // row they belong to.
            detailModel.setMasterRows(new int[] { selectedRows[i] });
            detailModel.refreshDbi(false, Condition.of(), false);
            detailModel.loadFromDbi(false);
            for (int row = 0; row < detailModel.getRowCount(); row++) {
                // Detail rows are matched by their text, so equal rows under different master rows
                // share one line. For example, "A 1" read under master rows 0 and 2 gives true,
                // false, true.
                detailRows.computeIfAbsent(rowText(detailModel, row), text -> new boolean[selectedRows.length])[i] = true;
            }
        }
        // The detail model is then linked to all selected master rows again and refreshed.
        detailModel.setMasterRows(selectedRows);
        detailModel.refresh();
    }

    /**
     * @return the texts of the present columns of the row, joined by blanks
     */
    private static String rowText(ViewModel model, int row) {
        StringJoiner text = new StringJoiner(" ");
        AbstractColumnDesc[] columnDescs = model.getAllColumnDescs();
        for (int column = 0; column < columnDescs.length; column++) {
            // Only present, non-virtual columns make up the text. Equal texts merge even if hidden
            // columns differ.
            if (columnDescs[column].columnPresent && !columnDescs[column].virtual) {
                text.add(columnDescs[column].getRenderedValue(model, row, model.getValueAt(row, column)));
            }
        }
        return text.toString();
    }

    /**
     * Shows the cross table in a dialog over the given component.
     */
    public void open(Component parent) {
        // Without a parent the dialog has no owner window.
        Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
        JDialog dialog = new JDialog(owner, title);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        JTable table = new JTable(new CrossTableModel());
        // Sorting by a header changes only the order shown, not the order of the details list.
        table.setAutoCreateRowSorter(true);
        dialog.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }

    private final class CrossTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;
        /**
         * A snapshot of the detail lines in the order first read, kept by the LinkedHashMap.
         */
        private final List<String> details = new ArrayList<>(detailRows.keySet());

        @Override
        public int getRowCount() {
            return details.size();
        }

        @Override
        public int getColumnCount() {
            // The extra first column holds the detail text.
            return masterLabels.size() + 1;
        }

        @Override
        public String getColumnName(int column) {
            // The detail text column has an empty header; master columns are named by their row
            // texts.
            return column == 0 ? "" : masterLabels.get(column - 1);
        }

        @Override
        public Object getValueAt(int row, int column) {
            String detail = details.get(row);
            if (column == 0) {
                return detail;
            }
            return detailRows.get(detail)[column - 1] ? MARK : "";
        }
    }
}
