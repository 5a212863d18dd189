package xcnf.core.swing.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that takes at most a given number of characters; insertions beyond are cut.
 */
public class LimitedLengthDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;

	private final int maxLength;

	/**
	 * @param maxLength the maximum number of characters
	 */
	public LimitedLengthDocument(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
		// Null text inserts nothing.
		if (text == null) {
			return;
		}
		// The room left is measured against the current length. Example: max 10, length 8 and an
		// insert of "abcde" keep "ab".
		final int room = maxLength - getLength();
		// Once the document is full, further inserts are dropped without notice.
		if (room <= 0) {
			return;
		}
		super.insertString(offset, text.length() > room ? text.substring(0, room) : text, attributes);
	}
}
