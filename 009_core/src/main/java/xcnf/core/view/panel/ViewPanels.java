package xcnf.core.view.panel;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JTable;

import xcnf.core.Global;
import xcnf.core.keylist.ExpertLevel;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingUtilities;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.dialog.ViewDialog;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.link.LinkDesc;

/**
 * util methods to work with a ViewPanel.
 */
public final class ViewPanels {

    /**
     * util class shall not be instantiated.
     */
    private ViewPanels() {
    }

    /**
     * determines the Window in which the viewPanel is shown
     *
     * @param viewPanel ViewPanel for which the Window shall be found
     * @return null or the Window of the viewPanel
     */
    public static final Window findWindow(ViewPanel viewPanel) {
        // The cast assumes the helper returns the enclosing Window; the result is null while the
        // component is not yet added to any window.
        return SwingUtilities.getWindow(viewPanel.getComponent());
    }

    /**
     * gets the window title for the frame.
     *
     * @param viewPanel The view panel for which the title is determined
     * @return the formatted title
     */
    public static final String getViewTitle(final ViewPanel viewPanel) {
        // Title depends on both the context and the view description, so the same view can get
        // different titles in different contexts.
        return ViewDescs.getViewTitle(viewPanel.getViewContext(), viewPanel.getViewDesc());
    }

    /**
     * make a full refresh: save selection, refresh and restore selection for the ViewPanel.
     *
     * @param viewPanel the ViewPanel to refresh.
     */
    public static void fullRefresh(ViewPanel viewPanel) {
        // A null panel is ignored rather than rejected, so callers may pass a panel that was never
        // created.
        if (viewPanel == null) {
            return;
        }
        // Selection is saved before the refresh and restored after it, because a refresh rebuilds
        // the rows and would otherwise lose the user's selection.
        viewPanel.saveSelection();
        viewPanel.refresh();
        viewPanel.restoreSelection();
         // Focus goes back to the table so keyboard navigation keeps working after the refresh;
         // panels without a table are skipped.
         viewPanel.getOptionalJTable().ifPresent(JComponent::requestFocusInWindow);
    }

    /**
     * refresh the selected row in the ViewPanel.
     *
     * @param viewPanel the ViewPanel to refresh.
     */
    public static void refreshSelection(ViewPanel viewPanel) {
        // Same null rule as fullRefresh: a missing panel is a no-op.
        if (viewPanel == null) {
            return;
        }
        // Only the selected rows are reloaded, but the save/restore pair is still needed because
        // reloading can reset the selection model.
        viewPanel.saveSelection();
        viewPanel.refreshSelected();
        viewPanel.restoreSelection();
         viewPanel.getOptionalJTable().ifPresent(JComponent::requestFocusInWindow);
    }

