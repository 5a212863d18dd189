package xcnf.core.view.column;

import java.io.Serializable;
import java.util.Date;

/**
 * Search criterion of a date column given as range: the texts of its lower (von) and upper (bis)
 * bound, each a date or a date term, null for an open bound.
 */
public final class DateValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private String von;

	private String bis;

	public String getVon() {
		return von;
	}

	public void setVon(final String von) {
		this.von = von;
	}

	public String getBis() {
		return bis;
	}

	public void setBis(final String bis) {
		this.bis = bis;
	}

	/**
	 * @return the lower bound as date, null if it is open or no plain date
	 */
	public Date getDateVon() {
		// The parse result is cast straight to Date, so it has to return a Date or null for the
		// lower bound's text.
		return (Date) ColumnDescDate.parseDateValue(von);
	}

	@Override
	public String toString() {
		// An open bound shows as empty text: von "x" with bis null gives "x - ", and both null
		// give " - ".
		return (von == null ? "" : von) + " - " + (bis == null ? "" : bis);
	}
}
