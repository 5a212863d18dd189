package xcnf.core.report.pdf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import xcnf.core.report.element.AbstractReportTable;
import xcnf.core.report.helper.ViewTableModel;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.renderer.CellRenderer;

/**
 * A report table of the rows of a view: each chosen column of the model is a field. A field shows
 * the value as stored (value definition 1) or the text of the column's renderer (2, the default).
 */
public final class ModelReportTable extends AbstractReportTable {

    private final ViewTableModel model;
    private final int[] columns;
    private final List<String> columnNames;
    private Map<Integer, Integer> valueDefs = new HashMap<>();
    private Map<Integer, String> headers = new HashMap<>();
    private Properties alignments = new Properties();

    /**
     * @param type the direction of the records
     * @param model the rows
     * @param header whether the field names are shown
     * @param columns the columns of the model, in the order of the fields
     */
    public ModelReportTable(final Type type, final ViewTableModel model, final boolean header, final int[] columns) {
        super(type, header);
        this.model = model;
        // Copied, so later changes to the caller's array don't reorder the fields.
        this.columns = columns.clone();
        // The names are read once here. Values and alignment keys are looked up by column name,
        // not by index.
        this.columnNames = model.getColumnNames();
    }

    /**
     * @param valueDefs the value definition by model column
     */
    public void setValueDefs(final Map<Integer, Integer> valueDefs) {
        // Copied, so later changes to the caller's map don't change this table.
        this.valueDefs = new HashMap<>(valueDefs);
    }

    /**
     * @param columnNames the shown name by model column; a column without one shows its label
     */
    public void setColumnNames(final Map<Integer, String> columnNames) {
        // A field looks here first and falls back to the model's label (see getFieldName).
        this.headers = new HashMap<>(columnNames);
    }

    /**
     * @param alignments "COLUMN.header" and "COLUMN.value" as alignment constants of the PDF
     *            library; missing or empty entries keep the default
     */
    public void setAlignments(final Properties alignments) {
        // Unlike the maps, the properties are kept as given, so the caller's later changes take
        // effect.
        this.alignments = alignments;
    }

    @Override
    protected int getFieldCount() {
        return columns.length;
    }

    @Override
    protected int getRecordCount() {
        return model.getRowCount();
    }

    @Override
    protected String getFieldName(final int field) {
        String name = headers.get(columns[field]);
        return name != null ? name : model.getColumnLabel(columns[field]);
    }

    @Override
    protected String getText(final int record, final int field) {
        // The field index maps to a model column and then to its name, because the model returns
        // values by name.
        String columnName = columnNames.get(columns[field]);
        Object value = model.getValueAt(record, columnName);
        // Null is handled before the value definition, so neither path below ever sees null.
        if (value == null) {
            return "";
        }
        // A column without an entry counts as 2. Any value other than 1 goes through the renderer.
        if (valueDefs.getOrDefault(columns[field], 2) == 1) {
            return value.toString();
        }
        AbstractColumnDesc columnDesc = model.getColumnDesc(columnName);
        CellRenderer renderer = columnDesc.getRenderer();
        // The renderer is called without a component. A column without a renderer formats the
        // value itself. A null text becomes "".
        String text = renderer != null ? renderer.getText(null, value, record, columns[field]) : columnDesc.formatValue(value);
        return text == null ? "" : text;
    }

    @Override
    protected int getHeaderAlignment(final int field) {
        return alignment(field, "header", super.getHeaderAlignment(field));
    }

    @Override
    protected int getValueAlignment(final int field) {
        return alignment(field, "value", super.getValueAlignment(field));
    }

    private int alignment(final int field, final String kind, final int defaultAlignment) {
        // The key is the column name plus the kind, e.g. "NAME.header" or "NAME.value".
        String value = alignments.getProperty(columnNames.get(columns[field]) + "." + kind);
        if (value == null || value.isBlank()) {
            return defaultAlignment;
        }
        // The value must be an integer constant. Any other non-blank text throws
        // NumberFormatException.
        return Integer.parseInt(value.trim());
    }
}
