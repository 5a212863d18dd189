/*
 * Builds a modal dialog around a JTable that shares the view's model but keeps its own column
 * model. Each time the profile box changes, applyProfile rebuilds the visible columns from the
 * COLUMN_LAYOUT of the chosen profile, and the user may then reorder them. doExport maps the
 * visible columns back to model indices and hands them either to an Exporter that writes the
 * chosen file or to exportToView, which copies them into a new model shown in a separate dialog.
 * doSaveProfile writes the current column order and widths back to XCNF_PARAMETER and selects the
 * saved profile. The reader field holds the last applied profile, and both export and save reuse
 * it.
 */
package xcnf.core.view.export;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import xcnf.core.Global;
import xcnf.core.UserErrorException;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.export.ExportFileDialog.ExtensionFileFilter;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * The export dialog of a view: the user picks an export profile of the view (or the default
 * layout), sees the rows with the profile's columns in its order (columns can be moved), picks the
 * format and exports into a file, or into a new view of the application. The column order shown
 * can be saved as export profile.
 */
public final class ExportDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Display name of the entry that stands for no profile; getProfile maps it to null, which
     * readXmlFormat treats as the default parameters.
     */
    private static final String DEFAULT_PROFILE = "<Standard>";

    /** The formats of the export dialog. */
    public enum GenericExportType {
        TEXT(ExportFileDialog.TEXT_FILE_FILTER),
        CSV(ExportFileDialog.CSV_FILE_FILTER),
        XLSX(ExportFileDialog.XLSX_FILE_FILTER),
        XML(ExportFileDialog.XML_FILE_FILTER),
        PDF(ExportFileDialog.PDF_FILE_FILTER),
        /** into a new view of the application instead of a file */
        XCNF(null);

        private final ExtensionFileFilter extensionFilter;

        GenericExportType(final ExtensionFileFilter extensionFilter) {
            this.extensionFilter = extensionFilter;
        }

        /**
         * @return the filter of the format's files, null for a format that writes no file
         */
        public ExtensionFileFilter getExtensionFilter() {
            return extensionFilter;
        }

        /**
         * @return the formats that write files
         */
        public static GenericExportType[] enabledValues() {
            // Leaves out XCNF, the only constant with a null filter; formatBox itself still offers
            // every value.
            return Arrays.stream(values()).filter(type -> type.extensionFilter != null).toArray(GenericExportType[]::new);
        }

        @Override
        public String toString() {
            // The combo box shows this text, so each file format appears under its filter's
            // description.
            return extensionFilter == null ? "XCNF-View" : extensionFilter.getDescription();
        }
    }

    private final transient ViewContext context;
    private final transient ViewModel model;
    private final String viewName;
    private final int layoutProfileNr;
    private final JTable exportTable;
    private final JComboBox<String> profileBox = new JComboBox<>();
    private final JComboBox<GenericExportType> formatBox = new JComboBox<>(GenericExportType.values());
    /**
     * Replaced on each applyProfile call; exportToView and doSaveProfile read its parameters and
     * column map, and the constructor sets it before the dialog can be used.
     */
    private transient ExportFormatReader reader;

    /**
     * Opens the dialog with the default export profile of the user's layout profile.
     */
    public ExportDialog(final ViewPanel viewPanel, final ViewModel model, final ViewContext context) {
        // The layout profile comes from the context as text and is parsed here; a non-numeric
        // value throws NumberFormatException before the dialog is built.
        this(viewPanel, model, Integer.parseInt(ViewContexts.getLayoutProfileFor(context)),
                XCNFSettings.getInstance().getDefaultExportProfil(), context);
    }

    /**
     * @param viewPanel the panel of the view
     * @param model the rows to export
     * @param layoutProfileNr the layout profile of the export profiles
     * @param profileName the export profile chosen first; the default layout if the view has no
     *            such profile
     * @param context the context
     */
    public ExportDialog(final ViewPanel viewPanel, final ViewModel model, final int layoutProfileNr, final String profileName,
            final ViewContext context) {
        super(Global.getMainFrame(), "Export " + viewPanel.getViewName(), ModalityType.APPLICATION_MODAL);
        this.context = context;
        this.model = model;
        this.viewName = viewPanel.getViewName();
        this.layoutProfileNr = layoutProfileNr;
        exportTable = new JTable(model);
        // Columns are built only by applyProfile; otherwise a change in the model structure would
        // recreate every model column and discard the profile's selection and order.
        exportTable.setAutoCreateColumnsFromModel(false);
        // Columns keep their profile widths, and the table scrolls horizontally instead of
        // squeezing them.
        exportTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        profileBox.addItem(DEFAULT_PROFILE);
        for (String name : readProfileNames()) {
            profileBox.addItem(name);
        }
        // A requested profile that is not among the names read falls back to the default entry, so
        // at construction readXmlFormat is not asked for a missing profile.
        profileBox.setSelectedItem(profileName != null && containsProfile(profileName) ? profileName : DEFAULT_PROFILE);
        formatBox.setSelectedItem(GenericExportType.XLSX);
        // Applied directly because the listener is added only afterwards, so the setSelectedItem
        // above has not triggered it.
        applyProfile();
        profileBox.addActionListener(event -> applyProfile());

        JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
        options.add(new JLabel("Exportprofil:"));
        options.add(profileBox);
        options.add(new JLabel("Format:"));
        options.add(formatBox);

        JButton exportButton = new JButton("Exportieren");
        exportButton.addActionListener(event -> doExport());
        JButton saveButton = new JButton("Profil speichern");
        saveButton.addActionListener(event -> doSaveProfile());
        JButton cancelButton = new JButton("Abbrechen");
        // Cancel only hides the dialog; nothing disposes it here.
        cancelButton.addActionListener(event -> setVisible(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(exportButton);
        buttons.add(saveButton);
        buttons.add(cancelButton);

        getContentPane().add(options, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(exportTable), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /**
     * @return the table of the rows to export; its model is the exported view model and its
     *         columns are the exported columns, in the order shown
     */
    public JTable getExportTable() {
        return exportTable;
    }

    private String getProfile() {
        Object selected = profileBox.getSelectedItem();
        // Null for the default entry or an empty selection.
        return selected == null || DEFAULT_PROFILE.equals(selected) ? null : selected.toString();
    }

    private boolean containsProfile(final String name) {
        // The default entry counts as well, since it is an item of the box.
        for (int i = 0; i < profileBox.getItemCount(); i++) {
            if (name.equals(profileBox.getItemAt(i))) {
                return true;
            }
        }
        return false;
    }

    private List<String> readProfileNames() {
        try {
            // Profile 0 is read along with the layout profile, which matches readXmlFormat falling
            // back to layout profile 0; distinct keeps a name defined for both from appearing
            // twice.
            return SqlExecutor.selectList(context,
                    "select distinct name from xcnf_parameter where view_name=? and context=? and profile_nr in (?,0) order by name",
                    String.class, viewName, ExportFormatReader.CONTEXT, layoutProfileNr);
        } catch (SQLException exc) {
            // When reading fails, the error is reported and the box keeps only the default entry.
            Global.err(context, "can't read export profiles of " + viewName, exc);
            return List.of();
        }
    }

    /**
     * Reads the chosen profile and shows its columns in its order.
     */
    private void applyProfile() {
        // A fresh reader on each call, so the parameters of a previous profile never carry over.
        reader = new ExportFormatReader();
        try {
            reader.readXmlFormat(viewName, layoutProfileNr, getProfile(), context);
        } catch (UserErrorException exc) {
            Global.err(context, exc.getMessage(), exc);
            // If the profile is missing or unreadable, the error is reported and the defaults of
            // this dialog's model are used, so the column layout below is still defined.
            reader.readDefaults(model);
        }
        // The layout is a sequence of "name index width" triples, e.g. "NR 0 70 NAME 1 120".
        String layout = ViewModels.getValueAt(reader.getExpParameter(), 0, "COLUMN_LAYOUT", String.class);
        List<TableColumn> current = new ArrayList<>();
        for (int i = 0; i < exportTable.getColumnModel().getColumnCount(); i++) {
            current.add(exportTable.getColumnModel().getColumn(i));
        }
        // Columns are collected first and removed afterwards, because removing by rising index
        // while iterating would skip every second column.
        current.forEach(exportTable.getColumnModel()::removeColumn);
        StringTokenizer tokenizer = new StringTokenizer(Objects.toString(layout, ""));
        while (tokenizer.hasMoreTokens()) {
            // Finds the column by name only; the stored index token is consumed but unused, so a
            // profile still fits after the model's column order changes.
            int index = model.findColumn(tokenizer.nextToken());
            String width = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null;
            // Takes the third token as width, or the second if only two remain: for "NAME 1 120"
            // the width is 120, and for a trailing "NAME 1" it is 1, which the lower bound below
            // raises to 20.
            width = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : width;
            // A name the model lacks is skipped only after its tokens are consumed, so the
            // following triples stay aligned.
            if (index == -1) {
                continue;
            }
            AbstractColumnDesc columnDesc = model.getColumnDesc(index);
            // The column keeps its model index, so moving it in the view does not change which
            // model column it shows.
            TableColumn column = new TableColumn(index);
            column.setHeaderValue(columnDesc.columnLabel);
            // Width defaults to 70 and never drops below 20; a non-numeric width token throws
            // NumberFormatException.
            column.setPreferredWidth(width == null ? 70 : Math.max(20, Integer.parseInt(width)));
            if (columnDesc.getRenderer() != null) {
                column.setCellRenderer(columnDesc.getRenderer());
            }
            exportTable.addColumn(column);
        }
    }

    private void doExport() {
        GenericExportType type = (GenericExportType) formatBox.getSelectedItem();
        int[] columns = JTables.mapColumnsToModelColumnsOf(exportTable);
        try {
            // The view export writes no file, so it bypasses the file dialog.
            if (type == GenericExportType.XCNF) {
                exportToView(columns);
                return;
            }
            ExportSaveFileDialog fileDialog = new ExportSaveFileDialog(context);
            fileDialog.setDefaultChoosableFileFilters();
            fileDialog.setFileFilter(type.getExtensionFilter());
            String path = fileDialog.getExportFilePath();
            // No path chosen: nothing is exported and the dialog stays open.
            if (path == null) {
                return;
            }
            Exporter exporter = new Exporter(Path.of(path));
            exporter.setViewName(viewName);
            exporter.setLayoutNr(layoutProfileNr);
            exporter.setProfile(getProfile());
            exporter.setModel(model, columns);
            exporter.export();
            // Hidden only after a successful export; on failure the dialog stays open for another
            // try.
            setVisible(false);
        } catch (UserErrorException exc) {
            // User errors appear as a message box over this dialog; I/O errors go to the global
            // error report.
            JOptionPane.showMessageDialog(this, exc.getMessage(), "Export", JOptionPane.ERROR_MESSAGE);
        } catch (IOException exc) {
            Global.err(context, "Export fehlgeschlagen", exc);
        }
    }

    /**
     * Copies the exported columns of the rows into a new model and shows it.
     */
    private void exportToView(final int[] columns) throws IOException {
        ViewModel target = new SimpleViewModel(context);
        AbstractColumnDesc[] columnDescs = ColumnDescs.deepCopy(
                Arrays.stream(columns).mapToObj(model::getColumnDesc).toArray(AbstractColumnDesc[]::new));
        for (int i = 0; i < columnDescs.length; i++) {
            // Renumbered 0 to n-1 in export order and marked non-virtual, because the target model
            // holds exactly these columns as its own.
            columnDescs[i].columnIndex = i;
            columnDescs[i].virtual = false;
        }
        target.setColumnDesc(context, columnDescs);
        Exporter.ColumnExportModel exportModel = new Exporter.ColumnExportModel(model, columns, reader);
        new XcnfExport(exportModel, target, ProgressTracker.idle()).export(true);
        target.confirm();
        // A plain modeless dialog with this dialog's owner, so it stays open after this dialog is
        // hidden.
        JDialog viewDialog = new JDialog(getOwner(), "XCNF-View " + viewName);
        JTable table = new JTable(target);
        viewDialog.getContentPane().add(new JScrollPane(table));
        viewDialog.pack();
        viewDialog.setLocationRelativeTo(this);
        viewDialog.setVisible(true);
        setVisible(false);
    }

    /**
     * Saves the columns shown, in their order and widths, as export profile of the view for the
     * layout profile.
     */
    private void doSaveProfile() {
        // Proposes the current profile's name, or an empty field for the default; cancelling or
        // entering a blank name saves nothing.
        String name = JOptionPane.showInputDialog(this, "Name des Exportprofils:", Objects.toString(getProfile(), ""));
        if (name == null || name.isBlank()) {
            return;
        }
        StringBuilder layout = new StringBuilder();
        for (int i = 0; i < exportTable.getColumnModel().getColumnCount(); i++) {
            TableColumn column = exportTable.getColumnModel().getColumn(i);
            if (layout.length() > 0) {
                layout.append(' ');
            }
            // Writes the same "name index width" triples that applyProfile reads, using the
            // current width rather than the preferred width, so widths the user resized are kept.
            layout.append(model.getColumnDesc(column.getModelIndex()).columnName).append(' ')
                    .append(column.getModelIndex()).append(' ').append(column.getWidth());
        }
        ViewModel parameter = reader.getExpParameter();
        // Missing parameter values fall back to the defaults ExportFormatReader uses; only the
        // layout comes from the table, while the other settings and the column map come from the
        // applied profile.
        String xml = ExportFormatReader.toXml(
                Objects.requireNonNullElse(ViewModels.getValueAt(parameter, 0, "CSV_COL_DEF", Integer.class), ExpColDef.CSV_LABEL),
                Objects.requireNonNullElse(ViewModels.getValueAt(parameter, 0, "CSV_VAL_DEF", Integer.class), ExpValDef.DISPLAY_VALUE),
                Boolean.TRUE.equals(ViewModels.getValueAt(parameter, 0, "TXT_XCNF", Boolean.class)), layout.toString(),
                ColumnMapEditor.getXmlValue(reader.getExportMap()));
        try {
            // Delete followed by insert replaces a profile of the same name for this layout
            // profile only; a layout profile 0 entry with that name is left alone.
            SqlExecutor.executeCmdInTransaction(context,
                    "delete from xcnf_parameter where profile_nr=? and view_name=? and context=? and name=?",
                    layoutProfileNr, viewName, ExportFormatReader.CONTEXT, name);
            SqlExecutor.executeCmdInTransaction(context,
                    "insert into xcnf_parameter(profile_nr,view_name,context,name,value)values(?,?,?,?,?)",
                    layoutProfileNr, viewName, ExportFormatReader.CONTEXT, name, xml);
        } catch (SQLException exc) {
            // On failure the profile box is left unchanged.
            Global.err(context, "can't save export profile " + name, exc);
            return;
        }
        // A new name is added once; setSelectedItem then fires the box's action listener, which
        // applies the just-saved profile again.
        if (!containsProfile(name)) {
            profileBox.addItem(name);
        }
        profileBox.setSelectedItem(name);
    }
}
