package xcnf.core.parser;

import java.util.Locale;

import xcnf.core.view.query.CompositeCondition;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.NotCondition;

/**
 * Turns the search input for a text column into a {@link Condition} whose texts are bind
 * parameters. The input follows the rules of {@link SimpleSqlTermParser} and
 * {@link StringTermParser}: texts, optionally compared with an operator, combined with
 * {@code or}, {@code and}, {@code not} and parentheses, and {@code null}.
 */
public final class StringTermParser2 {

	private final String column;
	private final boolean ignoreCase;

	private StringTermParser2(String column, boolean ignoreCase) {
		this.column = column;
		this.ignoreCase = ignoreCase;
	}

	/**
	 * @param column the SQL expression of the column
	 * @param input the search input
	 * @param ignoreCase true to compare without case sensitivity
	 * @return the condition
	 * @throws LexException if the input doesn't fit
	 */
	public static Condition parseCondition(String column, String input, boolean ignoreCase) throws LexException {
		final Stream stream = new Stream("");
		stream.parse(input);
		// Same grammar as SimpleSqlTermParser, but the texts become bind parameters instead of SQL
		// literals.
		final Condition condition = new StringTermParser2(column, ignoreCase).parseDisjunction(stream);
		final Symbol rest = stream.nextSymbol();
		// Anything left after a complete condition, such as a surplus ')', means the input didn't
		// fit.
		if (rest.getType() != Symbol.END) {
			throw new LexException("unexpected symbol", rest);
		}
		return condition;
	}

	private Condition parseDisjunction(Stream stream) throws LexException {
		Condition condition = parseConjunction(stream);
		Symbol symbol = stream.nextSymbol();
		while (symbol.getType() == Symbol.KW_OR || symbol.getType() == Symbol.BAR) {
			// Left to right: "a|b|c" gives OR(OR(a, b), c).
			condition = CompositeCondition.of(Condition.Operator.OR, condition, parseConjunction(stream));
			symbol = stream.nextSymbol();
		}
		// Gives back the symbol that ended the loop, so the ')' check of an enclosing group reads
		// it.
		stream.pushbSym();
		return condition;
	}

	private Condition parseConjunction(Stream stream) throws LexException {
		Condition condition = parseNegation(stream);
		Symbol symbol = stream.nextSymbol();
		while (symbol.getType() == Symbol.KW_AND) {
			condition = CompositeCondition.of(Condition.Operator.AND, condition, parseNegation(stream));
			symbol = stream.nextSymbol();
		}
		stream.pushbSym();
		return condition;
	}

	private Condition parseNegation(Stream stream) throws LexException {
		final Symbol symbol = stream.nextSymbol();
		if (symbol.getType() == Symbol.KW_NOT
				|| (symbol.getType() == Symbol.EXCLAMATION && stream.getResetSym().getType() != Symbol.EQUALS)) {
			return new NotCondition(parseNegation(stream));
		}
		if (symbol.getType() == Symbol.LPAREN) {
			final Condition condition = parseDisjunction(stream);
			final Symbol closing = stream.nextSymbol();
			if (closing.getType() != Symbol.RPAREN) {
				throw new LexException("')' expected", closing);
			}
			// Parentheses only group; the inner condition is returned as it is.
			return condition;
		}
		if (symbol.getType() == Symbol.KW_NULL) {
			// IS NULL needs no parameter.
			return Condition.of(column + " IS NULL");
		}
		stream.pushbSym();
		return parseComparison(stream);
	}

	private Condition parseComparison(Stream stream) throws LexException {
		// Shares the operator and text reading of StringTermParser, so both accept the same
		// inputs.
		final String operator = SqlTermParser.parseOperator(stream);
		final String value = StringTermParser.readText(stream);
		final String columnSql = ignoreCase ? "lower(" + column + ")" : column;
		final String text = ignoreCase ? value.toLowerCase(Locale.ROOT) : value;
		if (StringTermParser.hasWildcard(text) && (operator == null || "=".equals(operator) || "<>".equals(operator))) {
			// The pattern is the bind parameter; only the fixed escape character stands in the SQL
			// text.
			return Condition.of(columnSql + ("<>".equals(operator) ? " NOT LIKE ?" : " LIKE ?") + " ESCAPE '"
					+ StringTermParser.LIKE_ESCAPE + "'", StringTermParser.toLikePattern(text));
		}
		// The text, lower-cased when case is ignored, is the only parameter.
		return Condition.of(columnSql + (operator == null ? "=" : operator) + "?", text);
	}
}
