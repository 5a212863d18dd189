/*
 * Reads and writes the public fields of this selector's select value object by reflection, and
 * keeps the result as text in a CriteriaSaveModel row whose CRITERIA_NAME is the selector's
 * columnName. Two text forms are read: a tagged form, where each field appears as "<fieldName>"
 * followed by its value, and an older form of whitespace-separated tokens matched to fields by
 * position. Saving always writes the tagged form. Values go through the select value object shared
 * via getSelectValue(), so loading overwrites fields in place.
 */
package xcnf.core.view.select;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.parser.XmlIn;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.ColumnDescDate;
import xcnf.core.view.column.Modifier;
import xcnf.core.view.column.SelectorDesc;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.query.Condition;

/**
 * Дескриптор для структурной выборки (критериев выбора).
 */
public class StructSelectorDesc extends SelectorDesc {

    /** Serial version UID. */
    private static final long serialVersionUID = 1L;

    /** The logger. */
    private transient final Logger logger = LoggerFactory.getLogger(getClass());

    /** Used for parsing date columns. */
    protected final ColumnDescDate dateCd = new ColumnDescDate();

    /**
     * Загружает значение селектора из строки (XML или старый формат).
     *
     * @param value The value to load
     * @return true on error, false for OK
     */
    @Override
    public boolean loadSelectValue(final String value) {
        // A null text counts as nothing to load rather than an error, and the current field values
        // stay as they are.
        if (value == null) {
            return false;
        }

        // A leading '<' marks the tagged form produced by serializeSelectValue; any other text is
        // parsed as the older token form.
        if (value.startsWith(String.valueOf('<'))) {
            return loadSelectValueXml(value);
        }
        return loadSelectValueOld(value);
    }

    private boolean loadSelectValueOld(final String value) {
        // Tokens are assigned to fields by position in the order getFields returns them. When
        // there are fewer tokens than fields, the remaining fields keep their values, and extra
        // tokens are ignored.
        final var fields = getSelectValue().getClass().getFields();
        final var tokenizer = new StringTokenizer(value);
        try {
            for (final Field element : fields) {
                loadAttribute(tokenizer, element);
            }
        } catch (IllegalArgumentException | IllegalAccessException exc) {
            Loggers.logMaskedThrowable(logger, exc);
            return true;
        }
        return false;
    }

    private boolean loadSelectValueXml(final String value) {
        try {
            final var fields = getSelectValue().getClass().getFields();
            // count is the tag's position, so the fast path expects tags in field order and
            // otherwise falls back to a search by name. For fields [a, b] and input "<b>1<a>2",
            // tag b at count 0 does not match a, and the search finds b. Unknown tags are skipped.
            var count = 0;
            final var xmlIn = new XmlIn(value);
            var tag = xmlIn.nextStartTag();
            while (tag != null) {
                final var contents = xmlIn.readContents();
                if (count < fields.length && fields[count].getName().equals(tag)) {
                    loadAttributeXml(fields[count], contents);
                } else {
                    for (final Field element : fields) {
                        if (element.getName().equals(tag)) {
                            loadAttributeXml(element, contents);
                        }
                    }
                }
                // count advances even after a mismatch, so once one tag is out of place the tags
                // after it usually go through the search.
                count++;
                tag = xmlIn.nextStartTag();
            }
        } catch (IllegalArgumentException | IllegalAccessException exc) {
            Loggers.logMaskedThrowable(logger, exc);
            return true;
        }
        return false;
    }

    private void loadAttributeXml(final Field field, final String contents)
            throws IllegalArgumentException, IllegalAccessException {
        final var type = field.getType();
        final Object fieldValue;
        // Empty contents become null. For a primitive field, Field.set rejects null with
        // IllegalArgumentException, which the caller reports as an error.
        if (contents.isEmpty()) {
            fieldValue = null;
        } else if (String.class.equals(type) || Object.class.equals(type)) {
            fieldValue = contents;
        } else if (int.class.equals(type) || Integer.class.equals(type)) {
            fieldValue = Integer.valueOf(contents);
        } else if (long.class.equals(type) || Long.class.equals(type)) {
            fieldValue = Long.valueOf(contents);
        } else if (short.class.equals(type) || Short.class.equals(type)) {
            fieldValue = Short.valueOf(contents);
        } else if (Date.class.equals(type)) {
            fieldValue = ColumnDescDate.parseDateValue(contents);
        } else if (byte.class.equals(type) || Byte.class.equals(type)) {
            fieldValue = Byte.valueOf(contents);
        } else if (boolean.class.equals(type) || Boolean.class.equals(type)) {
            // Only "0" reads as false; any other non-empty text, such as "1" or "true", reads as
            // true.
            fieldValue = !"0".equals(contents);
        } else {
            throw new IllegalArgumentException(errorMessageForUnsupportedType(type));
        }
        field.set(getSelectValue(), fieldValue);
    }

