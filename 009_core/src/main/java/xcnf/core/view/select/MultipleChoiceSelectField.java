package xcnf.core.view.select;

import xcnf.core.view.column.Modifier;
import xcnf.core.view.column.field.EditField;

/**
 * An edit field used in selection with multiple modifiers for multiple choice.
 * <p>
 * Multiple choice only works for numbers and texts.
 */
public final class MultipleChoiceSelectField extends EditField {

    /**
     * OR modifier, AND modifier, EQUALS modifier.
     */
    private static final Modifier[] MODIFIERS
        = new Modifier[] { Modifier.OR, Modifier.AND, Modifier.EQ };

    /**
     * Returns the available modifiers when using multiple choice.
     * 
     * @return modifiers
     */
    public static Modifier[] getMultipleChoiceModifiers() {
        // A clone is returned so callers cannot reorder the shared constant.
        return MODIFIERS.clone();
    }

    /**
     * Returns the modifiers used for multiple choice.
     */
    @Override
    public Modifier[] getModifiers() {
        return getMultipleChoiceModifiers();
    }

    /**
     * Sets the modifier.
     */
    @Override
    public void setModifier(Modifier modifier) {
        // row 3 holds the modifier
        getDataModel().setValueAt(modifier,
            3, getColumn());
    }
}
