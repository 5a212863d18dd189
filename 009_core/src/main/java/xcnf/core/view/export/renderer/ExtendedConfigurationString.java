/*
 * Splits a string of the form "name1 name2 {body}" into a list of column names and the body
 * between the outer braces; any other input keeps the whole string and no names.
 */
package xcnf.core.view.export.renderer;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ExtendedConfigurationString {

	/**
	 * The name part allows letters, digits, _, @, = and spaces and must be followed by a space and
	 * a brace; the greedy body runs to the final closing brace.
	 */
	private static final Pattern CONFIGURATION_STRING_PATTERN = Pattern.compile("([0-9A-Za-z_@= ]+) \\{(.*)\\}");
	private static final Pattern COLUMN_NAMES_SPLIT_PATTERN = Pattern.compile("[ ]+");
	private final List<String> columnNames;
	private final String configurationString;

	private ExtendedConfigurationString(List<String> columnNames, String configurationString) {
		this.columnNames = List.copyOf(columnNames);
		this.configurationString = configurationString;
	}

	static ExtendedConfigurationString parse(String configurationString) {
		String trimmedString = configurationString.trim();
		Matcher matcher = CONFIGURATION_STRING_PATTERN.matcher(trimmedString);
		if (!matcher.matches()) {
			// Returns the untrimmed input unchanged.
			return new ExtendedConfigurationString(List.of(), configurationString);
		}
		String columnNames = matcher.group(1);
		String configString = matcher.group(2);
		// "Col_A  Col_B {x {y}}" yields the names [Col_A, Col_B] and the body "x {y}".
		return new ExtendedConfigurationString(COLUMN_NAMES_SPLIT_PATTERN.splitAsStream(columnNames).toList(), configString);
	}

	String getConfigurationString() {
		return configurationString;
	}

	List<String> getColumnNames() {
		return columnNames;
	}
}
