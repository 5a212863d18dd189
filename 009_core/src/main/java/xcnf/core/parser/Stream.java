package xcnf.core.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a text into {@link Symbol}s and hands them out one by one, with push back and look
 * ahead. White space separates symbols and is skipped.
 *
 * <p>The options given to the constructor: {@code v} reads {@code $name} as one variable
 * symbol (type {@link Symbol#MINUS}, value with the dollar).
 */
public final class Stream {

	/**
	 * -1 equals no char, so no character ends a section.
	 */
	private static final int NO_TERMINATOR = -1;

	private final boolean variables;

	private String text = "";
	private final List<Symbol> symbols = new ArrayList<>();
	private int next;

	/**
	 * @param options the options, see the class description
	 */
	public Stream(String options) {
		// null options means no options.
		this.variables = options != null && options.indexOf('v') != -1;
	}

	/**
	 * Starts reading the given text.
	 *
	 * @param source the text
	 */
	public void parse(String source) {
		parse(source, 1, 1, NO_TERMINATOR);
	}

	/**
	 * Starts reading the given text.
	 *
	 * @param source the text
	 * @param line the line number of the text's first character (for messages)
	 * @param column the column number of the text's first character (for messages)
	 * @param terminator a character that ends a section of the text: it is read as an
	 *            {@link Symbol#END} symbol, and reading goes on behind it
	 */
	public void parse(String source, int line, int column, int terminator) {
		text = source == null ? "" : source;
		// The whole text is split up front; nextSymbol and the look ahead only walk this list.
		symbols.clear();
		next = 0;
		int currentLine = line;
		int currentColumn = column;
		int i = 0;
		final int length = text.length();
		while (i < length) {
			final char c = text.charAt(i);
			// A newline moves to column 1 of the next line; other white space, '\r' included,
			// counts one column.
			if (c == '\n') {
				currentLine++;
				currentColumn = 1;
				i++;
				continue;
			}
			if (Character.isWhitespace(c)) {
				currentColumn++;
				i++;
				continue;
			}
			final int start = i;
			final int type;
			// Checked before the kinds below, so e.g. a ';' terminator becomes END and not
			// SEMICOLON; reading goes on behind it.
			if (c == terminator) {
				i++;
				symbols.add(new Symbol(Symbol.END, String.valueOf(c), start, i, currentLine, currentColumn));
				currentColumn++;
				continue;
			}
			// Digits only: "1.5" gives NUMBER DOT NUMBER, and a sign is a symbol of its own.
			if (Character.isDigit(c)) {
				while (i < length && Character.isDigit(text.charAt(i))) {
					i++;
				}
				type = Symbol.NUMBER;
			} else if (Character.isLetter(c) || c == '_') {
				i = skipName(i);
				type = Symbol.typeOfWord(text.substring(start, i));
			} else if (c == '$' && variables && i + 1 < length && isNameStart(text.charAt(i + 1))) {
				i = skipName(i + 1);
				type = Symbol.MINUS;
			} else if (c == '\'' || c == '"') {
				i = skipQuoted(i, c);
				// An unclosed quote makes the rest of the text one ERROR symbol.
				type = i < 0 ? Symbol.ERROR : (c == '\'' ? Symbol.STRING : Symbol.QUOTED_NAME);
				if (i < 0) {
					i = length;
				}
			} else {
				i++;
				type = typeOfChar(c);
			}
			symbols.add(new Symbol(type, text.substring(start, i), start, i, currentLine, currentColumn));
			currentColumn += i - start;
		}
	}

	private static boolean isNameStart(char c) {
		return Character.isLetter(c) || c == '_';
	}

	private int skipName(int from) {
		int i = from;
		while (i < text.length()) {
			final char c = text.charAt(i);
			// Behind the first character a name may also hold digits, '#' and '$'.
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '$')) {
				break;
			}
			i++;
		}
		return i;
	}

	/**
	 * @return the offset behind the closing quote (a doubled quote stands for one quote), -1 if
	 *         the text ends before it
	 */
	private int skipQuoted(int from, char quote) {
		int i = from + 1;
		while (i < text.length()) {
			if (text.charAt(i) == quote) {
				if (i + 1 < text.length() && text.charAt(i + 1) == quote) {
					i += 2;
					continue;
				}
				return i + 1;
			}
			i++;
		}
		return -1;
	}

	private static int typeOfChar(char c) {
		switch (c) {
		case '(': return Symbol.LPAREN;
		case ')': return Symbol.RPAREN;
		case '[': return Symbol.LBRACKET;
		case ']': return Symbol.RBRACKET;
		case ',': return Symbol.COMMA;
		case '<': return Symbol.LESS;
		case '>': return Symbol.GREATER;
		case '.': return Symbol.DOT;
		case ':': return Symbol.COLON;
		case ';': return Symbol.SEMICOLON;
		case '*': return Symbol.STAR;
		case '/': return Symbol.SLASH;
		case '%': return Symbol.PERCENT;
		case '-': return Symbol.MINUS;
		case '|': return Symbol.BAR;
		case '&': return Symbol.AMPERSAND;
		case '!': return Symbol.EXCLAMATION;
		case '?': return Symbol.QUESTION;
		case '{': return Symbol.LBRACE;
		case '}': return Symbol.RBRACE;
		case '~': return Symbol.TILDE;
		case '^': return Symbol.CARET;
		case '#': return Symbol.HASH;
		case '@': return Symbol.AT;
		case '$': return Symbol.DOLLAR;
		case '=': return Symbol.EQUALS;
		case '+': return Symbol.PLUS;
		default: return Symbol.ERROR;
		}
	}

	private Symbol endSymbol() {
		final Symbol last = symbols.isEmpty() ? null : symbols.get(symbols.size() - 1);
		// The end stands behind the last symbol: a last "abc" at column 5 puts the end at column
		// 8.
		return new Symbol(Symbol.END, null, text.length(), text.length(), last == null ? 1 : last.getLine(),
				last == null ? 1 : last.getColumn() + (last.getEnd() - last.getPos()));
	}

	/**
	 * @return the next symbol; at the end of the text an {@link Symbol#END} symbol, again and again
	 */
	public Symbol nextSymbol() {
		if (next < symbols.size()) {
			return symbols.get(next++);
		}
		// next goes one past the list, so a pushbSym after the end leaves it at the list size and
		// the end is read again.
		next = symbols.size() + 1;
		return endSymbol();
	}

	/**
	 * Pushes the symbol read last back, so that {@link #nextSymbol()} returns it again.
	 */
	public void pushbSym() {
		// At the start there is nothing to push back.
		if (next > 0) {
			next--;
		}
	}

	/**
	 * @return the next symbol without consuming it (look ahead)
	 */
	public Symbol getResetSym() {
		return next < symbols.size() ? symbols.get(next) : endSymbol();
	}

	/**
	 * @param symbol a symbol of this stream
	 * @return the text from the symbol on up to the end
	 */
	public String getRemainder(Symbol symbol) {
		// Clamped, so an offset at or behind the end gives an empty text.
		return text.substring(Math.min(symbol.getPos(), text.length()));
	}
}
