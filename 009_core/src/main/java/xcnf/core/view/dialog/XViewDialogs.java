/*
 * Static helpers that build a ViewPanel, wrap it in an XViewDialog, show it modally and turn the
 * outcome into a return value, normally null on cancel. For single-record forms, the value of row
 * 0 is copied into a second row before the dialog is shown. It is copied back on cancel, so edits
 * to row 0 can be undone. Option dialogs keep their row 0 values in the xcnf_parameter table.
 * There they are stored as a string of column-name tags, keyed by profile number, view name and
 * context. loadOptions reads or creates that record, and saveOptions updates it.
 */
package xcnf.core.view.dialog;

import java.awt.Component;
import java.awt.Window;
import java.sql.SQLException;
import java.util.Optional;

import javax.swing.JPanel;
import javax.swing.event.TableModelListener;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.parser.XmlIn;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.form.pane.MaskPane;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.SimpleViewSatellite;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

public final class XViewDialogs {

    /**
     * Default ViewDesc modifier, used when no modifier is passed to a XViewDialogs method. This modifier
     * sets table from true to false, sets selPanelType and cmdPanelType to null and shows the details in a tabbed pane.
     */
    private static final ViewDescModifier DEFAULT_VIEW_MODIFIER = (viewContext, viewDescription) -> {
        viewDescription.setSelPanelType(null);
        viewDescription.setCmdPanelType(null);
        // makeViewPanel selects the first row itself after generation.
        viewDescription.setSelectFirst(false);
        viewDescription.setViewTable(false);
        viewDescription.setTabbedPane(true);
        viewDescription.setDetailType(1);
        viewDescription.setStdButtons(false);
        viewDescription.setViewable(true);
        viewDescription.setEditable(true);
    };

    private XViewDialogs() {
    }

    /**
     * Copies row src into row dst column by column, e.g. src 0 and dst 1 saves row 0 as a backup,
     * and the reverse call restores it; confirm then marks the copied state as the model's
     * accepted state.
     */
    static void copyRow(ViewModel viewModel, int src, int dst) {
        final int columns = viewModel.getColumnCount();
        for (int column = 0; column < columns; column++) {
            final Object value = viewModel.getValueAt(src, column);
            viewModel.setValueAt(value, dst, column);
        }
        viewModel.confirm();
    }

    public static ViewSatellite createSatellite(ViewContext viewContext, String viewName) {
        // The model is generated without data and given one empty row, so the satellite always
        // points at row 0.
        final ViewModel viewModel = ViewModelGenerator.generator(viewContext).
                viewName(viewName).
                noData().
                generateViewModel();
        viewModel.insertRow();
        return new SimpleViewSatellite(viewModel, 0, null);
    }

    public static ViewSatellite openDialog(ViewContext viewContext, Window owner, Component reference, String viewName) {
        // Convenience overloads pass null for the missing satellite, modifiers and listener.
        return openDialog(viewContext, owner, reference, viewName, (ViewSatellite) null);
    }

    public static ViewSatellite openDialog(ViewContext viewContext, Window owner, Component reference, String viewName, ViewSatellite viewSatellite) {
        return openDialog(viewContext, owner, reference, viewName, viewSatellite, null, null);
    }

    private static ViewSatellite openDialog(ViewContext viewContext, Window owner, Component reference, String viewName, ViewSatellite viewSatellite, ViewDescModifier viewModifier, ColumnDescModifier columnModifier) {
        return openDialog(viewContext, owner, reference, viewName, viewSatellite, viewModifier, columnModifier, null);
    }

