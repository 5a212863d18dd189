package xcnf.core.parser;

/**
 * One link of a chain of parsers that turns a user's search input for a column into an SQL
 * condition. The outer links handle the logical structure and the comparisons, the inner ones
 * the values; each hands on to its inner parser, and the column expression set on the outermost
 * one is handed on with it.
 */
public abstract class SqlTermParser {

	/** the SQL expression of the column the condition is about */
	protected String attribute;

	/** the parser this one hands on to */
	protected SqlTermParser inner;

	/**
	 * @param attribute the SQL expression of the column
	 */
	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	/**
	 * @param inner the parser this one hands on to
	 */
	public void setInner(SqlTermParser inner) {
		this.inner = inner;
	}

	/**
	 * Reads this parser's part of the input from the stream.
	 *
	 * @param stream the input
	 * @return the SQL of what was read
	 * @throws LexException if the input doesn't fit
	 */
	public abstract String parse(Stream stream) throws LexException;

	/**
	 * Hands on to the inner parser, passing the column expression on.
	 *
	 * @param stream the input
	 * @return the SQL the inner parser read
	 * @throws LexException if there is no inner parser or the input doesn't fit
	 */
	protected final String parseInner(Stream stream) throws LexException {
		if (inner == null) {
			throw new LexException("no parser for " + getClass().getSimpleName() + " to hand on to");
		}
		// The attribute is set on the outermost parser only, so it is passed down on every call.
		inner.setAttribute(attribute);
		return inner.parse(stream);
	}

	/**
	 * Reads an optional comparison operator: {@code = < <= > >= <> !=}.
	 *
	 * @param stream the input
	 * @return the operator, {@code null} if the input doesn't start with one
	 * @throws LexException if a '!' isn't followed by '='
	 */
	protected static String parseOperator(Stream stream) throws LexException {
		final Symbol symbol = stream.nextSymbol();
		switch (symbol.getType()) {
		case Symbol.EQUALS:
			return "=";
		case Symbol.LESS:
			// Looks ahead without consuming, so "<5" leaves the 5 for the value parser; blanks are
			// skipped, so "< =" also reads as "<=".
			final Symbol afterLess = stream.getResetSym();
			if (afterLess.getType() == Symbol.EQUALS) {
				stream.nextSymbol();
				return "<=";
			}
			if (afterLess.getType() == Symbol.GREATER) {
				stream.nextSymbol();
				return "<>";
			}
			return "<";
		case Symbol.GREATER:
			if (stream.getResetSym().getType() == Symbol.EQUALS) {
				stream.nextSymbol();
				return ">=";
			}
			return ">";
		case Symbol.EXCLAMATION:
			// A lone '!' is an error here; the negation checks of the outer parsers leave a '!'
			// here only when '=' follows.
			final Symbol afterExclamation = stream.nextSymbol();
			if (afterExclamation.getType() != Symbol.EQUALS) {
				throw new LexException("'=' expected", afterExclamation);
			}
			return "<>";
		default:
			// The symbol is given back, so the value parser reads it.
			stream.pushbSym();
			return null;
		}
	}
}
