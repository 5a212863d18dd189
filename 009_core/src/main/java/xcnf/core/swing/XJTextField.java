/*
 * Text field that gets the shared component popup menu on construction and keeps its background
 * colour when enabled or disabled.
 */
package xcnf.core.swing;

import java.awt.Color;

import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * Custom text field
 * 
 */
public class XJTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	/**
	 * Allocate text field
	 * 
	 */
	public XJTextField() {
		this(null, 0);
	}

	/**
	 * Allocate text field
	 * 
	 * @param text Value
	 */
	public XJTextField(String text) {
		this(text, 0);
	}

	private XJTextField(String text, int columns) {
		super(text, columns);

		setComponentPopupMenu(ComponentPopupMenus.createComponentPopupMenu(this));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		Color backgroundColor = getBackground();
		super.setEnabled(enabled);
		// Restoring the colour read before the call keeps whatever background was current across
		// the change of enabled state.
		setBackground(backgroundColor);
	}

	/**
	 * @see javax.swing.JComponent#setComponentPopupMenu(javax.swing.JPopupMenu)
	 */
	@Override
	public final void setComponentPopupMenu(JPopupMenu popup) {
		// Final because the constructor calls it, and an override in a subclass would run before
		// that subclass's fields are set.
		super.setComponentPopupMenu(popup);
	}

}
