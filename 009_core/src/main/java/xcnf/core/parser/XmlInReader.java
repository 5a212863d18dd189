package xcnf.core.parser;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the tagged layout descriptions of the form builder from a {@link Reader}, with the rules
 * of {@link XmlIn}; failures are {@link IOException}s.
 */
public final class XmlInReader {

	private final XmlIn in;

	/**
	 * Reads the whole input.
	 *
	 * @param reader the input
	 * @throws IOException if the input can't be read
	 */
	public XmlInReader(Reader reader) throws IOException {
		// The whole input is read here, up front. The reader is not closed; that is left to the
		// caller.
		final StringBuilder text = new StringBuilder();
		final char[] buffer = new char[4096];
		for (int read = reader.read(buffer); read != -1; read = reader.read(buffer)) {
			// Only the first read characters are new; the rest of the buffer still holds an
			// earlier read.
			text.append(buffer, 0, read);
		}
		in = new XmlIn(text.toString());
	}

	/**
	 * @param tag the name of the tag
	 * @return the failure telling that the tag was expected
	 */
	public static IOException newXmlInReaderExceptionTagExpected(String tag) {
		return new IOException("<" + tag + "> expected");
	}

	/**
	 * Moves behind the next start tag, wherever it is.
	 *
	 * @return the name of the tag, {@code null} at the end of the input
	 */
	public String getTag() {
		return in.nextStartTag();
	}

	/**
	 * @return the text up to the next tag, empty at the end of the input
	 */
	public String getContents() {
		final String contents = in.readContents();
		// A null from XmlIn becomes empty, so callers never see null.
		return contents == null ? "" : contents;
	}

	/**
	 * @return the name of the start tag that is next, which is read; {@code null} (nothing read)
	 *         if something else is next
	 */
	public String getStartTag() {
		return in.checkStartTag();
	}

	/**
	 * @param tag the name of the tag
	 * @return true if the start tag of that name was next and was read
	 */
	public boolean checkStartTag(String tag) {
		return in.checkStartTag(tag);
	}

	/**
	 * @param tag the name of the tag
	 * @return true if the start tag of that name was next and was read
	 */
	public boolean tryStartTag(String tag) {
		return in.checkStartTag(tag);
	}

	/**
	 * @param tag the name of the tag
	 * @return true if the end tag of that name was next and was read
	 */
	public boolean checkEndTag(String tag) {
		return in.checkEndTag(tag);
	}

	/**
	 * Reads the text of the element whose start tag was read last, and its end tag.
	 *
	 * @return the text with its entities resolved
	 * @throws IOException if the element isn't closed
	 */
	public String readXml() throws IOException {
		// The text is taken before the end tag is looked for. A missing end tag fails even when
		// text was read.
		final String contents = getContents();
		if (in.nextEndTag() == null) {
			throw new IOException("end tag expected at " + in.getPosition());
		}
		return contents;
	}
}
