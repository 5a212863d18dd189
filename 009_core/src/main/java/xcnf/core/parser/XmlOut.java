package xcnf.core.parser;

/**
 * Writes the simple tagged texts read by {@link XmlIn}.
 */
public final class XmlOut {

	/**
	 * Everything written so far stays here; getResult can be called at any time and returns all of
	 * it.
	 */
	private final StringBuilder result = new StringBuilder();

	/**
	 * @param name the name of the tag
	 */
	public void putStartTag(String name) {
		// Tag names are written as they are, so they must hold no '<' or '>'.
		result.append('<').append(name).append('>');
	}

	/**
	 * @param name the name of the tag
	 */
	public void putEndTag(String name) {
		result.append("</").append(name).append('>');
	}

	/**
	 * @param contents a text, written with '&amp;', '&lt;' and '&gt;' as entities; {@code null}
	 *            writes nothing
	 */
	public void putContents(String contents) {
		if (contents != null) {
			result.append(escape(contents));
		}
	}

	/**
	 * @return what was written
	 */
	public String getResult() {
		return result.toString();
	}

	/**
	 * @param contents a text
	 * @return the text with '&amp;', '&lt;' and '&gt;' as entities
	 */
	static String escape(String contents) {
		// '&' is replaced first; otherwise the '&' of a new "&lt;" would turn into "&amp;lt;".
		// Example: "a<b&c" gives "a&lt;b&amp;c".
		return contents.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