    public static ViewSatellite openDialog(ViewContext viewContext, Window owner, Component reference, String viewName, ViewSatellite viewSatellite, ViewDescModifier viewModifier, ColumnDescModifier columnModifier, TableModelListener listener) {
        // noData true builds the panel without loading rows; makeViewPanel then inserts the single
        // row that row 0 refers to.
        final XViewDialog viewDialog = getDialog(viewContext, owner, reference, viewName, null, null, viewModifier, columnModifier, true);
        final ViewPanel viewPanel = viewDialog.getViewPanel();
        ViewPanels.selectFirstRowOf(viewPanel);

        ViewSatellite resultSatellite = new SimpleViewSatellite(viewPanel.getViewModel(), 0, null);
        if (viewSatellite != null) {
            final int columns = viewPanel.getViewModel().getColumnCount();
            for (int column = 0; column < columns; column++) {
                final Object value = viewSatellite.getValueAt(column);
                // The data size of each column is taken from the source satellite before the value
                // is copied in.
                viewPanel.getViewModel().getColumnDesc(column).setDataSize(viewSatellite.getColumnDesc(column).getDataSize().orElse(null));
                resultSatellite.setValueAt(value, column);
            }
            // Confirming after the copy makes the prefilled values the baseline of the dialog's
            // model.
            resultSatellite.getMasterBaseModel().confirm();
            viewPanel.getViewModel().setMasterModel(viewSatellite.getMasterBaseModel().getMasterModel(), null);
        }

        // Must be set before setVisible(true), because the dialog attaches the listener only while
        // it is shown.
        if (listener != null) viewDialog.setListener(listener);

        viewDialog.setVisible(true);

        viewDialog.dispose();
        // The panel is closed once the modal dialog returns; only the satellite that wraps its
        // model is handed back.
        viewPanel.close();

        return viewDialog.isCancelled() ? null : resultSatellite;
    }

    public static ViewPanel openDialog(ViewContext viewContext, Window owner, Component reference, String viewName, ViewPanel viewPanel) {
        return openDialog(viewContext, owner, reference, viewName, viewPanel, (ViewModel) null);
    }

    static ViewPanel openDialog(ViewContext viewContext, Window owner, Component reference, String viewName, ViewPanel viewPanel, ViewModel viewModel) {
        return openDialog(viewContext, owner, reference, viewName, viewPanel, viewModel, null);
    }

    public static ViewPanel openDialog(ViewContext viewContext, Window owner, Component reference, String viewName, ViewPanel viewPanel, ViewModel viewModel, XViewDialog.PanelModifier panelModifier) {
        final XViewDialog viewDialog = getDialog(viewContext, owner, reference, viewName, viewPanel, viewModel, null, null, true);

        ViewPanel modifyViewPanel = viewDialog.getViewPanel();
        final ViewModel modifyViewModel = modifyViewPanel.getViewModel();

        if (!modifyViewModel.getViewDesc().isViewTable()) {
            // For single-record forms, the inserted row 1 holds a backup of row 0 while the dialog
            // is open.
            modifyViewModel.insertRow();
            copyRow(modifyViewModel, 0, 1);
        }

        if (viewPanel == null) ViewPanels.selectFirstRowOf(modifyViewPanel);

        if (panelModifier != null) panelModifier.modifyViewPanel(modifyViewPanel);

        viewDialog.setVisible(true);

        viewDialog.dispose();

        if (!modifyViewModel.getViewDesc().isViewTable()) {
            if (viewDialog.isCancelled()) {
                // Cancel restores row 0 from the backup and returns null; on OK the edited row 0
                // is kept.
                copyRow(modifyViewModel, 1, 0);
                modifyViewPanel = null;
            }
            // The backup row is deleted on both paths, so the model ends with its original row
            // count.
            modifyViewModel.deleteRow(1);
            ViewPanels.selectFirstRowOf(viewDialog.getViewPanel());
        } else if (viewDialog.isCancelled()) modifyViewPanel = null;
        return modifyViewPanel;
    }

    public static int getSelectedModelRow(ViewContext viewContext, Window owner, Component reference, String viewName, ViewPanel viewPanel) {
        final ViewPanel dialogPanel = XViewDialogs.openDialog(viewContext, owner, reference, viewName, viewPanel, null, (XViewDialog.PanelModifier) null);
        // -2 tells the caller the dialog was cancelled; otherwise the result is the row selected
        // in the returned panel.
        return dialogPanel == null ? -2 : ViewPanels.selectedModelRowOf(dialogPanel);
    }

    public static ViewPanel openDialog(ViewContext viewContext, Window owner, Component reference, String viewName, ViewPanel viewPanel, ViewModel viewModel, ViewDescModifier viewModifier, ColumnDescModifier columnModifier, boolean noData) {
        // Shows the dialog without backup rows; on OK the panel is returned with the edits made in
        // it.
        final XViewDialog viewDialog = getDialog(viewContext, owner, reference, viewName, viewPanel, viewModel, viewModifier, columnModifier, noData);

        viewDialog.setVisible(true);

        viewDialog.dispose();

        return viewDialog.isCancelled() ? null : viewDialog.getViewPanel();
    }