    /**
     * creates a modal dialog for a link.
     *
     * @param viewPanel on which the link view shall be shown
     * @param linkName  name of the link to create a link for
     * @return the ViewDialog for the link
     */
    public static ViewDialog createLinkAsModalDialog(ViewPanel viewPanel, final String linkName) {
        // The detail panel is linked to its master before the dialog is built, so it can read the
        // master's selection while it is generated and refreshed.
        final ViewPanel detailPanel = ViewPanelGenerators.generateLinkedViewPanel(viewPanel, linkName);
        detailPanel.setMaster(viewPanel);
        ViewDialog viewDialog =
                ViewDialogGenerator.generator(viewPanel.getViewContext()).viewPanel(detailPanel).makeViewDialog(getOwnerOf(viewPanel));
        // The first row is selected only once the window is open, because selection and scrolling
        // need a displayed table.
        viewDialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent windowEvent) {
                detailPanel.selectFirstRow();
            }
        });
        // Data is loaded before the dialog is shown; a modal setVisible blocks, so anything after
        // it runs only once the dialog is closed.
        detailPanel.refresh();
        Utilities.centerDialogToReference(viewDialog, viewPanel.getComponent());
        // For a modal dialog this call returns only after the dialog is hidden, so the returned
        // dialog is already closed.
        viewDialog.setVisible(true);
        return viewDialog;
    }

    /**
     * close the view: set the parent JDialog invisible if there is one, otherwise the parent frame.
     *
     * @param viewPanelOfViewToClose the ViewPanel of the view to close
     */
    public static void closeView(final ViewPanel viewPanelOfViewToClose) {
        // A dialog takes precedence over the frame; with neither a dialog nor a frame this throws
        // a NullPointerException.
        final JDialog parentDialog = viewPanelOfViewToClose.getParentDialog();
        if (parentDialog != null) {
            parentDialog.setVisible(false);
        } else {
            viewPanelOfViewToClose.getParentFrame().setVisible(false);
        }
    }

    /**
     * set the text of expert level menu.
     *
     * @param menu        expert level menu
     * @param expertLevel the expert level to indicate in the menu name.
     */
    public static void setMenuText(JMenu menu, ExpertLevel.Level expertLevel) {
        // A null level leaves the menu text unchanged rather than showing a bare label.
        String text = "Expert-Level";
        if (expertLevel != null) {
            menu.setText(text + "(" + expertLevel.getLabel() + ")");
        }
    }

    /**
     * get the detail panel of the link name.
     *
     * @param viewPanel master view panel
     * @param linkName  the link name to search the view panel for
     * @return the panel or null if not exist.
     */
    public static ViewPanel getDetail(ViewPanel viewPanel, String linkName) {
        // An unknown link name yields null instead of an exception, so callers must check the
        // result.
        LinkDesc linkDesc = viewPanel.getLinkDesc(linkName);
        if (linkDesc == null) {
            return null;
        } else {
            return viewPanel.makeDetailPanel(linkName);
        }
    }

    /**
     * selects the first row if selection is empty.
     *
     * @param viewPanel the ViewPanel for which the row is selected
     */
    public static void selectFirstRowOnEmptySelection(ViewPanel viewPanel) {
        // The row count guard keeps an empty model from triggering a selection attempt.
        if (isSelectionEmpty(viewPanel) && viewPanel.getViewModel().getRowCount() > 0) {
            selectFirstRowOf(viewPanel);
        }
    }

    /**
     * determine if the selection is empty.
     *
     * @return true if selection is empty or if no JTable is defined
     */
    public static boolean isSelectionEmpty(ViewPanel viewPanel) {
        // A panel without a table counts as having an empty selection.
        return viewPanel.getOptionalJTable().map(table -> table.getSelectionModel().isSelectionEmpty()).orElse(Boolean.TRUE);
    }

    /**
     * Selects and scrolls to the first row in the table managed by the given ViewPanel.
     *
     * @param viewPanel this ViewPanel must not be <code>null</code>
     * @return <code>true</code> if there is at least one row to be selected, <code>false</code> if an empty table no
     * table or no rows are passed
     */
    public static boolean selectFirstRowOf(ViewPanel viewPanel) {
        return
                viewPanel.getOptionalJTable().map(JTables::selectFirstRowOf).orElse(Boolean.FALSE);
    }

    /**
     * Selects and scrolls to the last row in the table managed by the given ViewPanel, if not empty.
     *
     * @param viewPanel this ViewPanel must not be <code>null</code>
     * @return <code>true</code> if there is at least one row, <code>false</code> otherwise
     */
    public static boolean selectLastRowOf(ViewPanel viewPanel) {
        return
                viewPanel.getOptionalJTable().map(JTables::selectLastRowOf).orElse(Boolean.FALSE);
    }

    /**
     * Gets the row indices of the selected rows.<br>
     * The indices returned are the row indices of the underlying model independent of sorting and previous deletion of
     * rows!
     * <p>
     * The indices are in increasing order. If no row is selected, an empty array is returned.
     *
     * @param viewPanel this ViewPanel is used for a retrieving the needed JTable
     * @return an non-<code>null</code> array of the selected rows of the model or an empty array if none is selected
     * @see JTables#selectedModelRowsOf(JTable)
     */
    public static int[] selectedModelRowsOf(ViewPanel viewPanel) {
        // A new empty array is returned when there is no table, so callers never get null.
        return
                viewPanel.getOptionalJTable().map(JTables::selectedModelRowsOf).orElseGet(() -> new int[0]);
    }

    /**
     * Gets the number of the selected rows, where 0 is returned if no row is selected.<br>
     *
     * @param viewPanel this ViewPanel is used for a retrieving the needed JTable
     * @return an 0 if none is selected or a positive number for selected rows
     * @see JTable#getSelectedRowCount()
     */
    public static int getSelectedRowCount(ViewPanel viewPanel) {
        // Zero when no table exists, the same as for a table with nothing selected.
        return viewPanel.getOptionalJTable().map(JTable::getSelectedRowCount).orElse(0);
    }

    /**
     * Gets the column index of the selected column, where -1 is returned if no column is selected.<br>
     * The index returned is the column index of the underlying model independent of moving of columns in the view!
     *
     * @param viewPanel this ViewPanel is used for a retrieving the needed JTable
     * @return -1 if no column is selected or the model column index of the view model
     * @see JTables#selectedModelColumnOf(JTable)
     */
    public static int selectedModelColumnOf(ViewPanel viewPanel) {
        // -1 matches the JTable convention for "no selection" and also covers a panel without a
        // table.
        return
                viewPanel.getOptionalJTable().map(JTables::selectedModelColumnOf).orElse(-1);
    }

    /**
     * Gets the row indices of the selected row, where -1 is returned if no row is selected.<br>
     * The index returned is the row index of the underlying model independent of deletion of rows in the backend - this
     * can be a problem if the selection was made fetched at state time X and is transmitted to a later point in time X'
     * when rows were deleted in the model - so you may get a wrong row of the model!!
     *
     * @param viewPanel this ViewPanel is used for a retrieving the needed JTable
     * @return -1 if no row is selected or the model row index of the view model
     * @see DataModel
     * @see JTables#selectedModelRowOf(JTable)
     */
    public static int selectedModelRowOf(ViewPanel viewPanel) {
        // Index is taken when called; rows deleted later can make it point at a different model
        // row.
        return viewPanel.getOptionalJTable().map(JTables::selectedModelRowOf).orElse(-1);
    }

    /**
     * Selects a given row for a given table without scrolling.
     *
     * @param viewPanel          this ViewPanel must not be <code>null</code>
     * @param modelRowIndexToSelect
     * @return <code>true</code> if the given row exists to be selected, <code>false</code> if an empty table, no row
     * exists or nothing is passed
     */
    public static boolean selectModelRowOf(ViewPanel viewPanel, int modelRowIndexToSelect) {
        // Scrolling is off by default, so the visible area stays where the user left it.
        return
                selectModelRowOf(viewPanel, modelRowIndexToSelect, false);
    }

    /**
     * Selects given rows for a given table.
     *
     * @param viewPanel          this ViewPanel must not be <code>null</code>
     * @param modelRowIndicesToSelect
     */
    public static void selectModelRowsOf(ViewPanel viewPanel, int... modelRowIndicesToSelect) {
        // Does nothing when the panel has no table.
        viewPanel.getOptionalJTable().ifPresent(table -> JTables.selectModelRoswOf(table, modelRowIndicesToSelect));
    }

    /**
     * Selects a given row for a given table, scroll if asked.
     *
     * @param viewPanel          this ViewPanel must not be <code>null</code>
     * @param modelRowIndexToSelect
     * @return <code>true</code> if the given row exists to be selected, <code>false</code> if an empty table, no row
     * exists or nothing is passed
     */
    public static boolean selectModelRowOf(ViewPanel viewPanel, int modelRowIndexToSelect, boolean scrollRectToVisible) {
        return
                viewPanel.getOptionalJTable().map(table -> JTables.selectModelRowOf(table, modelRowIndexToSelect, scrollRectToVisible)).orElse(Boolean.FALSE);
    }

    /**
     * Selects a given row for a given table, scroll if asked.
     *
     * @param viewPanel          this ViewPanel must not be <code>null</code>
     * @param viewRowIndexToSelect
     * @param scrollRectToVisible
     * @return <code>true</code> if the given row exists to be selected, <code>false</code> if an empty table, no row
     * exists or nothing is passed
     */
    public static boolean selectViewRowOf(ViewPanel viewPanel, int viewRowIndexToSelect, boolean scrollRectToVisible) {
        return
                viewPanel.getOptionalJTable().map(table -> JTables.selectViewRowOf(table, viewRowIndexToSelect, scrollRectToVisible)).orElse(Boolean.FALSE);
    }

    /**
     * Selects a given row for a given table without scrolling.
     *
     * @param viewPanel          this ViewPanel must not be <code>null</code>
     * @param viewRowIndexToSelect
     * @return <code>true</code> if the given row exists to be selected, <code>false</code> if an empty table, no row
     * exists or nothing is passed
     */
    public static boolean selectViewRowOf(ViewPanel viewPanel, int viewRowIndexToSelect) {
        // Same as the three-argument form with scrolling off.
        return
                viewPanel.getOptionalJTable().map(table -> JTables.selectViewRowOf(table, viewRowIndexToSelect, false)).orElse(Boolean.FALSE);

    }

    /**
     * selects an scrolls to the first column (left hand side).
     *
     * @param viewPanel this ViewPanel is used for a retrieving the table to scroll horizontally
     * @return true - table is updated
     */
    public static boolean selectFirstColumnOf(ViewPanel viewPanel) {
        // False when the panel has no table.
        return
                viewPanel.getOptionalJTable().map(JTables::selectFirstColumnOf).orElse(Boolean.FALSE);
    }

    /**
     * Adds rows to the selection model of a given table.
     *
     * @param viewPanel
     * @param modelRowIndicesToAdd
     */
    public static void addModelRowSelectionOn(ViewPanel viewPanel, int... modelRowIndicesToAdd) {
        // Existing selection is kept; the rows are added to it, and nothing happens without a
        // table.
        viewPanel.getOptionalJTable().ifPresent(table -> JTables.addModelRowSelectionOn(table, modelRowIndicesToAdd));
    }

    /**
     * count the rows of the table.
     *
     * @param viewPanel ViewPanel to access for counting the elements
     * @return row count of the contained JTable or 0, if not contained a JTable
     */
    public static int getRowCountOf(final ViewPanel viewPanel) {
        // This is the table's view row count, which can differ from the model count when a filter
        // is active.
        return viewPanel.getOptionalJTable().map(JTable::getRowCount).orElse(0);
    }

    /**
     * determine the owner Window and find a fallback if not found.
     *
     * @param viewPanel The view panel to retrieve the owner for
     * @return the found window
     */
    public static Window getOwnerOf(ViewPanel viewPanel) {
        // A parent dialog is preferred so that new dialogs stack on it; otherwise the enclosing
        // window, then the main frame, is used, so the owner is never null when a main frame
        // exists.
        JDialog parentDialog = viewPanel.getParentDialog();
        if (parentDialog != null) {
            return parentDialog;
        } else {
            return Optional.ofNullable(findWindow(viewPanel)).orElse(Global.getMainFrame());
        }
    }
}
