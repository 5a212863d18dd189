package ixrevel.io;

import java.io.IOException;
import java.util.Objects;

/**
 * Generic line based format. Each line is is evaluated as one row/object.
 * 
 * @see #MATCH_ENTIRE_LINE_REGEX
 * 
 */
public final class LineInputDataFormat implements InputDataFormat {

	/**
	 * Regular expression which treats an entire line as token.
	 */
	public static final String MATCH_ENTIRE_LINE_REGEX = "(?m)^(.*)$";

	/**
	 * Every call is delegated; this class only wires the line regex into a scanner.
	 */
	private final InputDataFormat format;

	/**
	 * Creates a new line based input data format for the specified context and
	 * input.
	 * 
	 * @param ctx
	 *            the context of this data format.
	 * @param input
	 *            input data as character sequence.
	 */
	public LineInputDataFormat(DataFormatContext ctx, CharSequence input) {
		Objects.requireNonNull(ctx, "Ctx must not be null.");
		Objects.requireNonNull(input, "Input must not be null.");

		RegexDataScanner scanner = new RegexDataScanner(input);
		// With (?m) each line matches as one group, so every line, empty ones included, becomes
		// one single-token row.
		scanner.setRegex(MATCH_ENTIRE_LINE_REGEX);

		format = new DataScannerInputDataFormat(ctx, scanner);
	}

	@Override
	public void close() throws IOException {
		format.close();
	}

	@Override
	public DataObject read() throws IOException {
		return format.read();
	}

	@Override
	public int size() throws IOException {
		return format.size();
	}

	@Override
	public int position() throws IOException {
		return format.position();
	}

}
