package xcnf.core.util;

import java.util.regex.Pattern;

/**
 * Helpers for texts.
 */
public final class Strings {

	private static final Pattern HTML_LINE_BREAK = Pattern.compile("(?i)<br\\s*/?>");
	private static final Pattern HTML_TAG = Pattern.compile("<[^>]*>");

	private Strings() {
		// hidden
	}

	/**
	 * @param text a text
	 * @param count how often
	 * @return the text repeated
	 */
	public static String repeat(String text, int count) {
		// A negative count gives an empty text instead of an exception.
		return text.repeat(Math.max(0, count));
	}

	/**
	 * @param text a text
	 * @return true if the text is {@code null} or empty
	 */
	public static boolean isNullOrEmpty(String text) {
		return text == null || text.isEmpty();
	}

	/**
	 * @param text a text
	 * @return the text, {@code ""} for {@code null}
	 */
	public static String nullToEmpty(String text) {
		return text == null ? "" : text;
	}

	/**
	 * @param text a text
	 * @return true if the text is not empty and consists of white space only
	 */
	public static boolean isWhitespaceOnly(String text) {
		// isBlank alone is true for an empty text.
		return text != null && !text.isEmpty() && text.isBlank();
	}

	/**
	 * @param text a text, may be {@code null}
	 * @param prefix the prefix
	 * @return true if the text starts with the prefix, case ignored
	 */
	public static boolean startsWithIgnoreCase(String text, String prefix) {
		// A prefix longer than the text gives false.
		return text != null && text.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/**
	 * @param text a text, may be {@code null}
	 * @param suffix the suffix
	 * @return true if the text ends with the suffix, case ignored
	 */
	public static boolean endsWithIgnoreCase(String text, String suffix) {
		// The length check keeps the start offset non-negative.
		return text != null && text.length() >= suffix.length()
				&& text.regionMatches(true, text.length() - suffix.length(), suffix, 0, suffix.length());
	}

	/**
	 * Turns a label that may be HTML into plain text: line breaks become blanks, the other tags
	 * are removed.
	 *
	 * @param text a text, may be {@code null}
	 * @return the plain text, {@code null} for {@code null}
	 */
	public static String trimHtmlTagsFrom(String text) {
		if (text == null) {
			return null;
		}
		// Breaks are replaced first. If they were removed with the other tags, a<br>b would become
		// ab instead of a b.
		final String withoutBreaks = HTML_LINE_BREAK.matcher(text).replaceAll(" ");
		return HTML_TAG.matcher(withoutBreaks).replaceAll("").trim();
	}

	/**
	 * @param text a text, may be {@code null}
	 * @return the text without the enclosing double quotes, if it has them
	 */
	public static String trimDoubleQuotesFrom(String text) {
		// The text needs at least two characters, so a lone quote isn't taken as both the opening
		// and the closing one.
		if (text != null && text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
			return text.substring(1, text.length() - 1);
		}
		return text;
	}
}
