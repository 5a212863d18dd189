package xcnf.core.parser;

import java.util.Locale;

import xcnf.core.jdbc.SqlTools;

/**
 * Reads a comparison of a text column: an optional operator and a text, either quoted
 * ({@code 'a b'}, a doubled quote stands for one) or written without blanks. A text with the
 * wildcards {@code *} or {@code %} (any characters) or {@code ?} (one character) is matched with
 * {@code like}. Without case sensitivity column and text are compared in lower case.
 */
public class StringTermParser extends SqlTermParser {

	/** The escape character of the like patterns. */
	static final char LIKE_ESCAPE = '\\';

	private final boolean lowerCase;

	/**
	 * @param lowerCase true to compare without case sensitivity
	 */
	public StringTermParser(boolean lowerCase) {
		this.lowerCase = lowerCase;
	}

	@Override
	public String parse(Stream stream) throws LexException {
		final String operator = parseOperator(stream);
		final String value = readText(stream);
		final String column = lowerCase ? "lower(" + attribute + ")" : attribute;
		// Locale.ROOT keeps lower-casing independent of the default locale (e.g. the Turkish
		// dotless i).
		final String text = lowerCase ? value.toLowerCase(Locale.ROOT) : value;
		// Wildcards apply only with no operator, '=' or '<>'; with '<' or '>' the text is compared
		// as it stands.
		if (hasWildcard(text) && (operator == null || "=".equals(operator) || "<>".equals(operator))) {
			return column + ("<>".equals(operator) ? " not like " : " like ") + SqlTools.toSQLString(toLikePattern(text))
					+ " escape '" + LIKE_ESCAPE + "'";
		}
		return column + (operator == null ? "=" : operator) + SqlTools.toSQLString(text);
	}

	/**
	 * Reads a text: a quoted string, or the symbols standing side by side without blanks.
	 *
	 * @param stream the input
	 * @return the text
	 * @throws LexException if there is no text
	 */
	static String readText(Stream stream) throws LexException {
		Symbol symbol = stream.nextSymbol();
		if (symbol.getType() == Symbol.STRING) {
			final String quoted = symbol.getValue();
			// Stream keeps both quotes in the value, as an unclosed quote gives ERROR: "'it''s'"
			// yields "it's".
			return quoted.substring(1, quoted.length() - 1).replace("''", "'");
		}
		// Keywords can't start a text, so "or" or "null" keep their meaning; touching later parts
		// may be keywords: "a-or" is one text.
		if (!isTextPart(symbol) || symbol.getType() >= Symbol.KW_SELECT) {
			throw new LexException("text expected", symbol);
		}
		final StringBuilder text = new StringBuilder(symbol.getValue());
		int end = symbol.getEnd();
		while (true) {
			symbol = stream.getResetSym();
			// Only symbols that touch the text go on with it; a blank ends it, so "a b" reads as
			// two texts.
			if (symbol.getPos() != end || !isTextPart(symbol)) {
				return text.toString();
			}
			stream.nextSymbol();
			text.append(symbol.getValue());
			end = symbol.getEnd();
		}
	}

	/**
	 * Brackets, comparison signs, '!' and '|' end a text, as they belong to the structure; a comma
	 * or a "quoted" name is taken as text.
	 */
	private static boolean isTextPart(Symbol symbol) {
		switch (symbol.getType()) {
		case Symbol.ERROR:
		case Symbol.END:
		case Symbol.STRING:
		case Symbol.LPAREN:
		case Symbol.RPAREN:
		case Symbol.LESS:
		case Symbol.GREATER:
		case Symbol.EQUALS:
		case Symbol.EXCLAMATION:
		case Symbol.BAR:
			return false;
		default:
			return true;
		}
	}

	/**
	 * @param text a text
	 * @return true if it holds a wildcard
	 */
	static boolean hasWildcard(String text) {
		return text.indexOf('*') != -1 || text.indexOf('%') != -1 || text.indexOf('?') != -1;
	}

	/**
	 * @param text a text with wildcards
	 * @return the like pattern, the like wildcards of the text escaped
	 */
	static String toLikePattern(String text) {
		// The extra room takes a few escapes.
		final StringBuilder pattern = new StringBuilder(text.length() + 4);
		for (char c : text.toCharArray()) {
			switch (c) {
			case '*':
			case '%':
				pattern.append('%');
				break;
			case '?':
				pattern.append('_');
				break;
			// '_' and the escape character stand for themselves in the input, so they are escaped:
			// "a_b*" gives "a\_b%".
			case '_':
			case LIKE_ESCAPE:
				pattern.append(LIKE_ESCAPE).append(c);
				break;
			default:
				pattern.append(c);
			}
		}
		return pattern.toString();
	}
}
