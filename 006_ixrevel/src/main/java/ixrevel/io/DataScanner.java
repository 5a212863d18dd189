package ixrevel.io;

import java.io.IOException;

/**
 * Interface for tokenizer instances tokenizing text information in a streaming
 * like fashion. Sometimes referred to as lexical analyzer.
 * 
 */
public interface DataScanner {

	/**
	 * See {@link DataObject#setStrict(boolean)}.
	 * 
	 * @param strict true if obtaining non existing data attributes fails with an
	 *               {@link IndexOutOfBoundsException}
	 * @see #isStrict()
	 * @see #nextValue()
	 * @see DataObject#setStrict(boolean)
	 */
	void setStrict(boolean strict);

	/**
	 * See {@link DataObject#isStrict()}.
	 * 
	 * @return true if obtaining non existing data attributes fails with an
	 *         {@link IndexOutOfBoundsException}
	 * @see #setStrict(boolean)
	 * @see #nextValue()
	 * @see DataObject#isStrict()
	 */
	boolean isStrict();

	/**
	 * Changes the characters to be used as comment indicators to tokenize the text.
	 * If parameter is null, comments are not supported.
	 * 
	 * @param commentIndicators the character to be used as comment indicators and
	 *                          handled as escape characters
	 */
	void setCommentIndicators(String commentIndicators);

	/**
	 * Returns the current line number.
	 * 
	 * @return the current line number
	 */
	int getRow();

	/**
	 * Jumps to the next row and marks it as current. Keep in mind that after
	 * scanner creation no token is scanned till one of the {@code get..} methods is
	 * invoked the first time.
	 * 
	 * @return true if a value was scanned at that row, false if the number of
	 *         objects per row is 0 or the file ended
	 * @throws IOException when an I/O occurs
	 */
	boolean next() throws IOException;

	/**
	 * Checks whether there is another value in the current row of the scanner
	 * source. This method share knowledge with the {@link #next()} method. Keep in
	 * mind that {@link #next()} always scans one token ahead to avoid this method
	 * to fail when called in an infinite loop construct like the following:
	 * {@code while (s.hasMoreValues()) {}} till {@link #next()} has scanned for the
	 * first time.
	 * <p>
	 * Use only in combination with {@link #nextValue()}.
	 * 
	 * @return true if there is a next value in the current row
	 * @throws IOException if an I/O occurs
	 */
	boolean hasMoreValues() throws IOException;

	/**
	 * Returns the next value from the current row of the scanner source. This
	 * method share knowledge with the {@link #next()} method.
	 * <p>
	 * Use only in combination with {@link #hasMoreValues()}.
	 * 
	 * @return a value in the current row that is provided as {@link String}
	 *         instance.
	 * @throws IOException if an I/O occurs
	 */
	String nextValue() throws IOException;

	/**
	 * Returns the current data position in buffered chars (16bit characters). The 
	 * returned value is the actual number of chars up to the offset of the current 
	 * buffer position, not the total number of chars across all buffers since the 
	 * reset method was called.
	 * 
	 * @return the current position in buffered chars
	 * @throws IOException if an I/O occurs
	 */
	int position() throws IOException;
}
