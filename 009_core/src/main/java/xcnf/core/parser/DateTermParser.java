package xcnf.core.parser;

/**
 * Reads a comparison of a date column, e.g. {@code 1.2.2020}, {@code >=1.2.2020 12:00}. For a
 * column with time a date without time stands for the whole day: {@code =} matches any time of
 * that day, {@code <=} and {@code >} take the day's end.
 */
public class DateTermParser extends ComparisonTermParser {

	private final boolean dateOnly;

	/**
	 * @param dateOnly true if the column holds dates without time
	 */
	public DateTermParser(boolean dateOnly) {
		this.dateOnly = dateOnly;
	}

	@Override
	protected boolean isListAllowed() {
		return false;
	}

	@Override
	protected String compare(String operator, String value) {
		// The plain comparison is kept for date-only columns, for values read by another parser
		// and for values with a time.
		if (dateOnly || !(inner instanceof DateParser dateParser) || dateParser.lastHadTime()) {
			return super.compare(operator, value);
		}
		// Example: "=1.2.2020" gives attr>=1.2.2020 and attr<2.2.2020; ">=" and "<" keep midnight
		// of the day.
		final String nextDay = DateParser.toSql(dateParser.getLastValue().plusDays(1));
		switch (operator) {
		case "=":
			return "(" + attribute + ">=" + value + " and " + attribute + "<" + nextDay + ")";
		case "<>":
			return "(" + attribute + "<" + value + " or " + attribute + ">=" + nextDay + ")";
		case "<=":
			return attribute + "<" + nextDay;
		case ">":
			return attribute + ">=" + nextDay;
		default:
			return super.compare(operator, value);
		}
	}
}
