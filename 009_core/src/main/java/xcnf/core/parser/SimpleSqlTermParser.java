package xcnf.core.parser;

/**
 * The outermost parser of a chain: reads the logical structure of a search input —
 * alternatives ({@code or}, {@code |}), conjunctions ({@code and}), negations ({@code not},
 * {@code !}), parentheses and {@code null} — and hands each single term on to its inner parser.
 */
public class SimpleSqlTermParser extends SqlTermParser {

	/**
	 * Parses a whole input.
	 *
	 * @param input the search input
	 * @param parser the outermost parser of the chain
	 * @return the SQL condition
	 * @throws LexException if the input doesn't fit or isn't read completely
	 */
	public static String getSql(String input, SqlTermParser parser) throws LexException {
		final Stream stream = new Stream("");
		stream.parse(input);
		final String sql = parser.parse(stream);
		// The parser stops at the first symbol it can't use, so anything left, such as a surplus
		// ')', means the input didn't fit.
		final Symbol rest = stream.nextSymbol();
		if (rest.getType() != Symbol.END) {
			throw new LexException("unexpected symbol", rest);
		}
		return sql;
	}

	@Override
	public String parse(Stream stream) throws LexException {
		final StringBuilder sql = new StringBuilder(parseConjunction(stream));
		Symbol symbol = stream.nextSymbol();
		while (symbol.getType() == Symbol.KW_OR || symbol.getType() == Symbol.BAR) {
			sql.append(" or ").append(parseConjunction(stream));
			symbol = stream.nextSymbol();
		}
		// Gives back the symbol that ended the loop, so the caller, e.g. the ')' check, reads it.
		stream.pushbSym();
		return sql.toString();
	}

	private String parseConjunction(Stream stream) throws LexException {
		final StringBuilder sql = new StringBuilder(parseNegation(stream));
		Symbol symbol = stream.nextSymbol();
		while (symbol.getType() == Symbol.KW_AND) {
			sql.append(" and ").append(parseNegation(stream));
			symbol = stream.nextSymbol();
		}
		stream.pushbSym();
		return sql.toString();
	}

	private String parseNegation(Stream stream) throws LexException {
		final Symbol symbol = stream.nextSymbol();
		if (symbol.getType() == Symbol.KW_NOT
				|| (symbol.getType() == Symbol.EXCLAMATION && stream.getResetSym().getType() != Symbol.EQUALS)) {
			// The negation binds tighter than and/or: "not a and b" gives "not (a) and b".
			return "not (" + parseNegation(stream) + ")";
		}
		if (symbol.getType() == Symbol.LPAREN) {
			final String sql = parse(stream);
			final Symbol closing = stream.nextSymbol();
			if (closing.getType() != Symbol.RPAREN) {
				throw new LexException("')' expected", closing);
			}
			return "(" + sql + ")";
		}
		if (symbol.getType() == Symbol.KW_NULL) {
			// null is handled here, before the inner parser, so it works for every column type.
			return attribute + " is null";
		}
		stream.pushbSym();
		return parseInner(stream);
	}
}
