package xcnf.core.util;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.stream.IntStream;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Assorted helpers of the framework: templates, parameter strings, index arrays, texts and
 * windows.
 */
public final class Utilities {

	/**
	 * This is a relative tolerance; see isDoubleEquals.
	 */
	private static final double DOUBLE_EPSILON = 1e-9;

	private Utilities() {
		// hidden
	}

	// ----------------------------------------------------------------- windows

	/**
	 * Centers a window over a reference component (over the screen without one).
	 *
	 * @param window the window
	 * @param reference the reference, may be {@code null}
	 */
	public static void centerDialogToReference(Window window, Component reference) {
		if (window != null) {
			window.setLocationRelativeTo(reference);
		}
	}

	/**
	 * @param component a component
	 * @return the dialog it stands in, {@code null} if none
	 */
	public static JDialog getParentJDialog(Component component) {
		return (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, component);
	}

	/**
	 * @param component a component
	 * @return the internal frame it stands in, {@code null} if none
	 */
	public static JInternalFrame getParentJInternalFrame(Component component) {
		// getAncestorOfClass looks only at ancestors, so the frame itself is checked first.
		return component instanceof JInternalFrame frame ? frame
				: (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, component);
	}

	/**
	 * @param component a component
	 * @return true if it stands in a modal dialog
	 */
	public static boolean isModal(Component component) {
		// getWindowAncestor skips the component itself, so a window is taken as it is.
		final Window window = component instanceof Window w ? w : SwingUtilities.getWindowAncestor(component);
		return window instanceof Dialog dialog && dialog.isModal();
	}

	/**
	 * @param component a component, e.g. a view panel
	 * @return true if it is embedded in another view panel (below its frame or dialog)
	 */
	public static boolean isEmbedded(Component component) {
		// The loop starts at the parent, so the component itself doesn't count. It stops at the
		// root pane or window, so only panels in the same frame or dialog count.
		for (Component parent = component.getParent(); parent != null && !(parent instanceof JRootPane)
				&& !(parent instanceof Window); parent = parent.getParent()) {
			if (parent instanceof ViewPanel) {
				return true;
			}
		}
		return false;
	}

	// ----------------------------------------------------------------- templates

