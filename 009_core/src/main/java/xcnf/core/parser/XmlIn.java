package xcnf.core.parser;

/**
 * Reads the simple tagged texts of the configuration columns, e.g.
 * {@code <n>NAME</n><l>Label &amp; more</l>}: start tags, end tags and the texts between them.
 * It is lenient: tags need not be closed, and text that doesn't form a tag is taken as text. A
 * tag name starts with a letter or '_'. The texts are written by {@link XmlOut}.
 */
public final class XmlIn {

	private final String text;
	private int pos;

	/**
	 * @param text the text to read, {@code null} reads as empty
	 */
	public XmlIn(String text) {
		// The text is never null, so the methods below need no null checks.
		this.text = text == null ? "" : text;
	}

	/**
	 * @return the current offset in the text
	 */
	public int getPosition() {
		return pos;
	}

	/**
	 * @return true if anything but white space is left
	 */
	public boolean hasMore() {
		// Only looks; the position doesn't move.
		for (int i = pos; i < text.length(); i++) {
			if (!Character.isWhitespace(text.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param at an offset of a '<'
	 * @param end true to look for an end tag
	 * @return the offset behind the tag if a tag of that kind starts there, else -1
	 */
	private int tagEnd(int at, boolean end) {
		// Name characters only, no attributes or blanks: "<n>" at 0 gives 3, "<n a='1'>" and "</n
		// >" give -1.
		int i = at + 1;
		if (end) {
			if (i >= text.length() || text.charAt(i) != '/') {
				return -1;
			}
			i++;
		}
		if (i >= text.length() || !(Character.isLetter(text.charAt(i)) || text.charAt(i) == '_')) {
			return -1;
		}
		while (i < text.length() && isNameChar(text.charAt(i))) {
			i++;
		}
		return i < text.length() && text.charAt(i) == '>' ? i + 1 : -1;
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':';
	}

	private String tagName(int at, int end, boolean endTag) {
		// Cuts '<' or "</" and '>': "</ab>" gives "ab".
		return text.substring(at + (endTag ? 2 : 1), end - 1);
	}

	private String nextTag(boolean endTag) {
		// A '<' that starts no tag of the wanted kind is passed over.
		for (int i = text.indexOf('<', pos); i != -1; i = text.indexOf('<', i + 1)) {
			final int end = tagEnd(i, endTag);
			if (end != -1) {
				pos = end;
				return tagName(i, end, endTag);
			}
		}
		// Nothing found: the text is read up, so later reads give null.
		pos = text.length();
		return null;
	}

	/**
	 * Moves behind the next start tag.
	 *
	 * @return the name of the tag, {@code null} if there is none (the text is then read up)
	 */
	public String nextStartTag() {
		return nextTag(false);
	}

	/**
	 * Moves behind the next end tag.
	 *
	 * @return the name of the tag, {@code null} if there is none (the text is then read up)
	 */
	public String nextEndTag() {
		return nextTag(true);
	}

	private boolean checkTag(String name, boolean endTag) {
		int i = pos;
		// White space is skipped only when the tag matches; otherwise the position stays.
		while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
			i++;
		}
		if (i >= text.length() || text.charAt(i) != '<') {
			return false;
		}
		final int end = tagEnd(i, endTag);
		if (end == -1 || !tagName(i, end, endTag).equals(name)) {
			return false;
		}
		pos = end;
		return true;
	}

	/**
	 * Moves behind the start tag of the given name if it is next (after white space).
	 *
	 * @param name the name of the tag
	 * @return true if the tag was next
	 */
	public boolean checkStartTag(String name) {
		return checkTag(name, false);
	}

	/**
	 * Moves behind the end tag of the given name if it is next (after white space).
	 *
	 * @param name the name of the tag
	 * @return true if the tag was next
	 */
	public boolean checkEndTag(String name) {
		return checkTag(name, true);
	}

	/**
	 * @return the name of the start tag that is next (after white space), which is read;
	 *         {@code null} (nothing read) if something else is next
	 */
	String checkStartTag() {
		// Unlike nextStartTag, nothing is passed over: the start tag must come next, behind white
		// space only.
		int i = pos;
		while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
			i++;
		}
		if (i >= text.length() || text.charAt(i) != '<') {
			return null;
		}
		final int end = tagEnd(i, false);
		if (end == -1) {
			return null;
		}
		pos = end;
		return tagName(i, end, false);
	}

	/**
	 * Reads the text up to the next tag.
	 *
	 * @return the text with its entities resolved, {@code null} at the end of the text
	 */
	public String readContents() {
		// null only at the end; right before a tag the result is "".
		if (pos >= text.length()) {
			return null;
		}
		int end = pos;
		while (end < text.length()) {
			end = text.indexOf('<', end);
			if (end == -1) {
				end = text.length();
				break;
			}
			// A '<' that starts no tag stays in the text, e.g. "a < b".
			if (tagEnd(end, false) != -1 || tagEnd(end, true) != -1) {
				break;
			}
			end++;
		}
		// Entities are resolved after cutting, so a resolved "&lt;" can't be taken for a tag.
		final String contents = unescape(text.substring(pos, end));
		pos = end;
		return contents;
	}

	/**
	 * Reads everything up to the end tag of the given name (nested elements of the same name
	 * included) and moves behind that end tag.
	 *
	 * @param name the name of the element whose start tag was read last
	 * @return the content as it stands, tags included
	 */
	public String readXmlContents(String name) {
		final int start = pos;
		// The start tag already read counts as 1; each nested start tag of the same name adds one.
		int depth = 1;
		for (int i = text.indexOf('<', pos); i != -1; i = text.indexOf('<', i + 1)) {
			int end = tagEnd(i, true);
			if (end != -1 && tagName(i, end, true).equals(name)) {
				if (--depth == 0) {
					pos = end;
					return text.substring(start, i);
				}
				continue;
			}
			end = tagEnd(i, false);
			if (end != -1 && tagName(i, end, false).equals(name)) {
				depth++;
			}
		}
		// Without a matching end tag the rest of the text is the content.
		pos = text.length();
		return text.substring(start);
	}

	/**
	 * @param contents a text with entities
	 * @return the text with the entities resolved
	 */
	static String unescape(String contents) {
		// Without '&' the text is given back as it is.
		if (contents.indexOf('&') == -1) {
			return contents;
		}
		final StringBuilder result = new StringBuilder(contents.length());
		int i = 0;
		while (i < contents.length()) {
			final char c = contents.charAt(i);
			// An '&' with no ';' behind it is kept as it is.
			final int semicolon = c == '&' ? contents.indexOf(';', i) : -1;
			if (semicolon == -1) {
				result.append(c);
				i++;
				continue;
			}
			final String entity = contents.substring(i + 1, semicolon);
			final String resolved = resolve(entity);
			// Unknown entities are kept: the '&' is copied and reading goes on behind it, so
			// "&foo;" stays.
			if (resolved == null) {
				result.append(c);
				i++;
			} else {
				result.append(resolved);
				i = semicolon + 1;
			}
		}
		return result.toString();
	}

	private static String resolve(String entity) {
		switch (entity) {
		case "amp":
			return "&";
		case "lt":
			return "<";
		case "gt":
			return ">";
		case "quot":
			return "\"";
		case "apos":
			return "'";
		default:
			// "&#65;" and "&#x41;" both give "A"; IllegalArgumentException covers bad digits and
			// invalid code points, which leave the entity as it is.
			try {
				if (entity.startsWith("#x")) {
					return new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
				}
				if (entity.startsWith("#")) {
					return new String(Character.toChars(Integer.parseInt(entity.substring(1))));
				}
			} catch (IllegalArgumentException exc) {
				return null;
			}
			return null;
		}
	}
}
