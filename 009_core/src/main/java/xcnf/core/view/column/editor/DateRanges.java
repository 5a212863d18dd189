package xcnf.core.view.column.editor;

import xcnf.core.view.column.DateValue;

/**
 * The bounds of date range criteria, which are held as {@link DateValue} or, for a single term,
 * as text.
 */
public final class DateRanges {

	private DateRanges() {
	}

	/**
	 * @return the text of the lower bound; a plain criterion text counts as lower bound
	 */
	public static String vonOf(final Object value) {
		if (value instanceof DateValue dateValue) {
			return dateValue.getVon() == null ? "" : dateValue.getVon();
		}
		// Anything other than a DateValue counts as the lower bound, as whole text.
		return value == null ? "" : value.toString();
	}

	/**
	 * @return the text of the upper bound
	 */
	public static String bisOf(final Object value) {
		if (value instanceof DateValue dateValue) {
			return dateValue.getBis() == null ? "" : dateValue.getBis();
		}
		// A plain text criterion has no upper bound.
		return "";
	}

	/**
	 * @return the range of the bounds, null if both are empty
	 */
	static DateValue withBounds(final String von, final String bis) {
		// Blank bounds become null and the others are trimmed, e.g. lower "x" and upper "  " give
		// a range with only a lower bound.
		final String lower = von == null || von.isBlank() ? null : von.trim();
		final String upper = bis == null || bis.isBlank() ? null : bis.trim();
		if (lower == null && upper == null) {
			return null;
		}
		final DateValue dateValue = new DateValue();
		dateValue.setVon(lower);
		dateValue.setBis(upper);
		return dateValue;
	}
}
