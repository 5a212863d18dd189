/*
 * Abstract base for integer and long columns. It converts database or text values into Integer or
 * Long, validates typed text against the column's precision, and builds WHERE conditions through a
 * chain of term parsers. When a keylist name is set and no renderer exists, values are shown
 * through a keylist.
 */
package xcnf.core.view.column;

import java.text.ParseException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.parser.IntegerParser;
import xcnf.core.parser.IntegerTermParser;
import xcnf.core.parser.LexException;
import xcnf.core.parser.SimpleSqlTermParser;
import xcnf.core.parser.SqlTermParser;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.KeylistRenderer;

/**
 * Abstrakter Deskriptor einer Integer- oder Longspalte.
 */
public abstract class ColumnDescDecimal extends AbstractColumnDesc {
    private static final long serialVersionUID = 1L;

    /**
     * Logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(ColumnDescDecimal.class);

    /**
     * When set, getRenderer shows values through this keylist instead of the default renderer.
     */
    protected String keylistName;

    ColumnDescDecimal() {
        this(null);
    }

    ColumnDescDecimal(final String columnName) {
        super(columnName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Editor<?> newSelectEditor() {
        return newEditor();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CellRenderer getRenderer() {
        // The keylist renderer is built on the first call and cached through setCellRenderer;
        // later calls take the superclass path because a renderer now exists.
        if ((getCellRenderer() == null) && (keylistName != null)) {
            final Keylist keylist = ViewContexts.getKeylist(getViewContext(), keylistName);
            final KeylistRenderer renderer = new KeylistRenderer<>(getViewContext());
            renderer.init(keylist);
            setCellRenderer(renderer);
            return getCellRenderer();
        }
        return super.getRenderer();
    }

    /**
     * Konvertiert ein Object in ein Integer.
     *
     * @param value
     *            Value.
     * @return converted to Integer.
     */
    final Integer loadIntegerValueOf(Object value) {
        if (value instanceof Integer) {
            return (Integer) value;
        } else if (value instanceof Number) {
            // This is a Java narrowing conversion: fractions are cut off and high bits dropped, so
            // 12.9 gives 12.
            return ((Number) value).intValue();
        } else {
            return loadValueAsStringToInteger(value);
        }
    }

    private Integer loadValueAsStringToInteger(Object value) {
        if (value == null) {
            return null;
        }
        // Text is trimmed, so " 42 " gives 42.
        String stringValue = value.toString().trim();
        try {
            return Integer.valueOf(stringValue);
        } catch (NumberFormatException failure) {
            // Fallback: the text is cut at the first '.', or at the first ',' when there is no
            // '.'. So "12.7" and "12,5" give 12, and "1.2.3" gives 1. Text with no separator, or
            // with a non-numeric head, throws with the original parse failure as cause.
            int pos = stringValue.indexOf('.');
            if (pos == -1) {
                pos = stringValue.indexOf(',');
            }
            if (pos != -1) {
                try {
                    return Integer.valueOf(stringValue.substring(0, pos));
                } catch (NumberFormatException ignored) {
                    Loggers.logIgnoredThrowable(logger, ignored);
                }
            }
            throw newColumnValueLoadFailure(value, failure);
        }
    }

    /**
     * Converts an Object to Long.
     *
     * @param value
     *            Value.
     * @return converted to Long.
     */
    final Long loadLongValueOf(Object value) {
        if (value instanceof Long) {
            return (Long) value;
        } else if (value instanceof Number) {
            // Fractions are cut off, so 7.9 gives 7.
            return ((Number) value).longValue();
        } else {
            return loadValueAsStringToLong(value);
        }
    }

    private Long loadValueAsStringToLong(Object value) {
        if (value == null) {
            return null;
        }
        // Unlike the Integer variant, the text is not trimmed, so " 5" fails both parses and
        // throws.
        String stringValue = value.toString();
        try {
            return Long.valueOf(stringValue);
        } catch (NumberFormatException failure) {
            int pos = stringValue.indexOf('.');
            if (pos == -1) {
                pos = stringValue.indexOf(',');
            }
            if (pos != -1) {
                try {
                    return Long.valueOf(stringValue.substring(0, pos));
                } catch (NumberFormatException ignored) {
                    Loggers.logIgnoredThrowable(logger, ignored);
                }
            }
            throw newColumnValueLoadFailure(value, failure);
        }
    }

    private IllegalArgumentException newColumnValueLoadFailure(final Object value, final NumberFormatException failure) {
        return new IllegalArgumentException("can't load value " + value + " into column " + columnName + " of view "
                + viewName, failure);
    }

    @Override
    public String storeValue(Object value) {
        return value != null ? value.toString() : null;
    }

    @Override
    public Object checkValue(Object value) {
        if (value instanceof String) {
            final String val = (String) value;

            // Empty text is accepted as is, so a cell can be cleared.
            if (val.isEmpty()) {
                return value;
            }

            try {
                // Validation only: the parsed number is discarded and the original string is
                // returned.
                parseValue(val);
            } catch (NumberFormatException | ParseException exc) {
                throw new IllegalArgumentException("Kein gültiger Wert", exc);
            }

            int length = val.length();
            // A leading minus does not count as a digit. With precision 3, "-123" passes but
            // "1234" is rejected.
            if (val.startsWith("-")) {
                length--;
            }
            if (getDataPrecision().isPresent() && (length > getDataPrecision().get())) {
                throw new IllegalArgumentException(
                        "Max. Anzahl von " + getDataPrecision().get() + " Stellen überschritten!");
            }
            return value;
        } else {
            // Any non-String input, including an already converted number, yields null.
            return null;
        }
    }

    /**
     * Erzeugt den Bedingungsteil für die Abfrage.
     *
     * @return WHERE-Bedingung.
     */
    @Override
    protected String getSql() throws LexException {
        final String sql = getSelectValue().toString();

        // The selection text is handed to the SimpleSqlTermParser bound to the column's SQL
        // expression. It delegates inner terms to the integer term parser, which in turn uses the
        // plain integer parser.
        final SqlTermParser itp = new IntegerParser();
        final SqlTermParser ntp = new IntegerTermParser();
        final SqlTermParser stp = new SimpleSqlTermParser();
        stp.setAttribute(getColumnSQL());
        stp.setInner(ntp);
        ntp.setInner(itp);

        return SimpleSqlTermParser.getSql(sql, stp);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String genVal(Object value) {
        return storeValue(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String xmlType() {
        // Example: precision 10 gives "Integer[10]", and no precision gives "Integer[-1]".
        return "Integer[" + getDataPrecision().orElse(-1) + "]";
    }
}
