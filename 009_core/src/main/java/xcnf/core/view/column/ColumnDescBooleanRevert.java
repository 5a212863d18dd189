/*
 * Boolean column whose stored symbols are translated by a table given in typeParams. The table is
 * parsed lazily on the first loadValue into a lowercase symbol-to-boolean map. Symbols missing
 * from the map, and columns without typeParams, fall back to the inherited "true"/"1" rule.
 */
package xcnf.core.view.column;

import java.util.HashMap;
import java.util.Map;

import xcnf.core.Global;
import xcnf.core.parser.XmlIn;

public final class ColumnDescBooleanRevert extends ColumnDescBoolean {
    private static final long serialVersionUID = 1L;

    /**
     * Built once by mapSpec and kept for the life of the description; it stays null until the
     * first lookup with typeParams.
     */
    private Map<String, Boolean> myMap;

    @Override
    public boolean check() {
        return false;
    }

    @Override
    public Object loadValue(final Object value) {
        if (value == null) {
            return null;
        }
        if (this.typeParams == null) {
            return this.loadInitialValue(value);
        }
        if (this.myMap == null) {
            this.mapSpec();
        }
        // The value must be a String here; it is lowercased and trimmed, while the map keys are
        // only lowercased.
        final String symbol = ((String) value).toLowerCase().trim();
        Object result = this.myMap.get(symbol);
        if (result == null) {
            result = this.loadInitialValue(value);
        }
        if (result == null) {
            Global.err(this.getViewContext(), this.columnName + ": can't map " + value);
        }
        return result;
    }

    private void mapSpec() {
        this.myMap = new HashMap<>();
        final XmlIn xmlIn = new XmlIn(this.typeParams);
        // Each entry is an s element holding the symbol, followed by an element whose text is the
        // value; only text equal to "true", in any case, maps to true.
        while (xmlIn.checkStartTag("s")) {
            final String symbol = xmlIn.readContents().toLowerCase();
            xmlIn.nextEndTag();
            xmlIn.nextStartTag();
            final String valStr = xmlIn.readContents();
            this.myMap.put(symbol, "true".equalsIgnoreCase(valStr));
            xmlIn.nextEndTag();
        }
    }
}
