package xcnf.core.view.column.field;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import de.fraunhofer.iosb.jide.swing.Overlayable;

import xcnf.core.view.table.DataModel;

/**
 * Mask field editing a text component that can show overlay components, e.g. an error icon.
 *
 * @param <T> type of the text component
 */
public abstract class OverlayableTextComponentField<T extends JTextComponent> extends AbstractMaskField {

	protected final EditorOverlayable<T> overlayableTextComponent;

	protected OverlayableTextComponentField(final EditorOverlayable<T> overlayableTextComponent) {
		this.overlayableTextComponent = overlayableTextComponent;
	}

	/**
	 * @return the overlayable showing the text component
	 */
	public final Overlayable getOverlayable() {
		return overlayableTextComponent;
	}

	/**
	 * @return the text component that is edited
	 */
	public final T getTextComponent() {
		// Text and editability go to this inner component; getComponent returns the overlay
		// wrapper that is laid out.
		return overlayableTextComponent.getActualComponent();
	}

	@Override
	public JComponent getComponent() {
		return overlayableTextComponent;
	}

	/**
	 * Shows the value as the column renders it.
	 */
	@Override
	protected void updateComponent(final Object value) {
		final DataModel model = getDataModel();
		final int row = getRow();
		// Without a row (negative) or a model the field is empty; otherwise it shows the text the
		// column renders.
		final String text = (row < 0 || model == null) ? "" : model.getEditDesc(getColumn()).getRenderedValue(model, row, value);
		getTextComponent().setText(text);
		// The caret at the start shows a long text from its beginning.
		getTextComponent().setCaretPosition(0);
	}

	@Override
	public boolean isEditable() {
		return getTextComponent().isEditable();
	}

	@Override
	protected void setEditable(final boolean editable) {
		getTextComponent().setEditable(editable);
	}
}
