package xcnf.core.view.select;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.field.ComboBoxKeylistField;

/**
 * Select field of a keylist column shown as combo box: the combo box for a single key (modifier
 * EQ), a text field with the keylist choice dialog for several keys (modifier OR).
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public final class ComboBoxKeylistSelectField<K, V> extends AbstractKeylistSelectField {

    /**
     * @param context the context of the field
     * @param comboBoxField the combo box for a single key
     * @param hasDistinct true to offer only the keys found in the column
     */
    public ComboBoxKeylistSelectField(ViewContext context, ComboBoxKeylistField<K, V> comboBoxField,
            boolean hasDistinct) {
        super(context, comboBoxField, hasDistinct);
    }
}
