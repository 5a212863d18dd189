package xcnf.core.view.export.renderer;

import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;

import xcnf.core.view.model.SequentialViewModel;

/**
 * Renders an exported value as text. The configuration string "NAMES {FORMAT}" (or just FORMAT)
 * gives a {@link java.util.Formatter} pattern applied to the value, followed by the values of the
 * named columns in the row being exported, the row read last; without a format the value's text
 * is exported. Subclasses render by other rules.
 */
public class PlainExportRenderer {

    private List<String> columnNames = List.of();
    private String format = "";

    public PlainExportRenderer() {
        // configured by setConfigurationString
    }

    /**
     * @param spec the configuration string, may be null
     */
    public void setConfigurationString(final String spec) {
        if (spec == null) {
            columnNames = List.of();
            format = "";
            return;
        }
        ExtendedConfigurationString configuration = ExtendedConfigurationString.parse(spec);
        columnNames = configuration.getColumnNames();
        format = configuration.getConfigurationString().trim();
    }

    /**
     * @param model the exported model
     * @param val the value
     * @param column the column of the value in the model
     * @return the text exported for the value; null is exported as empty text
     */
    public String renderString(final SequentialViewModel model, final Object val, final int column) {
        if (format.isEmpty()) {
            // Without a format the value's own text is exported, and null becomes "".
            return val == null ? "" : val.toString();
        }
        List<Object> arguments = new ArrayList<>();
        // The value is the first format argument; the named columns follow in the order given.
        arguments.add(val);
        // The row being exported is the one appended last; an empty model has row -1.
        int row = model.getRowCount() - 1;
        for (String columnName : columnNames) {
            int index = model.findColumn(columnName);
            // An unknown column or an empty model supplies null for that argument instead of
            // failing.
            arguments.add(index == -1 || row < 0 ? null : model.getValueAt(row, index));
        }
        try {
            return String.format(format, arguments.toArray());
        } catch (IllegalFormatException exc) {
            // A pattern that doesn't fit the arguments is reported with the format and the value.
            throw new IllegalArgumentException("invalid export format '" + format + "' for " + val, exc);
        }
    }
}
