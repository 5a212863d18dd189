/*
 * Shows an embedded select view for the one selected row of a master model. The view name, context
 * number, owner and column setup are read from configured columns of that row. parseParams records
 * those column names and the link name, and fill dispatches on the selection size. A single row
 * goes through fillSingleRow, which rebuilds the view panel when the view, columns or edit rights
 * change and restarts it with a new context when the row key changes. Zero or several rows clear
 * the pane and set an empty master key.
 */
package xcnf.core.view.form.pane;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.swing.JPanel;

import xcnf.core.awt.Cursors;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.select.SelectPanelAdapter;
import xcnf.core.view.table.DataModel;

public class LinkSelectPane extends AbstractLinkPane {

    private String myViewName;
    private boolean myEditable;
    private String myViewNameColumn;
    private String myBdoNrColumn;
    private String myBdoUsrColumn;
    private String myColumnsColumn;
    private final JPanel myEmptyPanel = new JPanel();
    private String myColumns;

    @Override
    public void parseParams(String params, DataModel dm) {
        // Five tokens are required in order: the master columns holding view name, context number,
        // owner user and column setup, then the link name; fewer tokens make nextToken throw. An
        // optional maximum may follow, and a : token, either in its place or after it, starts the
        // filter part, as in "V N U C link 20 : ...".
        myParams = params;
        StringTokenizer st = new StringTokenizer(params);

        myViewNameColumn = st.nextToken();
        myBdoNrColumn    = st.nextToken();
        myBdoUsrColumn   = st.nextToken();
        myColumnsColumn  = st.nextToken();
        myLinkName       = st.nextToken();

        if (st.hasMoreTokens()) {
            String max = st.nextToken();
            if (":".equals(max)) {
                parseFilter(dm, st);
            } else {
                myMax = Integer.parseInt(max);
                if (st.hasMoreTokens()) {
                    String colon = st.nextToken();
                    if (":".equals(colon)) {
                        parseFilter(dm, st);
                    }
                }
            }
        }
    }

    @Override
    protected void modifyViewPanel() {
        // Applies the edit flag decided in fillSingleRow and removes the command panel.
        SelectPanelAdapter spa = (SelectPanelAdapter)localLinkPaneViewPanel;
        spa.setEdt(myEditable);
        spa.setCmdPanel(null);
    }

    @Override
    protected void setColumns() {
        SelectPanelAdapter spa = (SelectPanelAdapter)localLinkPaneViewPanel;
        // Without a stored column setup, the view keeps its own columns.
        if (myColumns != null) {
            spa.setColumns(myColumns);
        }
    }

    private void getMasterKey(int... selected) {
        // Only a single selected row yields a real master key; zero or several rows give
        // EMPTY_KEY.
        ensureKeyIndexExists();
        masterKey = ((selected.length == 1) ? newMasterKey(selected) : EMPTY_KEY);
    }

    @Override
    public void fill(int[] selected, MaskPane.FillReason fr) {
        try {
            // The finally block restores the cursor and notifies the command panel even when
            // filling throws.
            Cursors.setCursor(Cursor.WAIT_CURSOR, getMaskPanel(), true);
            switch (selected.length) {
                case 0:
                    clear();
                    getMasterKey(selected);
                    break;
                case 1:
                    fillSingleRow(selected[0], fr);
                    break;
                default:
                    clear();
                    getMasterKey(selected);
                    checkMustTransferM(selected);
                    break;
            }
        } finally {
            Cursors.setCursor(Cursor.DEFAULT_CURSOR, getMaskPanel(), false);
            notifyCmdPanel(selected);
        }
    }

    private void fillSingleRow(int selectedRow, MaskPane.FillReason fr) {
        String viewName = ViewModels.getValueAt(getMasterModel(), selectedRow, myViewNameColumn, String.class);
        if (viewName == null) {
            fill(CLEAR, MaskPane.FillReason.CLEAR_PANE);
            return;
        }

        String columns = loadColumnsConfiguration(selectedRow);

        boolean mod = getMasterModel().isModified();

        Integer usrNr = ViewModels.getValueAtQuietly(getMasterModel(), selectedRow, myBdoUsrColumn, Integer.class);
        // A row with no owner is editable, and so is a row owned by the user of the master model's
        // view context.
        boolean editable = usrNr == null;
        if (usrNr != null && usrNr == ViewContexts.getUserIdFor(getMasterModel().getViewContext())) {
            editable = true;
        }

        // The view is rebuilt when its name or the edit flag changes, or when the column setup
        // changes while the master model has no unsaved changes. Because clear() resets
        // myViewName, the next single-row fill always rebuilds.
        if (!Objects.equals(viewName, myViewName)
            || (!Objects.equals(columns, myColumns) && !mod)
            || editable != myEditable) {
            myViewName = viewName;
            myEditable = editable;
            linkDesc.viewModifier = "modelParams :" + myViewName + " cmdPanelParams reduced";
            localLinkPaneViewPanel = null;
            myColumns = loadColumnsConfiguration(selectedRow);
            rebuild(selectedRow);
        }

        // The embedded view is restarted with the row's context number when the selection changed
        // or the stored key no longer matches the row; a null number clears the pane instead.
        if (fr == MaskPane.FillReason.SELECTION_CHANGED || !compareKeys(selectedRow)) {
            getMasterKey(selectedRow);
            localLinkPaneViewModel.setMasterRows();

            Long bdoNr = ViewModels.getValueAt(getMasterModel(), selectedRow, myBdoNrColumn, Long.class);
            if (bdoNr == null) {
                fill(CLEAR, MaskPane.FillReason.CLEAR_PANE);
                return;
            }

            if (!(localLinkPaneViewPanel instanceof SelectPanelAdapter spa)) {
                throw new IllegalStateException();
            }
            spa.setNewContext(bdoNr);

            localLinkPaneViewPanel.start();
        }

        checkMustTransfer(selectedRow);
    }

    /**
     * Overridable hook returning the column setup stored in the master row, which may be null.
     */
    protected String loadColumnsConfiguration(int selectedRow) {
        return ViewModels.getValueAtQuietly(getMasterModel(), selectedRow, myColumnsColumn, String.class);
    }

    @Override
    public void clear() {
        // Replaces the pane content with the empty panel.
        getMaskPanel().removeAll();
        getMaskPanel().add(myEmptyPanel, BorderLayout.CENTER);
        myViewName = null;
    }

    /**
     * The commit and layout hooks do nothing for this pane.
     */
    @Override
    public void commit() {
    }

    @Override
    public void afterCommit() {
    }

    @Override
    public void doCommit() {
    }

    @Override
    public void doSaveLayout() {
    }

    @Override
    protected void checkMustTransferM(int[] selectedRows) {
        // An empty selection always requires a transfer, and other sizes use the inherited check.
        if (selectedRows.length == 0) {
            mustTransfer = true;
        } else {
            super.checkMustTransferM(selectedRows);
        }
    }

    @Override
    public boolean enableStatus(int row) {
        // Row -1 means no row, so the pane is disabled without asking the superclass.
        return row != -1 && super.enableStatus(row);
    }
}
