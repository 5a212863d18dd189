package ixrevel.ui.importwizard;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

import ixrevel.io.CSVChopper;
import ixrevel.io.CSVChopper4Excel;
import ixrevel.io.CSVDataScanner;
import ixrevel.io.DataScanner;
import ixrevel.io.FixedWidthDataScanner;
import ixrevel.io.RegexDataScanner;

import java.io.Reader;
import java.io.StringReader;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringEscapeUtils;
import org.codehaus.groovy.util.CharSequenceReader;

final class DataScanners
{
	/**
	 * Prevent instantiation.
	 */
	private DataScanners()
	{
		super();
		// Nothing here.
	}

	/**
	 * Selects the scanner by the "format" property: "S" delimited, "F" fixed width, "R" regex. A
	 * missing value defaults to "N", which is not handled and so throws.
	 */
	static DataScanner newDataScanner(CharSequence input, Properties properties)
	{
		String format = properties.getProperty("format", "N");
		DataScanner scanner;

		// Try to create a data scanner instance based on the format property.
		switch (format)
		{
			case "S":
				scanner = newCSVDataScanner(input, properties);
				break;
			case "F":
				scanner = newFixedWidthDataScanner(input, properties);
				break;
			case "R":
				scanner = newRegexDataScanner(input, properties);
				break;
			default:
				throw new IllegalArgumentException("Unsupported format ecountered: " + format);
		}
		return scanner;
	}

	/**
	 * Creates a new data scanner instance based upon the given parameter set.<br>
	 * The {@code input} parameter is wrapped into a reader. The method uses the following parameters:
	 * <ul>
	 * <li>{@code comments}</li>
	 * <li>{@code csv.excel}</li>
	 * <li>{@code csv.delims}</li>
	 * <li>{@code csv.quotes}</li>
	 * </ul>
	 * 
	 * @param input
	 *          The input to scan.
	 * @param properties
	 *          The configuration parameters.
	 * @return A new data scanner instance based upon {@code input}.
	 */
	static CSVDataScanner newCSVDataScanner(CharSequence input, Properties properties)
	{
		// Convert to Reader to wrap scanner instances around.
		Reader reader = new StringReader(input.toString());
		// Retrieve parameter which affects CSV scanning
		String excel = properties.getProperty("csv.excel", Profile.Parameter.CSV_EXCEL_DEFAULT.toString());
		// Convert string property to Java boolean.
		boolean wantExcel = Boolean.parseBoolean(excel);
		// Now let's try to construct the requested scanner
		CSVDataScanner dataScanner = wantExcel ? new CSVChopper4Excel(reader) : new CSVChopper(reader);
		// Retrieve parameter which denotes comment introducers
		String cind = properties.getProperty("comments", "");
		// Configure comment indicators
		dataScanner.setCommentIndicators(cind);
		// Retrieve parameter which specifies the delimiters used in the input
		String delims = properties.getProperty("csv.delims", "\t");
		// The stored delimiters may hold Java or HTML escapes; they are turned into real
		// characters before the scanner sees them.
		delims = unescapeDelimiters(delims);
		// Configure delimiters
		dataScanner.setDelimiters(delims);
		// Retrieve parameter which specifies the quotes used in the input
		String quotes = properties.getProperty("csv.quotes", "\""); //NOI18N
		// Configure quotes
		dataScanner.setQuotes(quotes);

		return dataScanner;
	}

	/**
	 * Interpret string escape character in the input string.
	 * 
	 * @param input
	 *          string to interpret.
	 * @return null if input is null, interpreted string otherwise.
	 */
	static String unescapeDelimiters(String input)
	{
		// Java escapes are resolved first, then HTML entities, so both "\t" and "&#9;" become a
		// tab.
		return input == null ? null : StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeJava(input));
	}

	static FixedWidthDataScanner newFixedWidthDataScanner(CharSequence input, Properties props)
	{
		CharSequenceReader reader = new CharSequenceReader(input);
		FixedWidthDataScanner dataScanner = new FixedWidthDataScanner(reader);
		String commentIndicators = props.getProperty("comments", "");
		dataScanner.setCommentIndicators(commentIndicators);
		String widths = props.getProperty("widths", Profile.Parameter.WIDTHS_DEFAULT.toString());
		// Widths may be separated by any of the default list delimiters, and empty pieces are
		// dropped, so "10, 5;;20" gives [10, 5, 20].
		List<String> splittedWidths =
				ImmutableList.copyOf(Splitter.on(CharMatcher.anyOf(Constants.DEFAULT_LIST_DELIMS)).omitEmptyStrings().split(widths));
		int[] width = new int[splittedWidths.size()];
		for (int i = 0; i < width.length; i++)
		{
			try
			{
				// Negative widths are clamped to 0; non-numeric entries abort with the whole
				// parameter string in the message.
				width[i] = Math.max(0, Integer.parseInt(splittedWidths.get(i)));
			}
			catch (NumberFormatException nfe)
			{
				throw new IllegalArgumentException("Can not parse parameter widths: " + widths, nfe);
			}
		}
		dataScanner.setWidth(width);
		return dataScanner;
	}

	static RegexDataScanner newRegexDataScanner(CharSequence input, Properties properties)
	{
		RegexDataScanner dataScanner = new RegexDataScanner(input);
		// Default pattern yields each whole line as one match in multiline mode.
		String regex = properties.getProperty("regex", "(?m)^(.*)$");
		dataScanner.setRegex(regex);
		return dataScanner;
	}

}
