package xcnf.core.view.column;

/**
 * Mask field of a text column with a keylist of proposals: the text may be typed or chosen from
 * the list.
 */
public final class KeylistTextField extends KeylistField {

	private static final long serialVersionUID = 1L;

	@Override
	protected boolean isTextEditable() {
		// Typing is allowed, so a single click places the caret instead of opening the list.
		return true;
	}
}
