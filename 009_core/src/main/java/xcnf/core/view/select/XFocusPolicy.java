package xcnf.core.view.select;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Focus order of select and multiple edit masks: the fields in layout order, leaving out labels
 * and the toggle buttons that switch criteria on and off.
 */
public final class XFocusPolicy extends LayoutFocusTraversalPolicy {
    private static final long serialVersionUID = 1L;

    @Override
    protected boolean accept(Component component) {
        // Labels and criterion toggles are left out even when focusable, so tabbing moves only
        // between the input fields.
        if (component instanceof JLabel || component instanceof JToggleButton) {
            return false;
        }
        return super.accept(component);
    }
}
