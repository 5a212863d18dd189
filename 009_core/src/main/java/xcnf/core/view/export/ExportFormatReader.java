package xcnf.core.view.export;

import java.sql.SQLException;
import java.util.Optional;

import xcnf.core.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.parser.XmlIn;
import xcnf.core.parser.XmlOut;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescString;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Reads an export profile of a view: the parameters of the export and the column map.
 * <p>
 * A profile is kept in XCNF_PARAMETER (context 'exp', the profile name as NAME) for a view and a
 * layout profile; its VALUE holds the tags {@code <cd>} (how columns are named, see
 * {@link ExpColDef}), {@code <vd>} (how values are written, see {@link ExpValDef}), {@code <tx>}
 * (text exports use the technical column names and keep line breaks, see TxtExport),
 * {@code <cl>} (the column layout: "name index width" for each exported column, in order) and
 * {@code <map>} (the column map as {@link ColumnMapEditor} writes it). A missing tag keeps its
 * default: column labels, displayed values, all columns.
 * <p>
 * {@link #getExpParameter()} gives one row with the columns CSV_COL_DEF, CSV_VAL_DEF, TXT_XCNF,
 * COLUMN_LAYOUT and COLUMN_MAP; {@link #getExportMap()} a row for each column of the view with the
 * columns of the view XCNF_EXPORT_MAP (COLUMN_NAME, COLUMN_LABEL, MASK_LABEL, EXPORT_NAME,
 * RENDERER, VAL_DEF, RW, HW, KEY, LABEL).
 */
public final class ExportFormatReader {

    /**
     * Value of the CONTEXT column for export profiles in XCNF_PARAMETER; ExportDialog lists and
     * saves profiles under it too.
     */
    static final String CONTEXT = "exp";

    private ViewModel expParameter;
    private ViewModel exportMap;

    public ExportFormatReader() {
        // the models are built by readXmlFormat or readDefaults
    }

    /**
     * Reads the profile of the view; the profile of layout profile 0 stands in where the layout
     * profile has none.
     *
     * @param viewName the view
     * @param layoutProfileNr the layout profile
     * @param profileName the name of the export profile, null for the default parameters
     * @param context the context
     * @throws UserErrorException if a profile is named that doesn't exist
     */
    public void readXmlFormat(final String viewName, final int layoutProfileNr, final String profileName,
            final ViewContext context) throws UserErrorException {
        // Without a profile name, the empty text makes build take every default.
        String xml = "";
        if (profileName != null) {
            Optional<String> value = readProfile(context, viewName, layoutProfileNr, profileName);
            // A profile missing for the layout profile is looked up under layout profile 0. Only
            // when both lack it is it an error.
            if (value.isEmpty() && layoutProfileNr != 0) {
                value = readProfile(context, viewName, 0, profileName);
            }
            xml = value.orElseThrow(() -> new UserErrorException(
                    "Das Exportprofil '" + profileName + "' der View " + viewName + " gibt es nicht."));
        }
        // The column map and the default layout are built from the view's own columns, generated
        // without data.
        ViewModel viewModel = ViewModelGenerator.generator(context).viewName(viewName).noData().generateViewModel();
        build(context, viewModel, xml);
    }

    /**
     * Takes the default parameters for a model that has no profile.
     */
    public void readDefaults(final ViewModel viewModel) {
        build(viewModel.getViewContext(), viewModel, "");
    }

    private static Optional<String> readProfile(final ViewContext context, final String viewName, final int profileNr,
            final String profileName) throws UserErrorException {
        try {
            return SqlExecutor.selectOptionalValue(context,
                    "select value from xcnf_parameter where profile_nr=? and view_name=? and context=? and name=?",
                    String.class, profileNr, viewName, CONTEXT, profileName);
        } catch (SQLException exc) {
            // A failed query becomes a UserErrorException with the SQL error as cause, so callers
            // handle a single exception type.
            UserErrorException failure = new UserErrorException(
                    "Das Exportprofil '" + profileName + "' kann nicht gelesen werden: " + exc.getMessage());
            failure.initCause(exc);
            throw failure;
        }
    }

    private void build(final ViewContext context, final ViewModel viewModel, final String xml) {
        // Defaults for missing tags; ExportDialog falls back to the same values when it saves.
        Integer colDef = ExpColDef.CSV_LABEL;
        Integer valDef = ExpValDef.DISPLAY_VALUE;
        boolean txtXcnf = false;
        String layout = null;
        String map = "";
        XmlIn in = new XmlIn(xml == null ? "" : xml);
        while (in.hasMore()) {
            String tag = in.nextStartTag();
            if (tag == null) {
                break;
            }
            String contents = java.util.Objects.requireNonNullElse(in.readContents(), "");
            in.checkEndTag(tag);
            switch (tag) {
                case "cd" -> colDef = Integer.valueOf(contents.trim());
                case "vd" -> valDef = Integer.valueOf(contents.trim());
                // Only the presence of tx counts; its contents are ignored.
                case "tx" -> txtXcnf = true;
                case "cl" -> layout = contents;
                case "map" -> map = contents;
                default -> {
                    // tags of later versions are skipped
                }
            }
        }
        // Only a missing cl tag gets the default layout. An empty cl tag keeps an empty layout and
        // so exports no columns.
        if (layout == null) {
            layout = defaultLayout(viewModel);
        }

        expParameter = newModel(context, new ColumnDescInteger("CSV_COL_DEF"), new ColumnDescInteger("CSV_VAL_DEF"),
                new ColumnDescBoolean("TXT_XCNF"), new ColumnDescString("COLUMN_LAYOUT"), new ColumnDescString("COLUMN_MAP"));
        // The single row that callers read back at row 0.
        int row = expParameter.insertRow();
        ViewModels.setValueAt(expParameter, colDef, row, "CSV_COL_DEF");
        ViewModels.setValueAt(expParameter, valDef, row, "CSV_VAL_DEF");
        ViewModels.setValueAt(expParameter, txtXcnf, row, "TXT_XCNF");
        ViewModels.setValueAt(expParameter, layout, row, "COLUMN_LAYOUT");
        ViewModels.setValueAt(expParameter, map, row, "COLUMN_MAP");
        expParameter.confirm();

        exportMap = newModel(context, new ColumnDescString("COLUMN_NAME"), new ColumnDescString("COLUMN_LABEL"),
                new ColumnDescString("MASK_LABEL"), new ColumnDescString("EXPORT_NAME"), new ColumnDescString("RENDERER"),
                new ColumnDescInteger("VAL_DEF"), new ColumnDescBoolean("RW"), new ColumnDescBoolean("HW"),
                new ColumnDescBoolean("KEY"), new ColumnDescBoolean("LABEL"));
        // One row per column of the view, filled from the map text; an empty text is passed on as
        // well.
        ColumnMapEditor.setXmlValue(exportMap, viewModel, map);
    }

    /**
     * @return all columns of the view that aren't dependent, in model order, 70 points wide
     */
    static String defaultLayout(final ViewModel viewModel) {
        // Dependent columns are left out, but the others keep their model index, so indices can
        // jump. For example, ID, a dependent column and CITY give "ID 0 70 CITY 2 70".
        StringBuilder layout = new StringBuilder();
        for (int i = 0; i < viewModel.getColumnCount(); i++) {
            AbstractColumnDesc columnDesc = viewModel.getColumnDesc(i);
            if (columnDesc.dependent) {
                continue;
            }
            if (layout.length() > 0) {
                layout.append(' ');
            }
            layout.append(columnDesc.columnName).append(' ').append(i).append(" 70");
        }
        return layout.toString();
    }

    private static ViewModel newModel(final ViewContext context, final AbstractColumnDesc... columnDescs) {
        SimpleViewModel model = new SimpleViewModel(context);
        model.setColumnDesc(context, columnDescs);
        return model;
    }

    /**
     * @return the profile's value as it is kept in XCNF_PARAMETER
     */
    static String toXml(final int colDef, final int valDef, final boolean txtXcnf, final String layout, final String map) {
        // cd and vd are always written. tx is written only when set, cl whenever it is not null
        // (so an empty layout stays empty) and map only when it is not empty. This matches the
        // defaults that build applies.
        XmlOut out = new XmlOut();
        out.putStartTag("cd");
        out.putContents(Integer.toString(colDef));
        out.putEndTag("cd");
        out.putStartTag("vd");
        out.putContents(Integer.toString(valDef));
        out.putEndTag("vd");
        if (txtXcnf) {
            out.putStartTag("tx");
            out.putContents("x");
            out.putEndTag("tx");
        }
        if (layout != null) {
            out.putStartTag("cl");
            out.putContents(layout);
            out.putEndTag("cl");
        }
        if (map != null && !map.isEmpty()) {
            out.putStartTag("map");
            out.putContents(map);
            out.putEndTag("map");
        }
        return out.getResult();
    }

    /**
     * @return the parameters of the export, one row
     */
    public ViewModel getExpParameter() {
        return expParameter;
    }

    /**
     * @return the column map, a row for each column of the view
     */
    public ViewModel getExportMap() {
        return exportMap;
    }
}
