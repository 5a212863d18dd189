package xcnf.core.view.column;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Mask field of a list-of-values column: the arrow button opens the list view of the values.
 */
public class LovField extends KeylistField {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the window the list of values is shown for, null while the field is not shown
	 */
	public Window getOwner() {
		// Callers must handle null when the field is in no window.
		return SwingUtilities.getWindowAncestor(this);
	}
}
