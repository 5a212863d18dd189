package xcnf.core.view.column;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.text.JTextComponent;

/**
 * Focus order of a data mask: the fields in layout order, leaving out labels, buttons and fields
 * that can't be edited.
 */
public final class FocusPolicy extends LayoutFocusTraversalPolicy {

	private static final long serialVersionUID = 1L;

	@Override
	protected boolean accept(final Component component) {
		// Labels and buttons never take focus, so traversal goes from field to field.
		if (component instanceof JLabel || component instanceof AbstractButton) {
			return false;
		}
		// Read-only text fields are skipped too; editable ones still pass the layout policy's own
		// checks.
		if (component instanceof JTextComponent textComponent && !textComponent.isEditable()) {
			return false;
		}
		return super.accept(component);
	}
}