    private void loadAttribute(final StringTokenizer tokenizer, final Field field)
            throws IllegalArgumentException, IllegalAccessException {
        if (!tokenizer.hasMoreTokens()) {
            return;
        }

        final var token = tokenizer.nextToken();
        final var type = field.getType();
        final Object fieldValue;
        // "-" stands for null in the token form. Unlike the tagged loader, this branch chain has
        // no case for Object-typed fields, so they reach the unsupported-type exception.
        if ("-".equals(token)) {
            fieldValue = null;
        } else if (String.class.equals(type)) {
            fieldValue = token;
        } else if (int.class.equals(type) || Integer.class.equals(type)) {
            fieldValue = Integer.valueOf(token);
        } else if (long.class.equals(type) || Long.class.equals(type)) {
            fieldValue = Long.valueOf(token);
        } else if (Date.class.equals(type)) {
            fieldValue = ColumnDescDate.parseDateValue(token);
        } else if (short.class.equals(type) || Short.class.equals(type)) {
            fieldValue = Short.valueOf(token);
        } else if (byte.class.equals(type) || Byte.class.equals(type)) {
            fieldValue = Byte.valueOf(token);
        } else if (boolean.class.equals(type) || Boolean.class.equals(type)) {
            fieldValue = !"0".equals(token);
        } else {
            throw new IllegalArgumentException(errorMessageForUnsupportedType(type));
        }
        field.set(getSelectValue(), fieldValue);
    }

    private static String errorMessageForUnsupportedType(final Class<?> type) {
        return "Unsupported attribute type '" + type.getName() + "' encountered.";
    }

    /**
     * Преобразует значение в строку для <CODE>loadSelectValue</CODE>.
     */
    private String serializeSelectValue() {
        final var result = new StringBuilder();
        try {
            final var fields = getSelectValue().getClass().getFields();
            for (final Field field : fields) {
                storeAttribute(field, result);
            }
        } catch (IllegalArgumentException | IllegalAccessException exc) {
            // On failure the error is reported and the partly built text is returned, so only the
            // fields written before the failing one are kept.
            Global.err(getViewContext(), "can't serialize value " + getSelectValue(), exc);
        }
        return result.toString();
    }

    private void storeAttribute(final Field field, final StringBuilder result)
            throws IllegalArgumentException, IllegalAccessException {
        final var type = field.getType();
        // Each field is written as its opening tag followed directly by its value; an Integer 5
        // and a Boolean true give "<count>5<flag>1".
        result.append('<').append(field.getName()).append('>');
        // A null boxed number writes nothing after the tag, which the tagged loader reads back as
        // null through its empty-contents branch.
        if (Integer.class.equals(type) || Long.class.equals(type)
                || Short.class.equals(type) || Byte.class.equals(type)) {
            final var val = (Number) field.get(getSelectValue());
            if (val != null) {
                result.append(val.longValue());
            }
        } else if (Boolean.class.equals(type)) {
            final var val = (Boolean) field.get(getSelectValue());
            if (val != null) {
                result.append(val ? "1" : "0");
            }
        } else if (int.class.equals(type) || long.class.equals(type)
                || short.class.equals(type) || byte.class.equals(type)) {
            // getLong widens every primitive integer type, so int, short and byte values are
            // written as plain decimal numbers.
            final long val = field.getLong(getSelectValue());
            result.append(val);
        } else if (boolean.class.equals(type)) {
            final var val = field.getBoolean(getSelectValue());
            result.append(val ? "1" : "0");
        } else if (Date.class.equals(type)) {
            final var val = field.get(getSelectValue());
            result.append(ColumnDescDate.formatDateValue(val));
        } else if (String.class.equals(type) || Object.class.equals(type)) {
            final var val = field.get(getSelectValue());
            if (val != null) {
                result.append(val);
            }
        } else {
            throw new IllegalArgumentException(errorMessageForUnsupportedType(type));
        }
    }

    /**
     * Загружает значение выбора из модели сохраненных критериев.
     *
     * @param csm The data model
     * @return true on error, false for OK
     */
    @Override
    public boolean loadSelectValue(final CriteriaSaveModel csm) {
        // The row is found by this selector's columnName. If no row exists, nothing is loaded and
        // false (success) is returned.
        final var str = columnName;
        final var index = ViewModels.findRowByStringValue(csm, "CRITERIA_NAME", str);
        if (index != -1) {
            return loadSelectValue(ViewModels.getValueAt(csm, index, "CRITERIA_VALUE", String.class));
        }
        return false;
    }

    /**
     * Сохраняет значение селектора в модель сохраненных критериев.
     *
     * @param csm The criterias save data model
     * @param context The context
     */
    @Override
    public void storeSelectValue(final CriteriaSaveModel csm, final long context) {
        final var str = columnName;
        final var index = ViewModels.findRowByStringValue(csm, "CRITERIA_NAME", str);
        // A new row is always inserted as enabled, while an existing row takes the current
        // isEnabled() state. Both paths store negated as false and Modifier.NONE.
        if (index == -1) {
            csm.insertRow(viewName, columnName, context, serializeSelectValue(), true, false, Modifier.NONE);
        } else {
            csm.updateRow(index, serializeSelectValue(), isEnabled(), false, Modifier.NONE);
        }
    }

    /**
     * Возвращает условие по полю, использующему данную выборку.
     *
     * @return an empty condition
     */
    @Override
    public Condition getCondition() {
        // This descriptor adds no query condition of its own.
        return Condition.of();
    }

}
