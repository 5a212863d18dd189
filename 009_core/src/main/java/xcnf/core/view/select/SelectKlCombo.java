package xcnf.core.view.select;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.KeylistField;

/**
 * Select field of a keylist column: the keylist combo for a single key (modifier EQ), a text
 * field with the keylist choice dialog for several keys (modifier OR).
 */
public final class SelectKlCombo extends AbstractKeylistSelectField {

    /**
     * @param context the context of the field
     * @param hasDistinct true to offer only the keys found in the column
     */
    public SelectKlCombo(ViewContext context, boolean hasDistinct) {
        super(context, new KeylistField(), hasDistinct);
    }
}