    public static XViewDialog getDialog(ViewContext viewContext, Window owner, Component reference, String viewName, ViewPanel viewPanel, ViewModel viewModel, ViewDescModifier viewModifier, ColumnDescModifier columnModifier, boolean noData) {
        // A given panel is reused as is; otherwise a new one is generated from the view name and
        // modifiers.
        final ViewPanel dialogViewPanel = viewPanel != null ? viewPanel : makeViewPanel(viewContext, viewName, viewModel, viewModifier, columnModifier, noData);
        // The two-argument constructor is used, so these dialogs always validate only row 0 on OK.
        final XViewDialog viewDialog = new XViewDialog(owner, dialogViewPanel);

        // Without a reference component the dialog keeps the position set by pack.
        if (reference != null) Utilities.centerDialogToReference(viewDialog, reference);

        return viewDialog;
    }

    public static ViewPanel makeViewPanel(ViewContext viewContext, String viewName) {
        return makeViewPanel(viewContext, viewName, null, null, null, true);
    }

    public static ViewPanel makeViewPanel(ViewContext context, String viewName, ViewModel viewModel, ViewDescModifier viewModifier, ColumnDescModifier columnModifier, boolean noData) {
        ViewPanelGenerator<?> generator = ViewPanelGenerator.generator(context);
        // DEFAULT_VIEW_MODIFIER replaces a null view modifier, while a null column modifier is
        // passed through.
        generator.viewName(viewName).noData(noData).viewModifier(viewModifier != null ? viewModifier : DEFAULT_VIEW_MODIFIER).columnModifier(columnModifier);
        // A supplied model is handed to the generator in place of one built from the view name.
        if (viewModel != null) generator.setViewModel(viewModel);
        ViewPanel viewPanel = generator.generateViewPanel();
        viewPanel.init();

        // Maskenpane fuellen und Zeilenauswahl setzen...

        viewPanel.fillMaskPane(MaskPane.FillReason.LOAD_PANE);

        final ViewModel panelViewModel = viewPanel.getViewModel();
        // Guarantees that row 0 exists, so selection, editing and copyRow(…, 0, 1) always have a
        // first row.
        if (panelViewModel.getRowCount() == 0) panelViewModel.insertRow();
        ViewPanels.selectFirstRowOf(viewPanel);
        ((JPanel) viewPanel).repaint();

        return viewPanel;
    }

    public static ViewPanel initOptions(ViewContext viewContext, String viewName, ViewPanel viewPanel, String profileNr, String context) {
        return initOptions(viewContext, viewName, viewPanel, profileNr, context, null, null);
    }

    public static ViewPanel initOptions(ViewContext viewContext, String viewName, ViewPanel viewPanel, String profileNr, String context, ViewDescModifier viewModifier, ColumnDescModifier columnModifier) {
        // An existing panel is returned untouched, so options are loaded only once per panel.
        if (viewPanel != null) return viewPanel;

        // noData is false here, so the generator may load rows before the option record is read.
        final ViewPanel panel = makeViewPanel(viewContext, viewName, null, viewModifier, columnModifier, false);
        final ViewModel viewModel = panel.getViewModel();
        // Only a model with exactly one row gets the stored options in row 0 and a second row as
        // the backup slot that openOptions uses.
        if (viewModel.getRowCount() == 1) {
            loadOptions(viewModel, profileNr, context);
            viewModel.insertRow();
        }
        return panel;
    }

