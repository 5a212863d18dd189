/*
 * Toggle button with one-pixel side margins and five extra pixels of preferred width, whose action
 * listeners are each wrapped. Before a listener runs, the wait cursor is shown, any edit is
 * stopped and focus moves up out of the button's cycle. The default cursor returns afterwards.
 * Removal searches the wrappers, so callers remove the listener they added.
 */
package xcnf.core.swing;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JToggleButton;

import xcnf.core.awt.Cursors;
import xcnf.core.view.column.editor.EditorControl;

/**
 * Custom toggle button
 * 
 */
public class XJToggleButton extends JToggleButton {

	private static final long serialVersionUID = 1L;

	/**
	 * Button allocation
	 * 
	 */
	public XJToggleButton() {
		super();
		init();
	}

	/**
	 * Button allocation
	 * 
	 * @param action Action
	 */
	public XJToggleButton(Action action) {
		super(action);
		init();
	}

	/**
	 * Button allocation
	 * 
	 * @param text Text
	 */
	public XJToggleButton(String text) {
		super(text);
		init();
	}

	private final void init() {
		setMargin(new Insets(0, 1, 0, 1));
		setFocusPainted(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension prefSize = super.getPreferredSize();
		return new Dimension(prefSize.width + 5, prefSize.height);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.AbstractButton#addActionListener(java.awt.event.ActionListener)
	 */
	@Override
	public void addActionListener(ActionListener listener) {
		// Each call adds a new wrapper, so registering one listener twice makes it run twice per
		// action.
		super.addActionListener(new MyListener(listener));
	}

	@Override
	public void removeActionListener(ActionListener listener) {
		ActionListener[] listeners = getActionListeners();
		for (int i = listeners.length - 1; i >= 0; i--) {
			// Matches the wrapped listener by identity and removes only the first match found from
			// the end, so one call undoes one registration.
			if (listeners[i] instanceof MyListener && ((MyListener) listeners[i]).wrappedListener == listener) {
				super.removeActionListener(listeners[i]);
				return;
			}
		}
		super.removeActionListener(listener);
	}

	private class MyListener implements ActionListener {

		private final ActionListener wrappedListener;

		MyListener(ActionListener listener) {
			wrappedListener = listener;
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			Cursors.setCursor(Cursor.WAIT_CURSOR, XJToggleButton.this, true);
			try {
				// Ends any open edit before the listener reads values; the result is not checked,
				// so the listener runs either way.
				EditorControl.stopEditing();
				XJToggleButton.this.transferFocusUpCycle();
				wrappedListener.actionPerformed(event);
			} finally {
				Cursors.setCursor(Cursor.DEFAULT_CURSOR, XJToggleButton.this, false);
			}
		}

	}

}
