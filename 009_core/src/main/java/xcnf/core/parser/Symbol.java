package xcnf.core.parser;

/**
 * A symbol (token) read by {@link Stream}: its type code, its text and where it stands.
 *
 * <p>Type codes: {@link #ERROR} 0, {@link #NAME} 1, {@link #NUMBER} 4 (unsigned digits),
 * {@link #STRING} 5 ('quoted', value with quotes), {@link #QUOTED_NAME} 6 ("quoted"), the
 * special characters 12 to 43 (see the constants), {@link #END} 38 for the end of the input, and
 * keywords from 100 on.
 */
public final class Symbol {

	/**
	 * Also the type of unknown characters and of an unclosed quoted text.
	 */
	public static final int ERROR = 0;
	public static final int NAME = 1;
	public static final int NUMBER = 4;
	public static final int STRING = 5;
	public static final int QUOTED_NAME = 6;
	public static final int LPAREN = 12;
	public static final int RPAREN = 13;
	public static final int LBRACKET = 14;
	public static final int RBRACKET = 15;
	public static final int COMMA = 16;
	public static final int LESS = 17;
	public static final int GREATER = 18;
	public static final int DOT = 19;
	public static final int COLON = 20;
	public static final int SEMICOLON = 21;
	public static final int STAR = 22;
	public static final int SLASH = 23;
	public static final int PERCENT = 24;
	/** a minus sign, or a {@code $variable} in a stream with variables */
	public static final int MINUS = 25;
	public static final int BAR = 26;
	public static final int AMPERSAND = 27;
	public static final int EXCLAMATION = 28;
	public static final int QUESTION = 29;
	public static final int LBRACE = 30;
	public static final int RBRACE = 31;
	public static final int TILDE = 32;
	public static final int CARET = 33;
	public static final int HASH = 34;
	public static final int AT = 35;
	public static final int DOLLAR = 36;
	public static final int END = 38;
	public static final int EQUALS = 42;
	public static final int PLUS = 43;

	/**
	 * The keyword codes follow the order of KEYWORDS; KW_SELECT, the lowest, separates keywords
	 * from all other types.
	 */
	public static final int KW_SELECT = 100;
	public static final int KW_FROM = 101;
	public static final int KW_IS = 102;
	public static final int KW_NULL = 103;
	public static final int KW_LIKE = 104;
	public static final int KW_IN = 105;
	public static final int KW_NOT = 106;
	public static final int KW_WHERE = 107;
	public static final int KW_BETWEEN = 108;
	public static final int KW_OR = 109;
	public static final int KW_AND = 110;
	public static final int KW_ORDER = 111;
	public static final int KW_GROUP = 112;
	public static final int KW_BY = 113;
	public static final int KW_HAVING = 114;
	public static final int KW_UNION = 115;

	/**
	 * The order must match KW_SELECT to KW_UNION: typeOfWord returns KW_SELECT plus the index,
	 * e.g. "or" at 9 gives 109, KW_OR.
	 */
	private static final String[] KEYWORDS = { "select", "from", "is", "null", "like", "in", "not", "where",
			"between", "or", "and", "order", "group", "by", "having", "union" };

	private final int type;
	private final String value;
	private final int pos;
	private final int end;
	private final int line;
	private final int column;

	/**
	 * Package-private: symbols are created in this package only.
	 */
	Symbol(int type, String value, int pos, int end, int line, int column) {
		this.type = type;
		this.value = value;
		this.pos = pos;
		this.end = end;
		this.line = line;
		this.column = column;
	}

	/**
	 * @param word a word
	 * @return the keyword type of the word (case is ignored), or {@link #NAME}
	 */
	static int typeOfWord(String word) {
		for (int i = 0; i < KEYWORDS.length; i++) {
			if (KEYWORDS[i].equalsIgnoreCase(word)) {
				return KW_SELECT + i;
			}
		}
		return NAME;
	}

	/**
	 * @param type a type code
	 * @return true for names and keywords
	 */
	public static boolean isNameOrKeyw(int type) {
		// Relies on every keyword code being KW_SELECT or above.
		return type == NAME || type >= KW_SELECT;
	}

	/**
	 * @return the type code
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the text of the symbol, {@code null} for the end of the input
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @return the offset of the symbol in the parsed text
	 */
	public int getPos() {
		return pos;
	}

	/**
	 * @return the offset just behind the symbol in the parsed text
	 */
	int getEnd() {
		return end;
	}

	/**
	 * @return the line of the symbol
	 */
	public int getLine() {
		return line;
	}

	/**
	 * @return the column of the symbol
	 */
	public int getColumn() {
		return column;
	}

	@Override
	public String toString() {
		// E.g. "1:abc", or "38:null" for the end.
		return type + ":" + value;
	}
}
