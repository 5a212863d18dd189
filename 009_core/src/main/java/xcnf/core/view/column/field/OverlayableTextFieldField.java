/*
 * A single-line text field placed in an overlayable, with an empty label at its east side as the
 * overlay. An optional callback gets the whole current text on every change, and the field's
 * alignment follows the column's edit description.
 */
package xcnf.core.view.column.field;

import java.util.function.BiConsumer;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import xcnf.core.swing.XJTextField;

/**
 * Single line overlayable text field; optionally a callback gets the text at every change.
 */
public class OverlayableTextFieldField extends OverlayableTextComponentField<XJTextField> {

	public OverlayableTextFieldField() {
		super(new EditorOverlayable<>(new XJTextField(), new JLabel(""), SwingConstants.EAST));
	}

	/**
	 * @param onChange called with the text and this field whenever the text changes
	 */
	public OverlayableTextFieldField(final BiConsumer<String, OverlayableTextComponentField<?>> onChange) {
		this();
		// Each of the three document events passes the full current text and this field, not the
		// changed part.
		getTextComponent().getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(final DocumentEvent event) {
				onChange.accept(getTextComponent().getText(), OverlayableTextFieldField.this);
			}

			@Override
			public void removeUpdate(final DocumentEvent event) {
				onChange.accept(getTextComponent().getText(), OverlayableTextFieldField.this);
			}

			@Override
			public void changedUpdate(final DocumentEvent event) {
				onChange.accept(getTextComponent().getText(), OverlayableTextFieldField.this);
			}
		});
	}

	@Override
	protected void onSetModel(final xcnf.core.view.table.DataModel model, final int column) {
		// Runs when the field gets its model and column; the column's mask alignment becomes the
		// Swing alignment of the text.
		getTextComponent().setHorizontalAlignment(model.getEditDesc(column).maskAlignToSwing());
	}
}