    public static ViewPanel openOptions(ViewContext viewContext, Component reference, String viewName, ViewPanel viewPanel, String profileNr, String context, boolean saveEnabled) {
        final XViewDialog dlg = getDialog(viewContext, Global.getMainFrame(), reference, viewName, viewPanel, null, null, null, false);
        final ViewPanel viewPanelDlg = dlg.getViewPanel();
        final ViewModel viewModelDlg = viewPanelDlg.getViewModel();
        // The same one-row test as initOptions keeps panels made there from getting a third row.
        if (viewModelDlg.getRowCount() == 1) {
            loadOptions(viewModelDlg, profileNr, context);
            viewModelDlg.insertRow();
        }
        // Backs up the option values in row 1 before the dialog opens, e.g. stored values in row 0
        // are copied to row 1 and confirmed.
        copyRow(viewModelDlg, 0, 1);
        viewModelDlg.confirm();

        dlg.setVisible(true);

        dlg.dispose();

        if (dlg.isCancelled()) {
            // Cancel restores row 0 from the backup and returns null without saving.
            copyRow(viewModelDlg, 1, 0);
            return null;
        }
        // Options are written back only when the model reports changes and the caller allows
        // saving.
        if (viewModelDlg.isModified() && saveEnabled) saveOptions(viewModelDlg, profileNr, context);

        return viewPanelDlg;
    }

    public static void loadOptions(ViewModel viewModel, String profileNr, String context) {
        final String viewName = viewModel.getViewDesc().getViewName();
        final ViewContext ctx = viewModel.getViewContext();
        try {
            // Looks up the stored options string for this profile, view name and context under the
            // fixed parameter name options.
            final Optional<String> value = SqlExecutor.selectOptionalValue(ctx, "select value from xcnf_parameter where profile_nr=? and view_name=? and context=? and name='options'", String.class, profileNr, viewName, context);
            if (value.isPresent()) {
                // A found record fills row 0 and ends the method, so the insert below runs only
                // when nothing was found or the query failed.
                loadOptionsString(viewModel, 0, value.get());
                return;
            }
        } catch (SQLException exc) {
            Global.err(viewModel.getViewContext(), "can't load options", exc);
        }
        // Without a stored record, the current row 0 values are serialized and inserted as the new
        // record, which saveOptions later updates.
        final String options = makeOptionsString(viewModel, 0);
        try {
            SqlExecutor.executeCmdInTransaction(ctx, "insert into xcnf_parameter(profile_nr,view_name,context,name,value)values(?,?,?,'options',?)", profileNr, viewName, context, options);
        } catch (SQLException exc) {
            // SQL errors are reported through Global.err and not thrown, so the dialog still opens
            // with the values it already has.
            Global.err(viewModel.getViewContext(), "can't insert options", exc);
        }
    }

    public static void saveOptions(ViewModel viewModel, String profileNr, String context) {
        final String options = makeOptionsString(viewModel, 0);
        try {
            // Only updates the record; it relies on loadOptions having inserted it earlier.
            SqlExecutor.executeCmdInTransaction(viewModel.getViewContext(), "update xcnf_parameter set value=? where profile_nr=? and view_name=? and context=? and name='options'", options, profileNr, viewModel.getViewDesc().getViewName(), context);
        } catch (SQLException exc) {
            Global.err(viewModel.getViewContext(), "can't save options", exc);
        }
    }

    private static String makeOptionsString(ViewModel viewModel, int row) {
        final StringBuilder buf = new StringBuilder();
        final int columns = viewModel.getColumnCount();
        for (int i = 0; i < columns; i++) {
            final Object value = viewModel.getValueAt(row, i);
            final AbstractColumnDesc columnDesc = viewModel.getColumnDesc(i);
            // Each column writes an opening tag with its column name followed by its xmlValue
            // text, e.g. columns a and b give "<a>" + value of a + "<b>" + value of b;
            // loadOptionsString reads this format back.
            buf.append('<').append(columnDesc.columnName).append('>');
            buf.append(columnDesc.xmlValue(viewModel, row, value, false));
        }
        return buf.toString();
    }

    static void loadOptionsString(ViewModel viewModel, int row, String value) {
        final XmlIn xmlIn = new XmlIn(value);
        String name;
        // Walks the start tags one after another until XmlIn returns null.
        while ((name = xmlIn.nextStartTag()) != null) {
            final int column = viewModel.findColumn(name);
            // Tags whose name matches no column in the model are skipped, so stored options for
            // removed columns do not break loading.
            if (column == -1) continue;
            value = xmlIn.readContents();
            final AbstractColumnDesc columnDesc = viewModel.getColumnDesc(column);
            // xmlObject turns the stored text back into the column's value before it is written to
            // the given row.
            viewModel.setValueAt(columnDesc.xmlObject(value), row, column);
        }
    }
}
