/*
 * Exports a view model's rows to a file in one of five formats, picked by format code or file
 * extension. The setters must run first, at least setModel, since export dereferences the model
 * straight away. export reads the export profile, or the model's defaults when no profile is
 * named, and wraps the model in a ColumnExportModel. That model fixes each exported column's
 * header, value display and optional renderer, then walks the rows with a cursor. The text, CSV,
 * Excel and plain-XML writers read rows through that cursor, while PDF passes the model columns on
 * to the document's table.
 */
package xcnf.core.view.export;

import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jdom2.Element;

import xcnf.core.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.ExportFormat;
import xcnf.core.report.MbDocument;
import xcnf.core.report.MbDocumentGenerator;
import xcnf.core.swing.Cancellable;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.export.renderer.PlainExportRenderer;
import xcnf.core.view.model.SequentialViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;

/**
 * Exports the rows of a view model into a file, laid out by an export profile of the view (see
 * {@link ExportFormatReader}): text (tab separated), CSV (semicolon separated), Excel (xlsx),
 * XML (as {@link XMLExport} writes it) or PDF. The format is given as code of the keylist
 * {@link ExportFormat}, else taken from the file's extension.
 */
public final class Exporter {

    /**
     * The target path; text, CSV, Excel and PDF write it directly, while XML is printed elsewhere
     * and moved onto it.
     */
    private final Path file;
    private int layoutNr;
    private String viewName;
    private String profile;
    /**
     * -1 means no format code was set, so getExtension falls back to the file name's extension.
     */
    private int format = -1;
    private ViewModel model;
    /**
     * Null lets ColumnExportModel take the columns from the profile's COLUMN_LAYOUT.
     */
    private int[] columns;
    /**
     * Handed to rewind on each pass; ColumnExportModel's rewind does not read it.
     */
    private final ProgressTracker tracker = ProgressTracker.idle();
    private String sheetName;

    /**
     * @param file the file to write
     */
    public Exporter(final Path file) {
        this.file = file;
    }

    public void setLayoutNr(final int layoutNr) {
        this.layoutNr = layoutNr;
    }

    /**
     * @param viewName the view whose export profile is used; without one the model's view
     */
    public void setViewName(final String viewName) {
        this.viewName = viewName;
    }

    /**
     * @param profile the name of the export profile, null for the default layout
     */
    public void setProfile(final String profile) {
        this.profile = profile;
    }

    /**
     * @param format a code of the keylist {@link ExportFormat}
     */
    public void setFormat(final int format) {
        this.format = format;
    }

    /**
     * @param model the model
     * @param columns the model columns to export in this order, null for the profile's layout
     */
    public void setModel(final ViewModel model, final int[] columns) {
        this.model = model;
        // The array is cloned, so later changes by the caller do not alter the export.
        this.columns = columns == null ? null : columns.clone();
    }

    /**
     * @param sheetName the name of the Excel sheet, null for the view's name
     */
    void setSheetName(final String sheetName) {
        this.sheetName = sheetName;
    }

    /**
     * Writes the file.
     *
     * @throws UserErrorException if the profile or the format is unknown
     * @throws IOException if the file can't be written
     */
    public void export() throws IOException, UserErrorException {
        ViewContext context = model.getViewContext();
        String view = viewName != null ? viewName : model.getViewDesc().getViewName();
        ExportFormatReader reader = new ExportFormatReader();
        // layoutNr only matters with a profile: it selects the layout read here and is passed on
        // to the PDF table.
        if (profile != null) {
            reader.readXmlFormat(view, layoutNr, profile, context);
        } else {
            reader.readDefaults(model);
        }
        // The profile is read and the columns resolved before the format is checked, so an unknown
        // profile is reported ahead of an unknown format.
        ColumnExportModel exportModel = new ColumnExportModel(model, columns, reader);
        String extension = getExtension();
        // Example: file "report.CSV" with no format code gives "csv", so semicolon-separated
        // output with the csv flag set.
        switch (extension) {
            case "txt" -> writeText(reader, exportModel, "\t", false);
            case "csv" -> writeText(reader, exportModel, ";", true);
            case "xlsx" -> writeXlsx(exportModel, sheetName != null ? sheetName : view);
            case "xml" -> writeXml(context, exportModel);
            case "pdf" -> writePdf(context, view, exportModel);
            default -> throw new UserErrorException("Das Exportformat '" + extension + "' wird nicht unterstützt.");
        }
    }

