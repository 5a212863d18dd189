package xcnf.core.view.column.editor;

import java.awt.event.KeyListener;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.JTextComponent;

import de.fraunhofer.iosb.jide.swing.Overlayable;
import de.fraunhofer.iosb.jide.swing.OverlayableIconsFactory;
import de.fraunhofer.iosb.jide.swing.OverlayableUtils;

import xcnf.core.swing.XJTextField;
import xcnf.core.view.column.field.OverlayableTextComponentField;

/**
 * Editor of the text component of an {@link OverlayableTextComponentField}; in a table it edits an
 * own text field. The input is restricted by the document filter of
 * {@link #createDocumentFilter(Overlayable)}.
 */
public abstract class AbstractOverlayableEditor extends AbstractEditor<OverlayableTextComponentField<?>> {

	private static final long serialVersionUID = 1L;

	/**
	 * the edited text component
	 */
	protected JTextComponent editorField;

	private final KeyListener keyPressHandler = new AbstractBasicTextEditor.KeyPressHandler(this);

	private XJTextField ownField;

	@Override
	protected void initEditorComponent() {
		// With a mask field the editor works on that field's text component; in a table it reuses
		// one own text field, created on first use and kept for later edits.
		final OverlayableTextComponentField<?> maskField = getMaskField();
		if (maskField != null) {
			editorField = maskField.getTextComponent();
		} else {
			if (ownField == null) {
				ownField = new XJTextField();
			}
			editorField = ownField;
		}
		// The text is set before this edit's filter is installed, so the stored text is not
		// refused by a new filter.
		editorField.setText(getTextToEdit());
		// In select mode search criteria are entered unrestricted; a document that is no
		// AbstractDocument gets no filter.
		if (!isSelectMode && editorField.getDocument() instanceof AbstractDocument document) {
			document.setDocumentFilter(createDocumentFilter(maskField == null ? null : maskField.getOverlayable()));
		}
		final KeyListener listener = getKeyListener();
		// Removing first keeps the listener registered only once when the same component is
		// initialised again; removing a listener that is not registered does nothing.
		editorField.removeKeyListener(listener);
		editorField.addKeyListener(listener);
	}

	/**
	 * @return the text shown for the value to edit: the one the column renders
	 */
	protected String getTextToEdit() {
		// A null value is edited as empty text, without asking the column's renderer.
		if (myValue == null) {
			return "";
		}
		return myModel.getEditDesc(myColumn).getRenderedValue(myModel, myRow, myValue);
	}

	/**
	 * @param overlayable the overlayable of the mask field, null in a table
	 * @return the filter restricting the input; an unrestricted one by default
	 */
	protected DocumentFilter createDocumentFilter(final Overlayable overlayable) {
		return new DocumentFilter();
	}

	/**
	 * @return the key listener added to the text component while editing
	 */
	protected KeyListener getKeyListener() {
		return keyPressHandler;
	}

	@Override
	protected JTextComponent getEditorComponent() {
		return editorField;
	}

	@Override
	protected void setNewValue(final Object newValue) {
		editorField.setText(Objects.toString(newValue, ""));
	}

	@Override
	protected void startCellEditing() {
		editorField.requestFocusInWindow();
	}

	@Override
	public void restoreCellEditing() {
		// Before the first initialisation there is no component to restore.
		if (editorField != null) {
			editorField.setText(getTextToEdit());
		}
	}

	@Override
	public void refresh() {
		// the text component takes the value when editing starts
	}

	@Override
	protected void removeListeners() {
		if (editorField != null) {
			editorField.removeKeyListener(getKeyListener());
		}
	}

	@Override
	public boolean supportEditNext() {
		return true;
	}

	/**
	 * Refuses input beyond a maximum length and marks the refusal by an error icon on the
	 * overlayable.
	 */
	protected static final class LimitDocumentFilter extends DocumentFilter {

		private final int limit;

		private final Overlayable overlayable;

		private final JLabel limitLabel;

		/**
		 * One label per filter, so showLimitReached can remove exactly the icon this filter added.
		 */
		private LimitDocumentFilter(final int limit, final Overlayable overlayable) {
			this.limit = limit;
			this.overlayable = overlayable;
			this.limitLabel = new JLabel(OverlayableUtils.getPredefinedOverlayIcon(OverlayableIconsFactory.OverlayableIcon.ERROR));
			this.limitLabel.setToolTipText("Maximale Länge von " + limit + " Zeichen erreicht.");
		}

		/**
		 * @param limit       the maximum length of the text
		 * @param overlayable where the refusal is shown, may be null
		 */
		public static LimitDocumentFilter of(final int limit, final Overlayable overlayable) {
			return new LimitDocumentFilter(limit, overlayable);
		}

		@Override
		public void insertString(final FilterBypass bypass, final int offset, final String text,
				final AttributeSet attributes) throws BadLocationException {
			// Inserting is a replace of zero characters, so the length check lives in one place.
			replace(bypass, offset, 0, text, attributes);
		}

		@Override
		public void replace(final FilterBypass bypass, final int offset, final int length, final String text,
				final AttributeSet attributes) throws BadLocationException {
			// E.g. 8 characters, replacing 3 by 5 gives 8 - 3 + 5 = 10; with a limit of 9 the
			// whole change is refused, not cut short.
			final int newLength = bypass.getDocument().getLength() - length + (text == null ? 0 : text.length());
			if (newLength > limit) {
				showLimitReached(true);
				return;
			}
			// An accepted change clears an icon left by an earlier refusal.
			showLimitReached(false);
			super.replace(bypass, offset, length, text, attributes);
		}

		@Override
		public void remove(final FilterBypass bypass, final int offset, final int length) throws BadLocationException {
			// Removing only shortens the text, so it is never refused.
			showLimitReached(false);
			super.remove(bypass, offset, length);
		}

		private void showLimitReached(final boolean reached) {
			if (overlayable == null) {
				return;
			}
			// Removed before adding, so the icon is shown at most once.
			overlayable.removeOverlayComponent(limitLabel);
			if (reached) {
				overlayable.addOverlayComponent(limitLabel, SwingConstants.SOUTH_EAST);
			}
			((JComponent) overlayable).repaint();
		}
	}

	/**
	 * Helpers for the overlays of a mask field.
	 */
	protected static final class Overlayables {

		private Overlayables() {
		}

		/**
		 * Removes all overlay components, e.g. the error icon of a refused input.
		 */
		public static void removeAllOverlayables(final Overlayable overlayable) {
			// This removes every overlay component, not only the icon of a LimitDocumentFilter.
			for (JComponent overlayComponent : overlayable.getOverlayComponents()) {
				overlayable.removeOverlayComponent(overlayComponent);
			}
			if (overlayable instanceof JComponent component) {
				component.repaint();
			}
		}
	}
}
