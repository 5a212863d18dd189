package xcnf.core.view.column;

/**
 * Search field of a list-of-values column: the criterion may be typed or chosen from the list.
 */
public final class LovSelField extends LovField {

	private static final long serialVersionUID = 1L;

	@Override
	protected boolean isTextEditable() {
		// The criterion may be typed, so a single click places the caret.
		return true;
	}
}
