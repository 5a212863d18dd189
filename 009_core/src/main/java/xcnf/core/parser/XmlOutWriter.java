package xcnf.core.parser;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes the tagged layout descriptions of the form builder (read by {@link XmlInReader}) to a
 * {@link Writer}, with line breaks indented by the current level.
 */
public final class XmlOutWriter implements Closeable {

	private static final String INDENT = "  ";

	private final Writer writer;
	/**
	 * The indentation depth; pop keeps it from going below 0.
	 */
	private int level;

	/**
	 * @param writer the output
	 */
	public XmlOutWriter(Writer writer) {
		this.writer = writer;
	}

	/**
	 * @param tag the name of the tag
	 * @throws IOException if writing fails
	 */
	public void putSTag(String tag) throws IOException {
		writer.write('<' + tag + '>');
	}

	/**
	 * @param tag the name of the tag
	 * @throws IOException if writing fails
	 */
	public void putETag(String tag) throws IOException {
		writer.write("</" + tag + '>');
	}

	/**
	 * Writes an element with a text.
	 *
	 * @param tag the name of the element
	 * @param contents the text, written with entities; {@code null} writes an empty element
	 * @throws IOException if writing fails
	 */
	public void writeXml(String tag, String contents) throws IOException {
		putSTag(tag);
		// With null contents the element is still written, empty, as "<tag></tag>".
		if (contents != null) {
			writer.write(XmlOut.escape(contents));
		}
		putETag(tag);
	}

	/**
	 * Writes a text as it is (e.g. an already tagged text); its line breaks are indented.
	 *
	 * @param contents the text, {@code null} writes nothing
	 * @throws IOException if writing fails
	 */
	public void putRawContents(String contents) throws IOException {
		if (contents != null) {
			// Only '\n' is indented, and not the first line, because nl already wrote that line's
			// indentation. Example at level 2: "a\nb" gives "a\n    b".
			writer.write(level == 0 ? contents : contents.replace("\n", "\n" + INDENT.repeat(level)));
		}
	}

	/**
	 * Writes a line break and the indentation of the current level.
	 *
	 * @throws IOException if writing fails
	 */
	public void nl() throws IOException {
		// The indentation follows the break, so push must come before nl for the next line to be
		// deeper.
		writer.write('\n' + INDENT.repeat(level));
	}

	/**
	 * Indents by one more level.
	 */
	public void push() {
		level++;
	}

	/**
	 * Indents by one level less.
	 */
	public void pop() {
		if (level > 0) {
			level--;
		}
	}

	/**
	 * Flushes and closes the output.
	 */
	@Override
	public void close() throws IOException {
		// This also closes the given writer, which flushes it first.
		writer.close();
	}
}
