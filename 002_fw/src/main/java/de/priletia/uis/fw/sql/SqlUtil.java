package de.priletia.uis.fw.sql;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Conversions between <code>java.util.Date</code> and the JDBC type <code>Timestamp</code>.
 * A <code>null</code> value stays <code>null</code>.
 */
public abstract class SqlUtil {

	/**
	 * Liefert den Zeitpunkt als Timestamp; ein Timestamp wird mitsamt seinen Nanosekunden kopiert.
	 */
	public static Timestamp dateToTimestamp(Date date) {
		if (date == null) {
			return null;
		}
		Timestamp ts = new Timestamp(date.getTime());
		if (date instanceof Timestamp) {
			// new Timestamp(millis) keeps only whole milliseconds. Nanos 123456789 would become
			// 123000000, so they are copied back.
			ts.setNanos(((Timestamp) date).getNanos());
		}
		return ts;
	}

	/**
	 * Liefert den Zeitpunkt als einfaches Date (auf Millisekunden genau).
	 */
	public static Date dateFromTimestamp(Timestamp ts) {
		// Drops any precision below a millisecond.
		return ts == null ? null : new Date(ts.getTime());
	}

	/**
	 * Liefert eine Kopie des Datums, damit der Aufrufer das Original nicht veraendern kann.
	 */
	public static Date dateClone(Date date) {
		return date == null ? null : (Date) date.clone();
	}
}
