/*
 * Command panel for a view whose selected row names a view, a profile and a creating user number.
 * One button syncs the rows of the detail panel "ZT" with the columns of that view. When
 * myUsrDialog is set, further buttons export mySrcModel as a cross table or as an xlsx file, and a
 * cancel button is added. setUsrDialog and setSrcModel have to be called before init and before
 * any action fires: init reads myUsrDialog once, and the upgrade and export paths read mySrcModel.
 * Each action first calls checkForSave on the view panel and then reads its parameters from the
 * selected model row.
 */
package xcnf.core.view.export;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.XJButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescDecimal;
import xcnf.core.view.column.ColumnDescDouble;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.model.ModelUpgrader;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.table.TableModels;

public final class CmdPanelEe extends AbstractCmdPanel implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(CmdPanelEe.class);

    /**
     * Read only in init, so changing it after init adds or removes no buttons.
     */
    private boolean myUsrDialog;
    /**
     * Supplies the column descriptions for the numeric defaults in doUpgrade and is the model
     * handed to both exports. It stays null until setSrcModel is called.
     */
    private ViewModel mySrcModel;

    public CmdPanelEe() {
        super(new BorderLayout());
    }

    /**
     * Key columns that identify a detail row. Their declaration order matches the three columns
     * selected by the SQL in doUpgrade, because the name array built from values() is passed to
     * ModelUpgrader together with that query.
     */
    private enum KeyColumn {
        VIEW_NAME("VIEW_NAME"),
        PROFILE_NAME("PROFILE_NAME"),
        COLUMN_NAME("COLUMN_NAME");

        private final String columnName;

        KeyColumn(String columnName) {
            this.columnName = columnName;
        }

        public String getColumnName() {
            return columnName;
        }
    }

    @Override
    public void init() {
        // Each action is registered with the panel's action handler as well as being placed on a
        // button, so it can be reached through the handler even when no button shows it.
        final ActionHandler actionHandler = getViewPanel().getActionHandler();
        Action A;
        XJButton XB;
        JPanel p = new JPanel();
        {
            A = new AbstractAction("Spalten anlegen/aktualisieren") {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(final ActionEvent ae) {
                    try {
                        // Pending edits are handled before the detail model is refreshed and
                        // rewritten; any failure, including one from the upgrade, is reported
                        // through Global.err.
                        getViewPanel().checkForSave(true);
                        doUpgrade();
                    } catch (Exception e) {
                        Global.err(getViewContext(), "can't upgrade", e);
                    }
                }
            };
            XB = new XJButton(A);
            actionHandler.add(A, 4);
            p.add(XB);
        }

        if (myUsrDialog) {
            A = new ViewAction();
            actionHandler.add(A, 4);
            XB = new XJButton(A);
            p.add(XB);

            A = new XlsxAction();
            actionHandler.add(A, 4);
            XJButton butXlsx = new XJButton(A);
            // The xlsx action is registered with the action handler in every case; only its button
            // depends on the export right of the view description.
            if (getViewPanel().getViewModel().getViewDesc().hasExportRight()) {
                p.add(butXlsx);
            }

            XB = new XJButton();
            XB.setText(Labels.cancelLabel());
            // Cancel is a plain button listener and is not registered with the action handler.
            XB.addActionListener(ae -> doCancel());
            p.add(XB);
        }
        add(p, BorderLayout.CENTER);
    }

    private void doUpgrade() throws Exception {
        doUpgrade(getViewPanel());
    }

    private void doUpgrade(ViewPanel vp) throws Exception {
        // The selection is saved first and restored through clearSelection and restoreSelection at
        // the end, so the user's row stays selected after the detail rows are saved.
        vp.saveSelection();
        int modelrow = ViewPanels.selectedModelRowOf(vp);
        // With no selected row, nothing is queried or saved.
        if (modelrow == -1) { // keine zeile ausgewaehlt
            return;
        }

        ViewModel model = vp.getViewModel();

        Object viewNam = ViewModels.getValueAt(model, modelrow, KeyColumn.VIEW_NAME.getColumnName());
        Object profNam = ViewModels.getValueAt(model, modelrow, KeyColumn.PROFILE_NAME.getColumnName());
        Object nutz = ViewModels.getValueAt(model, modelrow, "ERZ_BENUTZER_NR");

        // The detail panel is limited to the master rows and refreshed so it matches the selected
        // row; the upgrade and the loop below then work on its base model.
        ViewPanel vpDetail = vp.getDetailPanel("ZT");
        ViewModel detit = vpDetail.getViewModel();
        detit.setMasterRows();
        detit.refresh();
        detit = detit.getBaseModel();

        String viewText = sqlText(viewNam);
        String profText = sqlText(profNam);
        // Selects one row per column of the view in xcnf_column, plus the rows in xcnf_zt_ee for
        // this view, profile and user whose column name starts with '$'. View and profile are
        // repeated as constants so every row fills all three key columns. A view named O'K is
        // written as 'O''K', while nutz is inserted unquoted as a number.
        String sql = "select '" + viewText + "','" + profText + "',column_name from xcnf_column where view_name='" + viewText + "'"
                     + " union all select '" + viewText + "','" + profText + "',column_name from xcnf_zt_ee where view_name='" + viewText + "' and"
                     + " profile_name='" + profText + "' and erz_benutzer_nr=" + nutz + " and column_name like('$%')";
        ModelUpgrader upgr = new ModelUpgrader();
        upgr.upgrade(detit, Stream.of(KeyColumn.values()).map(KeyColumn::getColumnName).toArray(String[]::new), sql);

        // Only rows the upgrade marked as new get a default; rows already present keep their
        // settings.
        AbstractColumnDesc cds[] = mySrcModel.getAllColumnDescs();
        int nksRow = detit.getRowCount();
        for (int ik = 0; ik < nksRow; ik++) {
            if (detit.isNew(ik)) {
                String columnName = ViewModels.getValueAt(detit, ik, "COLUMN_NAME", String.class);
                int idx = ColumnDescs.findColumnIndexByName(cds, columnName);
                // New rows whose column is not found in the source model, such as the '$' columns,
                // get no default.
                if (idx == -1) {
                    continue;
                }

                // Falls Spalte in der Basis-View vom Typ ColumnDescDecimal oder
                // ColumnDescDouble, dann bekommt sie im Default den Excel-Typ 1
                AbstractColumnDesc cd = mySrcModel.getColumnDesc(idx);
                if (cd instanceof ColumnDescDecimal || cd instanceof ColumnDescDouble) {
                    ViewModels.setValueAt(detit, 1, ik, "EXCEL_TYPE");
                }
            }
        }
        // Persists both the rows added by the upgrade and the EXCEL_TYPE defaults set above.
        detit.save(true);

        vp.clearSelection();
        vp.restoreSelection();
    }

    // Wert als Inhalt eines SQL-Textliterals (Hochkommas verdoppelt)
    private static String sqlText(Object value) {
        // String.valueOf turns null into the text "null"; O'Brien becomes O''Brien.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * The parent frame is cast to ViewFrame and closed only when it exists and is closable.
     * invokeLater runs the close after the current event has been handled.
     */
    private void closeDialog() {
        ViewFrame dj = (ViewFrame) getViewPanel().getParentFrame();
        if (dj != null && dj.isClosable()) {
            SwingUtilities.invokeLater(dj::doDefaultCloseAction);
        }
    }

    /**
     * Each call builds a fresh cross table with the xcnf flag set. A UserErrorException is
     * reported and shown to the user here, while IOException and SQLException propagate to
     * ViewAction.
     */
    public void doXcnf() throws IOException, SQLException {
        try {
            CrossTable eager = buildCrossTable();
            eager.setXcnf(true);
            eager.export(mySrcModel, getViewName(), getProfileName(), getBenutzerNr(), isSortAll());
        } catch (UserErrorException exc) {
            Global.err(getViewContext(), "", exc);
            JOptionPane.showMessageDialog(Global.getMainFrame(), exc.getMessage(), "Benutzer-Fehler!",
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Reads one column of the currently selected model row through getValueAtQuietly; each
     * parameter getter below calls this again, re-reading the selection.
     */
    private <T> T getSelectedValueFor(String columnname, Class<T> type) {
        return TableModels.getValueAtQuietly(getViewPanel().getViewModel(), ViewPanels.selectedModelRowOf(getViewPanel()), columnname, type);
    }

    private String getViewName() {
        return getSelectedValueFor("VIEW_NAME", String.class);
    }

    private String getProfileName() {
        return getSelectedValueFor("PROFILE_NAME", String.class);
    }

    private Integer getBenutzerNr() {
        return getSelectedValueFor("ERZ_BENUTZER_NR", Integer.class);
    }

    private boolean isSortAll() {
        return getSelectedValueFor("SORT_ALL", Boolean.class);
    }

    private String getRenderer() {
        return getSelectedValueFor("RENDERER", String.class);
    }

    /**
     * A new CrossTable is built for each export. The RENDERER value replaces its default renderer
     * only when the row has one.
     */
    private CrossTable buildCrossTable() {
        CrossTable eager = new CrossTable(getViewContext(), true);
        String renderer = getRenderer();
        if (renderer != null) {
            eager.setDefaultRenderer(renderer);
        }
        return eager;
    }

    /**
     * Both exceptions propagate to XlsxAction, which shows a dialog for each kind.
     */
    private void doExcelXlsx() throws UserErrorException, IOException {
        buildCrossTable().exportXlsx(mySrcModel, getViewName(), getProfileName(), getBenutzerNr(), isSortAll());
    }

    public void doCancel() {
        closeDialog();
    }

    /**
     * Package-private, so only code in this package chooses whether the export buttons are added.
     */
    void setUsrDialog(boolean b) {
        myUsrDialog = b;
    }

    public void setSrcModel(ViewModel model) {
        mySrcModel = model;
    }

    private final class ViewAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        ViewAction() {
            super("XCNF-View");
        }

        public void actionPerformed(final ActionEvent ae) {
            try {
                getViewPanel().checkForSave(true);
                doXcnf();
                // Holding Ctrl while triggering keeps the dialog open, for example to run several
                // exports in a row.
                if ((ae.getModifiers() & ActionEvent.CTRL_MASK) == 0) {
                    closeDialog();
                }
            } catch (IOException | SQLException e) {
                Global.err(getViewContext(), "Erzeugen der Kreuztabelle fehlgeschlagen", e);
            }
        }
    }

    private final class XlsxAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        XlsxAction() {
            super("Excel (xlsx)");
        }

        public void actionPerformed(final ActionEvent ae) {
            try {
                getViewPanel().checkForSave(true);
                doExcelXlsx();
                if ((ae.getModifiers() & ActionEvent.CTRL_MASK) == 0) {
                    closeDialog();
                }
            } catch (UserErrorException exc) {
                // Shows the message of the user error itself, after logging it as handled.
                Loggers.logHandledThrowable(logger, exc);
                JOptionPane.showMessageDialog(Global.getMainFrame(), exc.getMessage(), "Benutzer-Fehler", JOptionPane.ERROR_MESSAGE);
            } catch (IOException exc) {
                Loggers.logHandledThrowable(logger, exc);
                String text = "<html>Export-Datei kann nicht geöfnet oder geschrieben werden."
                              + "<br> Möglicherweise ist die Datei bereits in Bearbeitung oder"
                              + "<br> die entspr. Zugriffsrechte fehlen!</html>";
                JOptionPane.showMessageDialog(Global.getMainFrame(), text, "Zugriffs-Fehler", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

}
// ###########################################################################
// Ende class CmdPanelEe
// ###########################################################################
