/*
 * Node of the export format tree: the link and view descriptors, the columns to export, the child
 * formats and the panel showing that view. saveSelection walks the tree parent first, recording
 * the vertical tab index and the panel's selection. restoreSelection does the same and hands each
 * parent's selected model rows to its children.
 */
package xcnf.core.view.export;

import java.io.IOException;

import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

public final class XMLExportFormat {
    public LinkDesc ld;
    public ViewDesc vd;
    public AbstractColumnDesc[] cds;
    public XMLExportFormat[] format;
    public ViewPanel viewPanel;
    /**
     * Saved vertical tab index, or -1 when the panel has no vertical tabbed pane, in which case no
     * tab is restored.
     */
    public int mySelectedIndex;

    public XMLExportFormat() {
      // nothing
    }

    public void saveSelection() {
        TabbedViewPanel tvp = viewPanel.getVerticalTabbedPane();
        mySelectedIndex = tvp != null ? tvp.getSelectedIndex() : -1;
        viewPanel.saveSelection();
        if (format != null) {
            for (XMLExportFormat f : format) {
                f.saveSelection();
            }
        }
    }

    /**
     * Only whether parentRows is null matters here. If it is not null, the model resets its master
     * rows and reloads before the panel selection is restored. The parent is restored first, so
     * its selected rows are current when they are passed to the children.
     */
    public void restoreSelection(int[] parentRows) throws IOException {
        if (parentRows != null) {
            ViewModel viewModel = viewPanel.getViewModel();
            viewModel.setMasterRows();
            viewModel.refresh();
        }
        viewPanel.restoreSelection(false);
        TabbedViewPanel tvp = viewPanel.getVerticalTabbedPane();
        if ((tvp != null) && (mySelectedIndex != -1)) {
            tvp.setSelIndex(mySelectedIndex);
            tvp.setSelectionChanged(false);
        }
        int[] selectedRows = ViewPanels.selectedModelRowsOf(viewPanel);
        if (format != null) {
            for (XMLExportFormat f : format) {
                f.restoreSelection(selectedRows);
            }
        }
    }
}
