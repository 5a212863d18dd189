/*
 * Builds a multi-line text mask field: a text area, wrapped in an overlay with a label at its
 * top-right corner, shown inside a scroll pane that is made on first request. The scroll pane
 * hands mouse and focus listeners, colours, the enabled state and focus on to the text area.
 * Callers that treat the returned component as the field therefore reach the text area.
 */
package xcnf.core.view.column;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import xcnf.core.swing.XJTextArea;
import xcnf.core.view.column.field.EditorOverlayable;
import xcnf.core.view.column.field.OverlayableTextComponentField;

/**
 * Mask field for multi-line text, shown in a scroll pane.
 */
public final class EditArea extends OverlayableTextComponentField<JTextArea> {

	private JScrollPane scrollPane;

	/**
	 * @param lines the number of visible lines
	 * @param wrap  whether long lines are wrapped in the display
	 */
	public EditArea(final int lines, final boolean wrap) {
		super(new EditorOverlayable<>(newTextArea(lines, wrap), new JLabel(""), SwingConstants.NORTH_EAST));
		init();
	}

	private static JTextArea newTextArea(final int lines, final boolean wrap) {
		final JTextArea textArea = new XJTextArea();
		textArea.setRows(Math.max(1, lines));
		// A preferred width of one column leaves the width to the surrounding layout.
		textArea.setColumns(1);
		textArea.setLineWrap(wrap);
		textArea.setWrapStyleWord(wrap);
		return textArea;
	}

	@Override
	public JComponent getComponent() {
		// The pane is made once and the same instance is returned on later calls.
		if (scrollPane == null) {
			scrollPane = new ForwardingScrollPane(overlayableTextComponent);
		}
		return scrollPane;
	}

	@Override
	public int getLines() {
		// Reports the configured row count, which is at least 1, not the number of lines in the
		// text.
		return getTextComponent().getRows();
	}

	/**
	 * Scroll pane handing listeners, colours and the enabled state on to the text area.
	 */
	private static final class ForwardingScrollPane extends JScrollPane {

		private static final long serialVersionUID = 1L;

		ForwardingScrollPane(final Component view) {
			super(view);
		}

		private Component view() {
			// The text area shown, or null when the pane has no viewport or its viewport holds no
			// view.
			return getViewport() == null ? null : getViewport().getView();
		}

		@Override
		public synchronized void addMouseListener(final MouseListener listener) {
			// Registered on the text area rather than the pane, so clicks in the text reach the
			// listener.
			view().addMouseListener(listener);
		}

		@Override
		public synchronized void addFocusListener(final FocusListener listener) {
			view().addFocusListener(listener);
		}

		@Override
		public void setBackground(final Color color) {
			if (view() != null) {
				view().setBackground(color);
			}
		}

		@Override
		public void setForeground(final Color color) {
			if (view() != null) {
				view().setForeground(color);
			}
		}

		@Override
		public void setEnabled(final boolean enabled) {
			if (view() != null) {
				view().setEnabled(enabled);
			}
		}

		@Override
		public boolean isEnabled() {
			// Without a view the pane's own state is reported.
			return view() == null ? super.isEnabled() : view().isEnabled();
		}

		@Override
		public boolean hasFocus() {
			// Focus questions are answered by the text area; false when there is none.
			return view() != null && view().hasFocus();
		}

		@Override
		public boolean requestFocusInWindow() {
			return view() != null && view().requestFocusInWindow();
		}
	}
}
