package ixrevel.io;

import java.io.IOException;
import java.io.Reader;

/**
 * Scans the fields of delimiter separated text, such as CSV files, from a {@link Reader}.
 * <p>
 * Each line is a record and the delimiters (by default ',') separate its fields. A field that
 * starts with a quote character (by default '"') runs to the matching closing quote, so it may
 * hold delimiters and line breaks; a doubled quote inside it stands for one quote character. Text
 * after the closing quote up to the next delimiter is added to the field.
 * <p>
 * Whitespace (blank, tab and form feed, unless used as delimiters) around a field is dropped;
 * whitespace inside quotes is kept. An empty unquoted field is a null field, while {@code ""} is
 * an empty string. Lines starting with one of the comment indicators are skipped.
 */
public class CSVChopper extends AbstractCSVDataScanner {

	/**
	 * Lexical states of the characters. Custom delimiters and quotes are mapped onto the states of
	 * ',' and '"' by {@link AbstractCSVDataScanner}.
	 */
	static final int NORMAL = 0, WHITESPACE = 1, DELIMITER = 2, QUOTE = 3, NEWLINE = 4;

	/**
	 * Marks that no character has been pushed back.
	 */
	private static final int NONE = -2;

	/**
	 * Counts the characters read, for position().
	 */
	private final CountingBufferedReader reader;

	/**
	 * One character read ahead and pushed back, or {@link #NONE}.
	 */
	private int pushedBack = NONE;

	/**
	 * True after a field ended at a delimiter, so another field of the same record follows.
	 */
	private boolean fieldPending;

	/**
	 * Creates a scanner for the given reader with ',' as delimiter and '"' as quote.
	 * 
	 * @param reader
	 *            the text to scan.
	 */
	public CSVChopper(Reader reader) {

		this.reader = new CountingBufferedReader(reader);
	}

	@Override
	protected int predefinedCharacterCodePointToLexicalStateMap(int codePoint) {

		switch (codePoint) {
		case ',':
			return DELIMITER;
		case '"':
			return QUOTE;
		case '\n':
		case '\r':
			return NEWLINE;
		case ' ':
		case '\t':
		case '\f':
			return WHITESPACE;
		default:
			return NORMAL;
		}
	}

	@Override
	String scanToken() throws IOException {

		// Also false after a field ended at a line break. A line ending in a delimiter leaves it
		// true, so "a,b," gives a third, null field; an empty line is a record with one null
		// field.
		if (!fieldPending) {
			// A new record starts here: comment lines are skipped, the end of the input ends the
			// scan.
			int c;
			// Only the first character of a line is checked; a comment indicator after leading
			// blanks is field text.
			while ((c = read()) != -1 && commentIndicators.indexOf(c) != -1) {
				skipLine();
			}
			if (c == -1)
				return null;
			// The first character belongs to the field and is read again by scanField.
			unread(c);
			// Counts records only; skipped comment lines are not counted.
			rowread++;
		}

		return ensureToken(scanField());
	}

	/**
	 * Reads one field including the delimiter or line break that ends it.
	 * 
	 * @return the field text, or null for an empty unquoted field.
	 */
	private String scanField() throws IOException {

		final StringBuilder text = new StringBuilder();
		boolean quoted = false;

		int c = read();
		while (c != -1 && stateOf(c) == WHITESPACE)
			c = read();

		if (c != -1 && stateOf(c) == QUOTE) {
			quoted = true;
			final int quote = c;
			// An unterminated quote takes the rest of the input.
			while ((c = read()) != -1) {
				// A doubled quote adds one quote, so "a""b" gives a"b. After the closing quote c
				// holds the next character, which the loop below handles.
				if (c == quote) {
					c = read();
					if (c != quote)
						break;
				}
				text.append((char) c);
			}
		}

		// Trailing whitespace is cut after the last significant character; quoted text counts as
		// significant throughout.
		int significantLength = text.length();
		fieldPending = false;
		for (; c != -1; c = read()) {
			final int state = stateOf(c);
			if (state == DELIMITER) {
				fieldPending = true;
				break;
			}
			if (state == NEWLINE) {
				skipLineBreakRest(c);
				break;
			}
			// Text after a closing quote is appended, so "a"b gives ab.
			text.append((char) c);
			if (state != WHITESPACE)
				significantLength = text.length();
		}
		text.setLength(significantLength);

		// "" is an empty string, a blank unquoted field is null.
		return !quoted && text.length() == 0 ? null : text.toString();
	}

	/**
	 * Skips the rest of the current line including its line break.
	 */
	private void skipLine() throws IOException {

		int c;
		while ((c = read()) != -1) {
			if (c == '\n' || c == '\r') {
				skipLineBreakRest(c);
				return;
			}
		}
	}

	/**
	 * After a '\r' a following '\n' belongs to the same line break.
	 */
	private void skipLineBreakRest(int lineBreak) throws IOException {

		// \r\n counts as one line break; a lone \r is a line break too.
		if (lineBreak == '\r') {
			int c = read();
			// The end of input is not pushed back, so position() does not subtract one for it.
			if (c != '\n' && c != -1)
				unread(c);
		}
	}

	private int stateOf(int c) {

		// Uses the custom map, so custom delimiters and quotes apply.
		return customCharacterCodePointToLexicalStateMap(c);
	}

	private int read() throws IOException {

		// Holds one character only; each unread must be followed by a read before the next unread.
		if (pushedBack != NONE) {
			int c = pushedBack;
			pushedBack = NONE;
			return c;
		}
		return reader.read();
	}

	private void unread(int c) {

		pushedBack = c;
	}

	/**
	 * Returns the number of characters read so far; a character read ahead is not counted.
	 */
	@Override
	public int position() {

		// After reading "ab" and pushing back 'b', the reader counts 2 and this returns 1.
		return reader.position() - (pushedBack == NONE ? 0 : 1);
	}
}