	/**
	 * Replaces the escape characters of a template: the n-th occurrence by the n-th replacement,
	 * the occurrences beyond the replacements by the last one.
	 *
	 * @param template the template, may be {@code null}
	 * @param escape the escape character
	 * @param replacements the replacements
	 * @return the resolved template, {@code null} for {@code null}
	 */
	public static String resolveTemplate(String template, char escape, String... replacements) {
		// Without replacements the escape characters stay as they are.
		if (template == null || replacements == null || replacements.length == 0) {
			return template;
		}
		final StringBuilder result = new StringBuilder(template.length());
		int occurrence = 0;
		for (char c : template.toCharArray()) {
			if (c == escape) {
				// Past the last replacement, the last one repeats: ?-?-? with a and b gives a-b-b.
				// A null replacement is left out.
				final String replacement = replacements[Math.min(occurrence++, replacements.length - 1)];
				result.append(replacement == null ? "" : replacement);
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * @param identifier a text starting with an identifier
	 * @return the length of that identifier (letters, digits, '_', '#', '$')
	 */
	public static int getIdLength(String identifier) {
		int length = 0;
		while (length < identifier.length()) {
			final char c = identifier.charAt(length);
			// Letters and digits include non-ASCII ones. For example, MST_NR=5 gives 6.
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '$')) {
				break;
			}
			length++;
		}
		return length;
	}

	/**
	 * Replaces the column references (escape character and column name) of a template by the
	 * formatted values of a row.
	 *
	 * @param template the template, e.g. {@code "Messstelle @MST_NR"}
	 * @param escape the escape character
	 * @param model the model of the columns
	 * @param row the row, -1 (e.g. several rows selected) gives empty values
	 * @return the text
	 */
	public static String buildString(String template, char escape, ViewModel model, int row) {
		if (template == null) {
			return null;
		}
		return replaceColumns(template, escape, model, (columnIndex, value) -> {
			// With no row, every known reference becomes empty and unknown ones stay in the text.
			if (row < 0) {
				return "";
			}
			final String text = model.getColumnDesc(columnIndex).formatValue(value);
			return text == null ? "" : text;
		}, row);
	}

	/**
	 * Replaces the column references of an SQL template by the values of a row as SQL literals.
	 *
	 * @param template the template, e.g. {@code "MST_NR=@MST_NR"}
	 * @param escape the escape character
	 * @param model the model of the columns
	 * @param row the row
	 * @return the SQL
	 */
	public static String buildWhere(String template, char escape, ViewModel model, int row) {
		return buildWhere(template, escape, model, row, false);
	}

	/**
	 * Replaces the column references of an SQL template by the values of a row as SQL literals.
	 *
	 * @param template the template
	 * @param escape the escape character
	 * @param model the model of the columns
	 * @param row the row
	 * @param nullIfNullValue true to give {@code null} if a referenced value is {@code null}
	 * @return the SQL, or {@code null} (see nullIfNullValue)
	 */
	public static String buildWhere(String template, char escape, ViewModel model, int row, boolean nullIfNullValue) {
		if (template == null) {
			return null;
		}
		// An array is used because the lambda can't assign a local variable.
		final boolean[] nullFound = { false };
		final String sql = replaceColumns(template, escape, model, (columnIndex, value) -> {
			// Null values still go through toSQLValue. Only with nullIfNullValue does a null make
			// the whole result null.
			nullFound[0] |= value == null;
			return SqlTools.toSQLValue(value);
		}, row);
		return nullIfNullValue && nullFound[0] ? null : sql;
	}

	private interface ValueText {
		String of(int columnIndex, Object value);
	}

	private static String replaceColumns(String template, char escape, ViewModel model, ValueText valueText, int row) {
		final StringBuilder result = new StringBuilder(template.length());
		int from = 0;
		for (int index = template.indexOf(escape); index != -1; index = template.indexOf(escape, from)) {
			result.append(template, from, index);
			// A lone escape at the end gives an empty identifier of length 0.
			final int length = getIdLength(template.substring(index + 1));
			final String columnName = template.substring(index + 1, index + 1 + length);
			// With no identifier or no such column, the escape and the name are kept literally.
			final int columnIndex = length == 0 ? -1 : model.findColumn(columnName);
			if (columnIndex == -1) {
				result.append(escape).append(columnName);
			} else {
				// For a negative row no value is read, and null is passed instead.
				result.append(valueText.of(columnIndex, row < 0 ? null : model.getValueAt(row, columnIndex)));
			}
			// Scanning resumes after the reference, so an inserted value is never scanned for
			// escapes.
			from = index + 1 + length;
		}
		return result.append(template.substring(from)).toString();
	}

	// ----------------------------------------------------------------- parameter strings

	/**
	 * Extracts a parameter block {@code {k value}} of the given kind from a parameter string.
	 *
	 * @param params the parameter string, may be {@code null}
	 * @param start where to start looking
	 * @param kind the kind character following the opening brace
	 * @return the value of the block and the parameter string without the block, both trimmed;
	 *         an empty array if there is no such block
	 */
	public static String[] extractParam(String params, int start, char kind) {
		if (params == null) {
			return new String[0];
		}
		// Blocks of other kinds are skipped, and the first block of this kind from start on is
		// taken.
		for (int pos = params.indexOf('{', start); pos != -1; pos = params.indexOf('{', pos + 1)) {
			if (pos + 1 < params.length() && params.charAt(pos + 1) == kind) {
				// The first closing brace ends the block, so blocks can't nest. An unclosed block
				// gives an empty result, even if a later block would match.
				final int end = params.indexOf('}', pos);
				if (end == -1) {
					return new String[0];
				}
				// For example, {t Title} rest with kind t gives Title and rest.
				final String value = params.substring(pos + 2, end).trim();
				final String rest = (params.substring(0, pos) + params.substring(end + 1)).trim();
				return new String[] { value, rest };
			}
		}
		return new String[0];
	}

	/**
	 * @param delimiters the delimiter characters
	 * @param text a text
	 * @param start where to start
	 * @return the index of the first character from start on that is no delimiter (the length
	 *         of the text if there is none)
	 */
	public static int skipDelimiters(String delimiters, String text, int start) {
		int i = start;
		// A start beyond the text is returned as it is.
		while (i < text.length() && delimiters.indexOf(text.charAt(i)) != -1) {
			i++;
		}
		return i;
	}

	/**
	 * @param delimiters the delimiter characters
	 * @param text a text
	 * @param start where to start
	 * @return the index of the first delimiter from start on (the length of the text if there is
	 *         none)
	 */
	public static int skipNonDelimiters(String delimiters, String text, int start) {
		int i = start;
		while (i < text.length() && delimiters.indexOf(text.charAt(i)) == -1) {
			i++;
		}
		return i;
	}

	/**
	 * @param text a text
	 * @param start where to start
	 * @return the index of the first white space from start on, -1 if there is none
	 */
	public static int getWhiteSpace(String text, int start) {
		for (int i = start; i < text.length(); i++) {
			if (Character.isWhitespace(text.charAt(i))) {
				return i;
			}
		}
		return -1;
	}

	// ----------------------------------------------------------------- index arrays

	/**
	 * @param index an index array
	 * @return the array without its -1 entries
	 */
	public static int[] shrinkArray(int[] index) {
		// Only -1 marks a missing index; other negative values stay.
		return Arrays.stream(index).filter(i -> i != -1).toArray();
	}

	/**
	 * @param indizes index arrays (entries may be {@code null}, indices out of range are left out)
	 * @param count the number of columns
	 * @return the indices of all arrays, ascending and each once
	 */
	public static int[] mergeIndizes(int[][] indizes, int count) {
		// A negative count gives an empty result. For example, {{3, 1}, {1, 5}} with count 4 gives
		// [1, 3].
		final boolean[] used = new boolean[Math.max(0, count)];
		if (indizes != null) {
			for (int[] index : indizes) {
				if (index != null) {
					for (int i : index) {
						if (i >= 0 && i < used.length) {
							used[i] = true;
						}
					}
				}
			}
		}
		return IntStream.range(0, used.length).filter(i -> used[i]).toArray();
	}

	/**
	 * Replaces sort values by their ranks 1..n, keeping their order (equal values by position).
	 *
	 * @param values the sort values, changed in place
	 */
	public static void rank(int[] values) {
		final Integer[] order = IntStream.range(0, values.length).boxed().toArray(Integer[]::new);
		// Arrays.sort on objects is stable, so equal values keep the order of their positions. For
		// example, [30, 10, 30] becomes [2, 1, 3].
		Arrays.sort(order, Comparator.comparingInt(i -> values[i]));
		for (int rank = 0; rank < order.length; rank++) {
			values[order[rank]] = rank + 1;
		}
	}

	/**
	 * Sorts objects by their keys (both arrays in place, equal keys keep their order).
	 *
	 * @param keys the keys
	 * @param objects the objects, one per key
	 */
	public static void sortObject(int[] keys, Object[] objects) {
		final Integer[] order = IntStream.range(0, keys.length).boxed().toArray(Integer[]::new);
		// This sort is stable as in rank, so equal keys keep their order.
		Arrays.sort(order, Comparator.comparingInt(i -> keys[i]));
		final int[] sortedKeys = new int[keys.length];
		final Object[] sortedObjects = new Object[objects.length];
		for (int i = 0; i < order.length; i++) {
			sortedKeys[i] = keys[order[i]];
			sortedObjects[i] = objects[order[i]];
		}
		System.arraycopy(sortedKeys, 0, keys, 0, keys.length);
		// objects needs at least as many entries as keys; entries beyond that count stay in place.
		System.arraycopy(sortedObjects, 0, objects, 0, order.length);
	}

	// ----------------------------------------------------------------- texts

	/**
	 * @param a a number
	 * @param b a number
	 * @return true if both are equal within the precision of a double computation
	 */
	public static boolean isDoubleEquals(double a, double b) {
		// The tolerance grows with magnitude: 1e-9 near zero and 1e-3 for values around 1e6.
		return Math.abs(a - b) <= DOUBLE_EPSILON * Math.max(1d, Math.max(Math.abs(a), Math.abs(b)));
	}

	/**
	 * @param c the character to replace
	 * @param text a text
	 * @param replacement its replacement
	 * @return the text with each occurrence replaced
	 */
	public static String replaceCharWithString(char c, String text, String replacement) {
		return text.replace(String.valueOf(c), replacement);
	}

	/**
	 * @param text a text
	 * @return the text as a CSV field: in double quotes, inner double quotes doubled
	 */
	public static String stringToCsv(String text) {
		// For example, a"b becomes "a""b".
		return '"' + text.replace("\"", "\"\"") + '"';
	}

	/**
	 * Turns a database name into a Java name, e.g. {@code GW_MST_V} into {@code GwMstV}.
	 *
	 * @param name the name
	 * @param firstUpper true to start with an upper case letter
	 * @return the Java name
	 */
	public static String stringToJava(String name, boolean firstUpper) {
		final StringBuilder result = new StringBuilder(name.length());
		boolean upper = firstUpper;
		for (char c : name.toCharArray()) {
			if (Character.isLetterOrDigit(c)) {
				// A Java name can't start with a digit, so a leading '_' is added.
				if (result.length() == 0 && Character.isDigit(c)) {
					result.append('_');
				}
				result.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
				upper = false;
			} else {
				// A separator makes the next letter upper case, but before the first letter only
				// if firstUpper is set. Other letters are lowered, so GW_MST_V with false gives
				// gwMstV.
				upper = result.length() > 0 || firstUpper;
			}
		}
		return result.toString();
	}

	/**
	 * Turns a label, which may be HTML, into text for a single line (plain) or for a button.
	 *
	 * @param label the label, may be {@code null}
	 * @param plain true for plain text (HTML removed), false to keep an HTML label and only turn
	 *            line breaks of a plain label into HTML ones
	 * @return the converted label, {@code ""} for {@code null}
	 */
	public static String convertLabel(String label, boolean plain) {
		if (label == null) {
			return "";
		}
		if (plain) {
			return Strings.trimHtmlTagsFrom(label).replace('\n', ' ');
		}
		// Only multi-line labels that aren't HTML yet are wrapped. The <html> prefix is matched
		// ignoring case.
		if (label.indexOf('\n') != -1 && !label.regionMatches(true, 0, "<html>", 0, 6)) {
			// & must be escaped before <, or the & of each &lt; would be escaped again.
			return "<html>" + label.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>";
		}
		return label;
	}

	/**
	 * @param date a date
	 * @param dateOnly true to leave the time out
	 * @return the date as {@code dd.MM.yyyy[ HH:mm:ss]}
	 */
	public static String formatDate(Date date, boolean dateOnly) {
		// A new format is made per call because SimpleDateFormat isn't thread-safe. The JVM's
		// default time zone applies.
		return new SimpleDateFormat(dateOnly ? "dd.MM.yyyy" : "dd.MM.yyyy HH:mm:ss", Locale.GERMANY).format(date);
	}

	/**
	 * Makes a URI of a text that may also be a plain file path or a URI with unescaped characters.
	 *
	 * @param text the text, may be {@code null}
	 * @return the URI, {@code null} if none can be made
	 */
	public static URI mangleURI(String text) {
		if (text == null || text.isBlank()) {
			return null;
		}
		final String trimmed = text.trim();
		try {
			final URI uri = new URI(trimmed);
			// A one-letter scheme is taken as a drive letter, as in C:/docs, so the text is then
			// treated as a file path.
			if (uri.getScheme() != null && uri.getScheme().length() > 1) {
				return uri;
			}
		} catch (URISyntaxException exc) {
			final int colon = trimmed.indexOf(':');
			if (colon > 1) {
				try {
					return new URI(trimmed.substring(0, colon), trimmed.substring(colon + 1), null);
				} catch (URISyntaxException ignored) {
					// a file path then
				}
			}
		}
		try {
			// A relative path is resolved against the working directory.
			return new File(trimmed).toURI();
		} catch (IllegalArgumentException exc) {
			return null;
		}
	}
}
