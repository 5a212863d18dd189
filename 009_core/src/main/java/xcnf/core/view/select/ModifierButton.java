package xcnf.core.view.select;

import xcnf.core.swing.XJButton;
import xcnf.core.view.column.Modifier;

/**
 * Button for toggling {@linkplain Modifier modifiers} i.e. select operators.
 */
final public class ModifierButton extends XJButton {

    private static final long serialVersionUID = 1L;

    /**
     * The available modifiers for this button.
     */
    private final Modifier[] modifiers;

    /**
     * The current modifier.
     * 
     * @see #setModifier(Modifier)
     */
    private Modifier modifier;

    /**
     * The index of the next modifier.
     * 
     * @see #nextModifier()
     */
    private int next;

    /**
     * Creates a modifier button.
     * 
     * @param modifiers the modiefiers to toggle
     */
    public ModifierButton(Modifier[] modifiers) {
        // The array is cloned so later changes to the caller's array do not alter the toggle
        // order.
        this.modifiers = modifiers.clone();
        // The modifier array must not be empty, because the first entry becomes the initial
        // modifier.
        setModifier(modifiers[0]);
    }

    /**
     * {@inheritDoc}
     * 
     * Sets the modifier with the given display strings of the modifiers.
     */
    @Override
    public void setText(String text) {
        setModifier(Modifier.of(text));
    }

    /**
     * Returns the currently displayed modifier.
     * 
     * @return modifier
     */
    public Modifier getModifier() {
        return modifier;
    }

    /**
     * Sets the modifier.
     * 
     * @param modifier modifier
     */
    public void setModifier(Modifier modifier) {
        for (int i = 0; i < modifiers.length; i++) {
            // Modifiers are matched by identity. A modifier that is not in the array leaves both
            // the current modifier and the next index unchanged.
            if (modifiers[i] == modifier) {
                this.modifier = modifier;
                next = i + 1;
                break;
            }
        }
        // The text comes from the current field, so an unknown modifier given before any valid one
        // would fail here.
        super.setText(this.modifier.value());
    }

    /**
     * Returns the next modifier for this button.
     * 
     * @return next modifier
     */
    Modifier nextModifier() {
        // Wraps to the start, so with OR, AND and EQ, after EQ comes OR again.
        if (next >= modifiers.length) {
            next = 0;
        }
        return modifiers[next++];
    }
}
