package xcnf.core.swing;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;

import xcnf.core.awt.Cursors;
import xcnf.core.view.column.editor.EditorControl;

/**
 * Custom Tabbed Pane
 * 
 */
public final class XJTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	/**
	 * Custom tabbed pane mouse listener
	 * 
	 */
	public final class XJTabbedPaneMouseListener extends MouseAdapter {

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
		 */
		@Override
		public void mousePressed(MouseEvent event) {
			// Tells setSelectedIndex not to fire tabChanged itself, since this handler fires it
			// once after selecting; reset in finally even when editing cannot be stopped.
			mousePressed = true;
			try {
				// If the open editor refuses to stop, the previously selected tab is restored and
				// the click is ignored.
				if (!EditorControl.stopEditing()) {
					setSelectedIndex(previousSelectedIndex);
					return;
				}

				requestFocus();

				if (!isEnabled())
					return;
				int index = indexAtLocation(event.getX(), event.getY());

				if (index != -1) {
					if (index != -1 && index != previousSelectedIndex) {
						setSelectedIndex(index);
						tabChanged();

						// Kept in step with the selection so a refused edit can fall back to this
						// tab.
						previousSelectedIndex = index;
					}
					return;
				}
			} finally {
				mousePressed = false;
			}
		}

	}

	private final List<ChangeListener> changeListeners = new LinkedList<>();

	private int previousSelectedIndex;

	private boolean mousePressed;

	/**
	 * Allocate empty tabbed pane
	 * 
	 */
	public XJTabbedPane() {
		addMouseListener(new XJTabbedPaneMouseListener());
	}

	/**
	 * Notes the selected tab before any mouse listener, the look and feel's included, sees the
	 * press, so a refused edit falls back to the tab selected at that moment.
	 */
	@Override
	protected void processMouseEvent(MouseEvent event) {
		if (event.getID() == MouseEvent.MOUSE_PRESSED) {
			previousSelectedIndex = getSelectedIndex();
		}
		super.processMouseEvent(event);
	}

	/**
	 * @see javax.swing.JTabbedPane#setSelectedIndex(int)
	 */
	@Override
	public void setSelectedIndex(int tabIndex) {
		super.setSelectedIndex(tabIndex);
		if (!mousePressed) {
			tabChanged();
		}
		// Runs after every selection so exactly the current tab carries the bold title.
		updateTabs(tabIndex);
	}

	private void updateTabs(int current) {
		int tabs = getTabCount();
		for (int i = 0; i < tabs; i++) {
			String title = getTitleAt(i);
			if (i == current) {
				// A title is treated as already bold when it starts with the html tag, so other
				// html titles are left as they are.
				if (!title.startsWith("<html>")) {
					setTitleAt(i, "<html><b>" + getTitleAt(i) + "</b></html>");
				}
			} else {
				if (title.startsWith("<html>")) {
					int length = title.length();
					// Strips the wrapper added above; assumes every html title here has exactly
					// that form, e.g. "<html><b>Main</b></html>" becomes "Main".
					setTitleAt(i, title.substring("<html><b>".length(), length - "</b></html>".length()));
				}
			}
		}
	}

	private void tabChanged() {
		Cursors.setCursor(Cursor.WAIT_CURSOR, this, true);
		try {
			// Listeners receive a null event, not a ChangeEvent.
			changeListeners.forEach(listener -> listener.stateChanged(null));
		} finally {
			Cursors.setCursor(Cursor.DEFAULT_CURSOR, this, false);
		}
	}

	/**
	 * Add tab listener
	 * 
	 * @param listener Change listener
	 * 
	 * @see javax.swing.JTabbedPane#addChangeListener(javax.swing.event.ChangeListener)
	 */
	public void addTabListener(ChangeListener listener) {
		changeListeners.add(listener);
	}

	/**
	 * Remove tab listener
	 * 
	 * @param listener Change listener
	 * 
	 * @see javax.swing.JTabbedPane#removeChangeListener(javax.swing.event.ChangeListener)
	 */
	public void removeTabListener(ChangeListener listener) {
		changeListeners.remove(listener);
	}

}
