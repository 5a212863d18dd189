package xcnf.core.view.form.builder;

import java.util.Objects;
import java.util.StringTokenizer;

import xcnf.core.view.table.DataModel;

/**
 * A choice mask whose parameter names a column of the row that lists the keys that can be
 * chosen, separated by blanks or commas; without a value every key can be chosen. When several
 * rows are edited at once every key can be chosen.
 */
public final class ColumnChoiceMask implements ChoiceMask {

    private String columnName;

    @Override
    public void parseParams(String params) {
        columnName = params == null ? null : params.trim();
    }

    @Override
    public void setMask(DataModel dataModel, int row, int column, ClickPanel[] clickPanels, boolean multipleEdit) {
        // A missing or unknown mask column is a configuration error and throws on every setMask.
        int maskColumn = columnName == null ? -1 : dataModel.findColumn(columnName);
        if (maskColumn == -1) {
            throw new IllegalStateException("choice mask column " + columnName + " not found");
        }
        // With no row (negative) or several rows edited at once, the value is treated as absent,
        // so every key can be chosen.
        Object allowed = row < 0 || multipleEdit ? null : dataModel.getValueAt(row, maskColumn);
        for (ClickPanel clickPanel : clickPanels) {
            // Slots without a button are skipped.
            if (clickPanel != null) {
                clickPanel.setEditable(allowed == null || contains(allowed.toString(), clickPanel.getKey()));
            }
        }
    }

    private static boolean contains(String keys, Object key) {
        // Blank, comma and semicolon all separate keys. Matching is exact against the key's text:
        // "A, B" allows A and B, while "AB" allows neither.
        StringTokenizer tokenizer = new StringTokenizer(keys, " ,;");
        while (tokenizer.hasMoreTokens()) {
            if (Objects.equals(tokenizer.nextToken(), Objects.toString(key))) {
                return true;
            }
        }
        return false;
    }
}
