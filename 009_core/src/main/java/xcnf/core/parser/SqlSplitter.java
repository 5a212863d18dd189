package xcnf.core.parser;

import java.util.Optional;
import java.util.Set;

/**
 * Splits a select statement into its parts: the leading {@code with} clause, the select list,
 * the from clause and the where condition. Only keywords at the top level count: subqueries in
 * parentheses and quoted texts are skipped. The where condition ends at a following
 * {@code group by}, {@code having}, {@code order by}, set operation or row limit.
 */
public final class SqlSplitter {

	/**
	 * Compared by lower-case text, since most of these words have no keyword type in Symbol.
	 */
	private static final Set<String> WHERE_ENDS = Set.of("group", "having", "order", "union", "intersect", "minus",
			"except", "fetch", "offset", "limit", "for");

	private String sql = "";
	private String with;
	private String select = "";
	private String from = "";
	private String where = "";

	/**
	 * Splits the given statement.
	 *
	 * @param statement the select statement
	 */
	public void parseSql(String statement) {
		// All parts are reset, so one instance can split several statements in turn.
		sql = statement == null ? "" : statement;
		with = null;
		select = "";
		from = "";
		where = "";

		final Stream stream = new Stream("");
		stream.parse(sql);
		int depth = 0;
		int selectPos = -1;
		int fromPos = -1;
		int wherePos = -1;
		int endPos = sql.length();
		boolean first = true;
		for (Symbol symbol = stream.nextSymbol(); symbol.getType() != Symbol.END; symbol = stream.nextSymbol()) {
			if (symbol.getType() == Symbol.LPAREN) {
				depth++;
			} else if (symbol.getType() == Symbol.RPAREN) {
				depth--;
			} else if (depth == 0 && Symbol.isNameOrKeyw(symbol.getType())) {
				final String word = symbol.getValue().toLowerCase();
				if (first && "with".equals(word)) {
					// The value -2 marks a leading with clause; the first top-level select then
					// ends it.
					selectPos = -2;
				} else if (symbol.getType() == Symbol.KW_SELECT && selectPos < 0) {
					if (selectPos == -2) {
						with = sql.substring(0, symbol.getPos()).trim();
					}
					selectPos = symbol.getPos();
				} else if (symbol.getType() == Symbol.KW_FROM && selectPos >= 0 && fromPos < 0) {
					fromPos = symbol.getPos();
				} else if (symbol.getType() == Symbol.KW_WHERE && fromPos >= 0 && wherePos < 0) {
					wherePos = symbol.getPos();
				} else if (fromPos >= 0 && WHERE_ENDS.contains(word)) {
					endPos = symbol.getPos();
					break;
				}
			}
			first = false;
		}
		// Without a top-level select every part stays empty and with stays absent.
		if (selectPos < 0) {
			return;
		}
		final int selectEnd = fromPos >= 0 ? fromPos : endPos;
		// The keywords' lengths are skipped from their offsets: "select a from t where x=1" gives
		// "a", "t" and "x=1".
		select = sql.substring(selectPos + "select".length(), selectEnd).trim();
		if (fromPos >= 0) {
			from = sql.substring(fromPos + "from".length(), wherePos >= 0 ? wherePos : endPos).trim();
		}
		if (wherePos >= 0) {
			where = sql.substring(wherePos + "where".length(), endPos).trim();
		}
	}

	private static String part(String keyword, String text, boolean withKeyword) {
		return withKeyword && !text.isEmpty() ? keyword + ' ' + text : text;
	}

	/**
	 * @return the {@code with} clause in front of the select, if there is one
	 */
	public Optional<String> getWith() {
		return Optional.ofNullable(with);
	}

	/**
	 * @param withKeyword true to put the keyword in front
	 * @return the select list
	 */
	public String getSelect(boolean withKeyword) {
		return part("select", select, withKeyword);
	}

	/**
	 * @param withKeyword true to put the keyword in front
	 * @return the from clause, empty if there is none
	 */
	public String getFrom(boolean withKeyword) {
		return part("from", from, withKeyword);
	}

	/**
	 * @param withKeyword true to put the keyword in front
	 * @return the where condition, empty if there is none
	 */
	public String getWhere(boolean withKeyword) {
		return part("where", where, withKeyword);
	}
}
