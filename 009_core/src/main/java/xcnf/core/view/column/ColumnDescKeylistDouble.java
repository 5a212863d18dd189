/*
 * Describes a double column whose values can be resolved through a keylist. parseParams splits off
 * {...}, takes the first space-separated token as the keylist name and looks it up in the view
 * context. Any text after it becomes the format of a FormattingDoubleRenderer. checkValue maps
 * entered text to a keylist key or else parses it as a double. Without a format, getRenderer falls
 * back to a DoubleTextRenderer over the keylist. getSql builds the filter with an integer or a
 * double parser chain. The keylist field is set only in parseParams, so that call must come before
 * checkValue or getRenderer.
 */
package xcnf.core.view.column;

import com.google.common.base.Strings;

import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.parser.DoubleParser;
import xcnf.core.parser.DoubleTermParser;
import xcnf.core.parser.IntegerParser;
import xcnf.core.parser.IntegerTermParser;
import xcnf.core.parser.LexException;
import xcnf.core.parser.SimpleSqlTermParser;
import xcnf.core.parser.SqlTermParser;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.DoubleTextRenderer;
import xcnf.core.view.column.renderer.FormattingDoubleRenderer;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.select.SelectKlDouble;

/**
 * spezielle Spalte um double aus einer Keyliste zu bekommen
 * 
 */
public class ColumnDescKeylistDouble extends ColumnDescDouble {
    private static final long serialVersionUID = 1;

    /**
     * Protected so subclasses can read the keylist resolved in parseParams; it is null until then.
     */
    protected Keylist keylist;

    // -- Konstruktor
    // ------------------------------------------------------

    /**
     * Konstruktor
     */
    public ColumnDescKeylistDouble() {
    }

    /**
     * Read parameters from type params String
     */
    @Override
    public void parseParams() {
        String params = parseClasses(); //Abtrennen von {...}
        getParams(params);
    }

    /**
     * Set keylist
     *
     * @param params String Parameterliste
     */
    private void getParams(String params) {
        // getKeylist in ViewContext
        int pos = params.indexOf(' ');

        String keylistName;
        String formatParams;
        // For "myList 0.00" the name is "myList" and the format is "0.00". Without a space the
        // whole string is the name and formatParams stays null, so no formatting renderer is
        // installed.
        if (pos != -1) {
            keylistName = params.substring(0, pos);
            formatParams = Strings.nullToEmpty(params.substring(pos + 1).trim());
        } else {
            keylistName = params;
            formatParams = null;
        }
        keylist = ViewContexts.getKeylist(getViewContext(), keylistName);
        if (formatParams != null) {
            // Once this renderer is set, getRenderer finds it and does not create its
            // DoubleTextRenderer.
            setCellRenderer(new FormattingDoubleRenderer(formatParams));
        }
    }

    // -- Eigene Methoden
    // --------------------------------------------------------

    @Override
    public MaskField createDataField() {
        return new KeylistDoubleField();
    }

    /**
     * Erzeugt für die Spalte ein Suchfeld
     *
     * @return Das Selektionsfeld
     */
    @Override
    public MaskField createSelectField() {
        // The select field gets this column so it can reach the keylist. Multiple edit is switched
        // on for searching.
        MaskField selectField = new SelectKlDouble(this);
        selectField.setMultipleEdit(true);
        return selectField;
    }

    /**
     * Get keylist
     *
     * @return KeyList
     */
    public final Keylist getKeylist() {
        return keylist;
    }

    /**
     * Keylistname, Suche aus einer Keyliste
     *
     * @param value Beschreibung des zu prüfenden Objektes
     * @return value (kann eine andere Klasse als der param-columnname haben)
     */
    @Override
    public Object checkValue(Object value) {
        if (value instanceof String stringValue) {
            // Text matching a keylist entry returns that entry's key. Otherwise the superclass
            // check result has commas turned into dots and is parsed, so "3,5" becomes 3.5. Text
            // that is still not numeric makes Double.valueOf throw NumberFormatException.
            // Non-String values are returned unchanged.
            Object result = keylist.getKey(stringValue);
            if (result == null) {
                String res = (String) super.checkValue(stringValue);
                res = res.replace(',', '.');
                result = Double.valueOf(res);
            }
            return result;
        }
        return value;
    }

    @Override
    public CellRenderer getRenderer() {
        if (getCellRenderer() == null) {
            // The renderer is given the keylist and the view context before it is cached.
            CellRenderer renderer = new DoubleTextRenderer(keylist);
            renderer.setViewContext(getViewContext());
            setCellRenderer(renderer);
        }
        return getCellRenderer();
    }

    @Override
    public Object checkSelectValue(Object value) {
        // Search values are not converted here; getSql later reads them through their toString.
        return value;
    }

    /**
     * Ermittle den SQL-Filter für dieses Feld
     *
     * @return SQL-Filter
     * @throws xcnf.core.parser.LexException if values can't be parsed
     */
    @Override
    protected String getSql() throws LexException {
        String sql = getSelectValue().toString();
        SqlTermParser stp = new SimpleSqlTermParser();
        SqlTermParser itp;
        // A leading '-' selects the integer parsers, as for "-5". Any other start, as for "2.5",
        // selects the double parsers, which use decimalSeparatorSupplier for the separator.
        if (sql.charAt(0) == '-') {
            itp = new IntegerParser();
            SqlTermParser ntp = new IntegerTermParser();
            // The chain runs from SimpleSqlTermParser, which carries the column SQL, to the term
            // parser and then to the value parser. SimpleSqlTermParser.getSql feeds the search
            // text through it to produce the filter.
            stp.setAttribute(getColumnSQL());
            stp.setInner(ntp);
            ntp.setInner(itp);
        } else {
            itp = new DoubleParser();
            SqlTermParser ntp = new DoubleTermParser(decimalSeparatorSupplier);
            stp.setAttribute(getColumnSQL());
            stp.setInner(ntp);
            ntp.setInner(itp);
        }
        return SimpleSqlTermParser.getSql(sql, stp);
    }
}