    private String getExtension() {
        String extension;
        if (format != -1) {
            // The keylist value may carry a leading dot; it is stripped on return.
            extension = new ExportFormat(null).getValue(format);
        } else {
            String name = file.getFileName().toString();
            // lastIndexOf takes the last dot, so "a.b.xlsx" yields "xlsx"; a name without a dot
            // yields "" and ends in the unsupported-format error.
            int dot = name.lastIndexOf('.');
            extension = dot == -1 ? "" : name.substring(dot + 1);
        }
        // A null keylist value becomes ""; lower-casing with Locale.ROOT keeps the comparison free
        // of the default locale's case rules.
        extension = Objects.toString(extension, "").trim().toLowerCase(Locale.ROOT);
        return extension.startsWith(".") ? extension.substring(1) : extension;
    }

    private void writeText(final ExportFormatReader reader, final ColumnExportModel exportModel, final String separator,
            final boolean csv) throws IOException {
        // UTF-8 output; try-with-resources closes the writer even when TxtExport throws.
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            TxtExport export = new TxtExport(writer, tracker, separator, csv);
            // TxtExport receives the profile's parameter model as well as the column model.
            export.setParameter(reader.getExpParameter());
            export.setModel(exportModel);
            export.export();
        }
    }

    private void writeXlsx(final ColumnExportModel exportModel, final String sheetName) throws IOException {
        XlsxWriter writer = new XlsxWriter(file, false);
        writer.openSheet(sheetName);
        int columnCount = exportModel.getColumnCount();
        // Row 0 holds the headers, each passed through Utilities.convertLabel before writing.
        for (int c = 0; c < columnCount; c++) {
            writer.addValue(Utilities.convertLabel(exportModel.getColumnHeader(c), true), XlsxWriter.VALUE_DISPLAY, 1,
                    XlsxWriter.EXCEL_TEXT, 0, c);
        }
        // Data rows start at 1 because the header row takes row 0.
        int row = 1;
        for (exportModel.rewind(tracker); exportModel.hasMore(); exportModel.next()) {
            for (int c = 0; c < columnCount; c++) {
                Object value = exportModel.getValueAt(c);
                // getAlignment refers to the column last read, so it must follow getValueAt(c).
                // Swing LEFT, CENTER and RIGHT map to 1, 2 and 3; anything else maps to 0.
                int alignment = switch (ColumnDescs.alignToSwing(exportModel.getAlignment())) {
                    case javax.swing.SwingConstants.LEFT -> 1;
                    case javax.swing.SwingConstants.CENTER -> 2;
                    case javax.swing.SwingConstants.RIGHT -> 3;
                    default -> 0;
                };
                // A number column is always typed as number; only otherwise does a Date value
                // become a date cell, and everything else is text.
                int excelType = exportModel.isNumber(c) ? XlsxWriter.EXCEL_NUMBER
                        : value instanceof java.util.Date ? XlsxWriter.EXCEL_DATE : XlsxWriter.EXCEL_TEXT;
                // The value is the exported one: display text unless the column keeps original
                // values or has a renderer.
                writer.addValue(null, -1, -1, value, XlsxWriter.VALUE_ORIGINAL, alignment, excelType, row, c);
            }
            row++;
        }
        // Reached only when no row threw, so a failed export leaves the workbook unwritten by this
        // call.
        writer.writeAndClose();
    }

    /**
     * Writes the rows as {@link XMLExport} does; through the model's panel where it has one, so
     * linked views are written too.
     */
    private void writeXml(final ViewContext context, final ColumnExportModel exportModel) throws IOException {
        XMLCollector collector = new XMLCollector();
        collector.setRoot("xcnf");
        ViewPanel viewPanel = model.getViewPanel();
        // The panel path is used only when the panel still shows this very model instance;
        // otherwise writeXmlView writes the rows alone, without linked views.
        if (viewPanel != null && viewPanel.getViewModel() == model) {
            XMLExport export = new XMLExport();
            export.setViewContext(context);
            // Column names in export order, separated by blanks.
            String columnNames = IntStream.range(0, exportModel.getColumnCount())
                    .mapToObj(c -> exportModel.getColumnDesc(c).columnName).collect(Collectors.joining(" "));
            export.setEnvironment(columnNames, viewPanel, null);
            collector.addElement(export);
        } else {
            collector.addElement(root -> writeXmlView(root, exportModel));
        }
        // The collector prints to its own file, which then replaces any existing target.
        Path written = collector.print().toPath();
        Files.move(written, file, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Builds view/viewType(viewName, columns/col(type, name))/contents/row/data(viewName, value…),
     * the shape XcnfXmlImport reads back.
     */
    private void writeXmlView(final Element root, final ColumnExportModel exportModel) {
        Element view = new Element("view");
        root.addContent(view);
        Element viewType = new Element("viewType");
        view.addContent(viewType);
        viewType.addContent(new Element("viewName").addContent(model.getViewDesc().getViewName()));
        Element columnsElement = new Element("columns");
        viewType.addContent(columnsElement);
        for (int c = 0; c < exportModel.getColumnCount(); c++) {
            AbstractColumnDesc columnDesc = exportModel.getColumnDesc(c);
            Element col = new Element("col");
            col.addContent(new Element("type").addContent(columnDesc.xmlType()));
            col.addContent(new Element("name").addContent(columnDesc.columnName));
            columnsElement.addContent(col);
        }
        Element contents = new Element("contents");
        view.addContent(contents);
        for (exportModel.rewind(tracker); exportModel.hasMore(); exportModel.next()) {
            Element data = new Element("data");
            data.addContent(new Element("viewName").addContent(model.getViewDesc().getViewName()));
            for (int c = 0; c < exportModel.getColumnCount(); c++) {
                AbstractColumnDesc columnDesc = exportModel.getColumnDesc(c);
                // The stored value rather than the display text is passed to xmlValue, together
                // with the cursor's row.
                Object value = exportModel.getOriginalValue(c);
                data.addContent(new Element("value").addContent(
                        columnDesc.xmlValue(model, exportModel.getRow(), value, true)));
            }
            contents.addContent(new Element("row").addContent(data));
        }
    }

    private void writePdf(final ViewContext context, final String view, final ColumnExportModel exportModel)
            throws IOException, UserErrorException {
        try (OutputStream out = Files.newOutputStream(file)) {
            // A4 turned to landscape.
            PdfDocument document = new PdfDocument(out, PageSize.A4.rotate());
            MbDocument.Font headlineFont = new MbDocument.Font("Helvetica", 14, true, false);
            MbDocument.Font footerFont = new MbDocument.Font("Helvetica", 8, false, false);
            // '#' marks the placeholders in the footer pattern, written right-aligned in 8-point
            // Helvetica.
            document.setFooter("Seite #p von #n", '#', footerFont, MbDocument.Alignment.RIGHT, 15);
            // Falls back to the view name when the view has no title.
            document.addHeadline(Objects.toString(model.getViewDesc().getViewTitle(), view), MbDocument.Alignment.LEFT, headlineFont, null);
            // The table is laid out from view, layoutNr and profile over the model itself; only
            // the resolved model columns come from the export model, not its rows.
            document.addTable(context, view, layoutNr, profile, null, new MbDocument.Font("Helvetica", 9, true, false),
                    new MbDocument.Font("Helvetica", 9, false, false), model, null, exportModel.getModelColumns());
            document.end();
        }
    }

    /**
     * The PDF document of an export.
     */
    private static final class PdfDocument extends MbDocumentGenerator {
        /**
         * Only passes output stream and page size to MbDocumentGenerator.
         */
        PdfDocument(final OutputStream out, final Rectangle pageSize) {
            super(out, pageSize);
        }
    }

    /**
     * The export of chosen columns of a model: each column is named and written as the profile
     * says (see {@link ExpColDef} and {@link ExpValDef}); a column's own entry in the column map
     * comes before the profile's defaults.
     */
    static final class ColumnExportModel extends AbstractExportModel {

        private final ViewModel model;
        private final int[] columns;
        private final String[] headers;
        private final int[] valDisplay;
        private final PlainExportRenderer[] renderers;
        /**
         * The cursor: the model row read by getValueAt and the colour getters.
         */
        private int current;
        /**
         * The export column last read by getValueAt; the colour and alignment getters use it.
         */
        private int column;

        ColumnExportModel(final ViewModel model, final int[] columns, final ExportFormatReader reader) {
            this.model = model;
            ViewModel parameter = reader.getExpParameter();
            // Without the setting in row 0 of the parameters, headers use CSV_LABEL and values
            // DISPLAY_VALUE.
            int colDef = Objects.requireNonNullElse(ViewModels.getValueAt(parameter, 0, "CSV_COL_DEF", Integer.class), ExpColDef.CSV_LABEL);
            int valDef = Objects.requireNonNullElse(ViewModels.getValueAt(parameter, 0, "CSV_VAL_DEF", Integer.class), ExpValDef.DISPLAY_VALUE);
            this.columns = columns != null ? columns.clone()
                    : layoutColumns(model, ViewModels.getValueAt(parameter, 0, "COLUMN_LAYOUT", String.class));
            ViewModel map = reader.getExportMap();
            Map<String, Integer> mapRows = new HashMap<>();
            // Indexes the export map by column name; for a repeated name the later row wins, since
            // put overwrites.
            for (int row = 0; row < map.getRowCount(); row++) {
                mapRows.put(ViewModels.getValueAt(map, row, "COLUMN_NAME", String.class), row);
            }
            headers = new String[this.columns.length];
            valDisplay = new int[this.columns.length];
            renderers = new PlainExportRenderer[this.columns.length];
            for (int c = 0; c < this.columns.length; c++) {
                AbstractColumnDesc columnDesc = model.getColumnDesc(this.columns[c]);
                Integer mapRow = mapRows.get(columnDesc.columnName);
                String exportName = mapRow == null ? null : ViewModels.getValueAt(map, mapRow, "EXPORT_NAME", String.class);
                Integer columnValDef = mapRow == null ? null : ViewModels.getValueAt(map, mapRow, "VAL_DEF", Integer.class);
                String renderer = mapRow == null ? null : ViewModels.getValueAt(map, mapRow, "RENDERER", String.class);
                // A colDef code outside these cases gives "" and not null, so the header stays
                // empty unless the map names it. A null label falls back to the column name:
                // MASK_LABEL with no mask label, for example, gives columnName.
                String label = switch (colDef) {
                    case ExpColDef.COLUMN_LABEL, ExpColDef.CSV_LABEL -> columnDesc.columnLabel;
                    case ExpColDef.MASK_LABEL -> columnDesc.maskLabel;
                    default -> "";
                };
                headers[c] = exportName != null ? exportName : label != null ? label : columnDesc.columnName;
                // A column's own VAL_DEF overrides the profile's default.
                valDisplay[c] = columnValDef != null ? columnValDef : valDef;
                // Renderers are only built for sequential models, because getValueAt casts the
                // model to SequentialViewModel when calling one.
                if (renderer != null && !renderer.isBlank() && model instanceof SequentialViewModel) {
                    renderers[c] = newRenderer(model.getViewContext(), renderer);
                }
            }
        }

        /**
         * @return the model columns named by the layout ("name index width" each), in its order
         */
        private static int[] layoutColumns(final ViewModel model, final String layout) {
            // Tokens come in triples. Example: "NAME 2 100 ID 0 50" gives the model indexes of
            // NAME and ID; names the model lacks are skipped, and a repeated name is kept once at
            // its first place.
            List<Integer> result = new ArrayList<>();
            StringTokenizer tokenizer = new StringTokenizer(Objects.toString(layout, ""));
            while (tokenizer.hasMoreTokens()) {
                int index = model.findColumn(tokenizer.nextToken());
                if (index != -1 && !result.contains(index)) {
                    result.add(index);
                }
                // index and width
                if (tokenizer.hasMoreTokens()) {
                    tokenizer.nextToken();
                }
                if (tokenizer.hasMoreTokens()) {
                    tokenizer.nextToken();
                }
            }
            return result.stream().mapToInt(Integer::intValue).toArray();
        }

        /**
         * @param spec "class configuration"
         */
        private static PlainExportRenderer newRenderer(final ViewContext context, final String spec) {
            String trimmed = spec.trim();
            // Splits at the first blank: "a.B x=1 y" gives class "a.B" and configuration "x=1 y";
            // without a blank the configuration is null.
            int blank = trimmed.indexOf(' ');
            String className = blank == -1 ? trimmed : trimmed.substring(0, blank);
            try {
                PlainExportRenderer renderer = ViewContexts.newInstanceOf(context, className, PlainExportRenderer.class);
                renderer.setConfigurationString(blank == -1 ? null : trimmed.substring(blank + 1));
                return renderer;
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
                // Reflection failures become an unchecked exception, thrown out of the
                // ColumnExportModel constructor.
                throw new IllegalArgumentException("can't create export renderer " + spec, exc);
            }
        }

        int[] getModelColumns() {
            return columns.clone();
        }

        /**
         * The current row, which writeXmlView passes on to xmlValue.
         */
        int getRow() {
            return current;
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public int getRowCount() {
            return model.getRowCount();
        }

        @Override
        public int findColumn(final String columnName) {
            // Returns the position in the export, not the model column index.
            for (int c = 0; c < columns.length; c++) {
                if (model.getColumnDesc(columns[c]).columnName.equals(columnName)) {
                    return c;
                }
            }
            return -1;
        }

        @Override
        public String getColumnHeader(final int c) {
            return headers[c];
        }

        @Override
        public AbstractColumnDesc getColumnDesc(final int c) {
            return model.getColumnDesc(columns[c]);
        }

        @Override
        public void rewind(final Cancellable cancellable) {
            // Only resets the cursor; the cancellable is not consulted.
            current = 0;
        }

        @Override
        public boolean hasMore() {
            return current < model.getRowCount();
        }

        @Override
        public boolean next() {
            if (hasMore()) {
                current++;
            }
            // With 3 rows, moving from row 1 to 2 returns false although hasMore is still true for
            // row 2; the loops here test hasMore instead.
            return current < model.getRowCount() - 1;
        }

        @Override
        public Object getValueAt(final int c) {
            // Remembered for the colour and alignment getters, which have no column parameter.
            column = c;
            Object value = model.getValueAt(current, columns[c]);
            if (renderers[c] != null) {
                // A renderer takes precedence over the value display, even for null values.
                return renderers[c].renderString((SequentialViewModel) model, value, columns[c]);
            }
            // Null stays null, and ORIGINAL_VALUE passes the stored value; any other value is
            // converted to display text by XlsxWriter.displayText.
            if (valDisplay[c] == ExpValDef.ORIGINAL_VALUE || value == null) {
                return value;
            }
            return XlsxWriter.displayText(model, current, columns[c], value);
        }

        @Override
        public Object getOriginalValue(final int c) {
            return model.getValueAt(current, columns[c]);
        }

        @Override
        public Color getForeGround() {
            // Black when the model gives no foreground colour for the cell.
            return model.getForegroundColor(current, columns[column]).orElse(Color.BLACK);
        }

        @Override
        public Color getBackGround() {
            return model.getTableColor(current, columns[column]);
        }

        @Override
        public int getAlignment() {
            return model.getAlignment(columns[column]);
        }

        @Override
        public String getDataFormat(final boolean xlsx) {
            // Null for both targets, so every column uses the default format.
            return null;
        }

        @Override
        public int getValDisplay(final int c) {
            return valDisplay[c];
        }
    }
}
