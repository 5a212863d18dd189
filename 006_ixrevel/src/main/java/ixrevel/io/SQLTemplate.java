package ixrevel.io;

/**
 * The template describes the SQL syntax in which the dataobject values are
 * injected.
 * 
 * @see Utilities#parseTemplate(String)
 * 
 */
final class SQLTemplate {

	/** SQL base statement. */
	private final String stmt;

	/** Tokenized SQL base statement. */
	private final String[] tokens;

	public SQLTemplate(String stmt) {

		this.stmt = stmt;
		this.tokens = Utilities.parseTemplate(stmt);

	}

	/**
	 * Returns the {@code SQL} statement as {@link String} where any declared
	 * attribute placeholders are replaced by the value of the specified
	 * {@link DataObject}.
	 * 
	 * @param dob
	 *            the data object this {@code SQL} template is to be applied to.
	 * @return the {@code SQL} statement.
	 */
	public String getSQL(DataObject dob) {
		StringBuilder sql = new StringBuilder();
		boolean expectAttribute = false;
		// The tokens alternate between literal text and attribute name, starting with text.
		for (String element : tokens) {
			if (expectAttribute) {
				String attributeName = element;
				Object attributeValue = dob.getObject(attributeName);
				// Values are put in as text; single quotes within a value are doubled.
				sql.append(attributeValue == null ? "null" : String.valueOf(attributeValue).replace("'", "''"));
			} else {
				sql.append(element);
			}
			expectAttribute = !expectAttribute;
		}
		return sql.toString();
	}

	/**
	 * Returns this {@code SQL} statement that may be used for the construction
	 * of prepared statements. Note, in contrast to {@link #getSQL}
	 * each attribute placeholder is replaced by the deliminator '?' instead of
	 * injecting the attribute values.
	 * 
	 * @return Template as Statement with placeholders.
	 */
	public String getSQLPreparedStmt() {
		StringBuilder sql = new StringBuilder();
		boolean expectAttribute = false;
		for (String token : tokens) {
			if (expectAttribute) {
				// Drops a quote right before a placeholder, so '$x' turns into ? without the
				// quotes.
				if (!(sql.length() <= 0) && sql.charAt(sql.length() - 1) == '\'') {
					sql.setLength(sql.length() - 1);
				}
				sql.append('?');
			} else {
				int len = sql.length();
				// The condition means the token starts with a quote and the buffer is not empty:
				// the last character, the placeholder, is cut, the token is added, and '?' is
				// written over the token's leading quote.
				if (!(!(token.length() > 0) || !(token.charAt(0) == '\'')) && len > 0) {
					sql.setLength(len - 1);
					sql.append(token);
					sql.setCharAt(len - 1, '?');
				} else {
					sql.append(token);
				}
			}
			expectAttribute = !expectAttribute;
		}
		return sql.toString();
	}

	/**
	 * Returns the attribute values being beeing parametrized the {@code SQL}
	 * statement.
	 * 
	 * @param dob
	 *            the data object used as context for retrieving the attribute
	 *            values.
	 * @return values of the {@code SQL} attribute placeholders.
	 */
	public Object[] getSQLParameters(DataObject dob) {

		// The odd-position tokens are the placeholders, so there are tokens.length / 2 of them;
		// with 5 tokens there are 2 parameters.
		Object[] params = new Object[tokens.length / 2];
		for (int i = 1, j = 0; i < tokens.length; i += 2, j++) {
			String attributeName = tokens[i];
			params[j] = dob.getObject(attributeName);
		}

		return params;
	}

	@Override
	public String toString() {
		return stmt;
	}
}
