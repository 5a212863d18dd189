package ixrevel.io;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedList;

/**
 * Scans the tokens (or cells) of a fixed width line based input data source.
 */
public final class FixedWidthDataScanner extends AbstractDataScanner {

	/**
	 * Underlying line reader.
	 */
	private CountingBufferedReader reader;

	/**
	 * Widths for tokenizing the line.
	 */
	private int[] width;

	/**
	 * Internal token cache of this scanner.
	 */
	private final LinkedList<String> cellCache = new LinkedList<String>();

	/**
	 * Creates a {@link FixedWidthDataScanner} for the specified line based
	 * {@link Reader}. All other properties of this instanced are assigned their
	 * default values.
	 * 
	 * @param reader
	 *            underlying line reader
	 */
	public FixedWidthDataScanner(Reader reader) {
		this.setReader(reader);
	}

	/**
	 * Creates the {@link CountingBufferedReader} around {@code reader} in order
	 * to allow line oriented reading and the determination of the position.
	 * 
	 * @param reader
	 *            underlying reader of this scanner.
	 */
	private final void setReader(Reader reader) {
		this.reader = new CountingBufferedReader(reader);
	}

	/**
	 * The column-width used to tokenize each recordline.
	 * 
	 * @param width
	 *            width values, which must not be negative.
	 * @throws IllegalArgumentException
	 *             if <code>null</code>, an empty array or a negative width is
	 *             specified.
	 * @see #getWidth()
	 */
	public final void setWidth(int[] width) {
		if (width == null || width.length == 0)
			throw new IllegalArgumentException();
		for (int element : width)
			if (element < 0)
				throw new IllegalArgumentException();

		this.width = width.clone();
	}

	/**
	 * Returns the width values used to tokenize each recordline of the input
	 * file.
	 * 
	 * @return array of attribute width used to tokenize each recordline of the
	 *         input file.
	 * @see #setWidth(int[])
	 */
	public final int[] getWidth() {
		return width == null ? null : width.clone();
	}

	@Override
	String scanToken() throws IOException {

		// scan for next token
		String token = null;

		if (cellCache.isEmpty()) {

			// skip comment lines
			String record;
			// Empty lines are not treated as comments; they go on to the width split and give
			// NULL_VALUE tokens.
			while ((record = reader.readLine()) != null && record.length() > 0
					&& commentIndicators.indexOf(record.charAt(0)) != -1) { /* NOP */
			}

			if (record != null) {

				// Counts only data lines; skipped comment lines are not counted.
				rowread++;

				int beginIndex = 0;
				int endIndex;
				int len = record.length();
				// setWidth has to be called first, since a null width throws NullPointerException
				// here.
				for (int element : width) {

					endIndex = beginIndex + element;

					// Example: widths {3,4} on "abcde" give "abc" and then, when not strict, the
					// short tail "de"; a field starting past the end gives "NULL_VALUE".
					if (endIndex > len) {

						if (isStrict()) {
							throw new IllegalArgumentException();
						} else {
							token = beginIndex < len ? record.substring(beginIndex) : "NULL_VALUE";
						}

					} else {
						token = record.substring(beginIndex, endIndex);
					}

					// One line is split into all of its cells at once; later calls draw from the
					// cache before any further line is read.
					cellCache.add(ensureToken(token));
					beginIndex = endIndex;
				}
				token = cellCache.removeFirst();
			}

		} else {
			token = cellCache.removeFirst();
		}

		return token;
	}

	/**
	 * Resets the internal state of this data scanner. The origin reader is set
	 * to the passed new {@code reader} such that all data of the previous
	 * reader is lost. The cell cache is cleared and the general parsing state
	 * is reset too.
	 * 
	 * @param reader
	 *            underlying line reader.
	 */
	public void reset(Reader reader) {
		cellCache.clear();
		setReader(reader);
		// The cache is cleared first so no cells from the old reader leak into the new one.
		super.reset();
	}

	public void close() throws IOException {
		try {
			reader.close();
		} finally {
			// The field is cleared even when close throws, so any use afterwards fails with
			// NullPointerException.
			reader = null;
		}
	}

	@Override
	public int position() throws UnsupportedOperationException {
		return reader.position();
	}

}
