package xcnf.core.parser;

import java.io.IOException;

/**
 * Thrown when a text can't be tokenized or doesn't follow the expected grammar; a failure to read
 * the text, so readers of formats pass it on as an {@link IOException}.
 */
public class LexException extends IOException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the description of the problem
	 */
	public LexException(String message) {
		super(message);
	}

	/**
	 * @param message the description of the problem
	 * @param symbol the symbol at which the problem was found
	 */
	public LexException(String message, Symbol symbol) {
		super(message + " at line " + symbol.getLine() + ", column " + symbol.getColumn() + ": '"
				+ (symbol.getValue() == null ? "end of input" : symbol.getValue()) + "'");
	}
}
