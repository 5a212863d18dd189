/*
 * Vets each insert, replace and remove on a document by building the text the change would
 * produce, and passes the change on only if the whole of that text matches the pattern; a change
 * that fails is dropped without notice.
 */
package xcnf.core.swing.text;

import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A document filter that accepts a change only if the whole text still matches a pattern.
 */
public final class PatternDocumentFilter extends DocumentFilter {

	private final Pattern pattern;

	private PatternDocumentFilter(Pattern pattern) {
		this.pattern = pattern;
	}

	/**
	 * @param pattern the pattern the whole text must match
	 * @return the filter
	 */
	public static PatternDocumentFilter of(Pattern pattern) {
		return new PatternDocumentFilter(pattern);
	}

	private boolean accepts(FilterBypass bypass, int offset, int length, String text) throws BadLocationException {
		final String current = bypass.getDocument().getText(0, bypass.getDocument().getLength());
		// Splices the edit into the current text: for example, current "12" with offset 1, length
		// 0 and text "a" gives "1a2". A null text counts as empty, and a removal passes "".
		final String changed = current.substring(0, offset) + (text == null ? "" : text) + current.substring(offset + length);
		// matches() requires the entire text to fit the pattern, not just a part of it, so a
		// pattern such as \d* rejects "1a2".
		return pattern.matcher(changed).matches();
	}

	@Override
	public void insertString(FilterBypass bypass, int offset, String text, AttributeSet attributes) throws BadLocationException {
		if (accepts(bypass, offset, 0, text)) {
			super.insertString(bypass, offset, text, attributes);
		}
	}

	@Override
	public void replace(FilterBypass bypass, int offset, int length, String text, AttributeSet attributes)
			throws BadLocationException {
		if (accepts(bypass, offset, length, text)) {
			super.replace(bypass, offset, length, text, attributes);
		}
	}

	@Override
	public void remove(FilterBypass bypass, int offset, int length) throws BadLocationException {
		if (accepts(bypass, offset, length, "")) {
			super.remove(bypass, offset, length);
		}
	}
}
