/*
 * Restores the table selection after a commit, holding it as model row indexes in the meantime.
 */
package xcnf.core.view.panel;

import javax.swing.JTable;

import xcnf.core.swing.JTables;

/**
 * ViewPanel, welches nach dem Commit die aktuelle Selektion wiederherstellt (falls zuvor welche bestand).
 */
@Deprecated(forRemoval = true, since = "11.0")
public final class SaveSelectionViewPanel extends SimpleViewPanel {

    private static final long serialVersionUID = 1L;

    @Override
    protected int[] saveCommitSel() {
        // Model indexes are saved so the rows can be found again even if the view order changes.
        return ViewPanels.selectedModelRowsOf(this);
    }

    @Override
    protected void restoreCommitSel(int[] selected) {
        // Requires the panel to have a table; otherwise orElseThrow throws.
        JTable table = getOptionalJTable().orElseThrow();
        table.clearSelection();
        int[] selectedRowsToView = JTables.toExistingViewRowsOf(table, selected);
        for (int selectedRowToView : selectedRowsToView) {
            // Each row is added as its own interval, so a selection with gaps comes back as it
            // was.
            table.addRowSelectionInterval(selectedRowToView, selectedRowToView);
        }
    }
}
