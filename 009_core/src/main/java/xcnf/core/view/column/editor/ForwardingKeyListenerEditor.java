package xcnf.core.view.column.editor;

import java.awt.event.KeyEvent;

import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.ForwardingKeyListener;
import xcnf.core.view.column.field.OverlayableTextComponentField;

/**
 * Key listener of an overlayable editor that clears the marking of a refused input as soon as the
 * text is changed (any key but enter) and hands the key on.
 */
public abstract class ForwardingKeyListenerEditor extends ForwardingKeyListener {

	private final AbstractOverlayableEditor editor;

	protected ForwardingKeyListenerEditor(final AbstractOverlayableEditor editor) {
		this.editor = editor;
	}

	@Override
	public void keyPressed(final KeyEvent keyEvent) {
		// The enter key confirms rather than changes the text, so it leaves a shown marking in
		// place.
		if (keyEvent.getKeyChar() != '\n') {
			final OverlayableTextComponentField<?> maskField = editor.getMaskField();
			if (maskField == null) {
				// Without a mask field a refusal is shown by background and tool tip, reset here.
				editor.getEditorComponent().setBackground(XCNFSettings.getInstance().getEditColor());
				editor.getEditorComponent().setToolTipText(null);
			} else {
				AbstractOverlayableEditor.Overlayables.removeAllOverlayables(maskField.getOverlayable());
			}
		}
		// Every key is handed on, enter included.
		super.keyPressed(keyEvent);
	}
}
