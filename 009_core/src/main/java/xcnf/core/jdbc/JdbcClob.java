/*
 * Keeps a Clob's characters in a StringBuilder and maps the 1-based JDBC positions onto its
 * 0-based indexes through toIndex. Every access goes through data(), which fails once free() has
 * dropped the builder. Writes overwrite in place and grow the text when they run past its end; the
 * writer from setCharacterStream continues where its last write stopped.
 */
package xcnf.core.jdbc;

import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * A {@link Clob} held in memory, e.g. as the result of a database function.
 */
public final class JdbcClob implements Clob {

	private StringBuilder data;

	/**
	 * @param data the characters of the clob
	 */
	public JdbcClob(String data) {
		// Null gives an empty clob.
		this.data = new StringBuilder(data == null ? "" : data);
	}

	private StringBuilder data() throws SQLException {
		if (data == null) {
			throw new SQLException("clob has been freed");
		}
		return data;
	}

	private static int toIndex(long pos, StringBuilder data) throws SQLException {
		// One past the end is allowed so writes can append: with length 3, position 4 gives index
		// 3 and position 5 fails.
		if (pos < 1 || pos > data.length() + 1L) {
			throw new SQLException("invalid position " + pos);
		}
		return (int) (pos - 1);
	}

	@Override
	public long length() throws SQLException {
		return data().length();
	}

	@Override
	public String getSubString(long pos, int length) throws SQLException {
		final StringBuilder chars = data();
		final int start = toIndex(pos, chars);
		if (length < 0) {
			throw new SQLException("invalid length " + length);
		}
		// A length past the end is cut short: 'abc' from position 2 with length 10 gives 'bc'.
		return chars.substring(start, Math.min(chars.length(), start + length));
	}

	@Override
	public Reader getCharacterStream() throws SQLException {
		return new StringReader(data().toString());
	}

	@Override
	public Reader getCharacterStream(long pos, long length) throws SQLException {
		return new StringReader(getSubString(pos, (int) Math.min(Integer.MAX_VALUE, length)));
	}

	@Override
	public InputStream getAsciiStream() throws SQLException {
		// Characters outside US-ASCII are encoded as '?'.
		return new ByteArrayInputStream(data().toString().getBytes(StandardCharsets.US_ASCII));
	}

	@Override
	public long position(String searchstr, long start) throws SQLException {
		final StringBuilder chars = data();
		final int index = chars.indexOf(searchstr, toIndex(start, chars));
		// Turns the 0-based index back into a 1-based position, with -1 when the text is not
		// found.
		return index < 0 ? -1 : index + 1L;
	}

	@Override
	public long position(Clob searchstr, long start) throws SQLException {
		return position(searchstr.getSubString(1, (int) searchstr.length()), start);
	}

	@Override
	public int setString(long pos, String str) throws SQLException {
		return setString(pos, str, 0, str.length());
	}

	@Override
	public int setString(long pos, String str, int offset, int len) throws SQLException {
		final StringBuilder chars = data();
		final int start = toIndex(pos, chars);
		final String part = str.substring(offset, offset + len);
		// Overwrites from start and appends the rest: 'abc' with 'XYZ' at position 3 becomes
		// 'abXYZ'.
		chars.replace(start, Math.min(chars.length(), start + part.length()), part);
		return part.length();
	}

	@Override
	public OutputStream setAsciiStream(long pos) throws SQLException {
		final Writer writer = setCharacterStream(pos);
		return new OutputStream() {
			@Override
			public void write(int b) throws java.io.IOException {
				// Only the low seven bits of each byte are kept.
				writer.write((char) (b & 0x7F));
			}
		};
	}

	@Override
	public Writer setCharacterStream(long pos) throws SQLException {
		final StringBuilder chars = data();
		// Held in an array so the writer can advance it between writes.
		final int[] next = { toIndex(pos, chars) };
		return new Writer() {
			@Override
			public void write(char[] cbuf, int off, int len) {
				final String part = new String(cbuf, off, len);
				chars.replace(next[0], Math.min(chars.length(), next[0] + len), part);
				next[0] += len;
			}

			@Override
			public void flush() {
				// written directly
			}

			@Override
			public void close() {
				// nothing to release
			}
		};
	}

	@Override
	public void truncate(long len) throws SQLException {
		final StringBuilder chars = data();
		if (len < 0 || len > chars.length()) {
			throw new SQLException("invalid length " + len);
		}
		// Can only shrink; a longer length fails above.
		chars.setLength((int) len);
	}

	@Override
	public void free() {
		data = null;
	}

	@Override
	public String toString() {
		// Gives an empty string after free instead of failing.
		return data == null ? "" : data.toString();
	}
}
