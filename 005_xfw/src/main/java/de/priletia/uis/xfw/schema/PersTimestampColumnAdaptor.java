/*
 * Reads a timestamp column as PersTimestamp by parsing the column's text instead of relying on the
 * driver's conversion. fromResult splits the string into year, month, day, hour, minute, second
 * and nanoseconds and sets them into a calendar in the system zone. If the fields do not read back
 * unchanged, it tries a calendar in the raw zone without daylight saving and marks the value raw
 * when that matches. Unparseable text falls back to the driver's getTimestamp, and both
 * per-instance calendars are only used under a lock on the instance.
 */
package de.priletia.uis.xfw.schema;

import de.priletia.uis.fw.dbconnect.ColumnAdaptor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ein Spaltenadapter für {@link PersTimestamp}.
 */
public class PersTimestampColumnAdaptor extends ColumnAdaptor {
    private static final Logger logger = LoggerFactory.getLogger(PersTimestampColumnAdaptor.class);

    /*
     * Calendar-Objekte für die Konversion, je Instanz; der Zugriff ist
     * synchronisiert.
     * 
     * - mCalendarStd: System-Zeitzone
     * 
     * - mCalendarRaw: rohe Zeitzone (ohne Sommerzeit)
     */
    private final Calendar mCalendarStd;
    private final Calendar mCalendarRaw;

    public PersTimestampColumnAdaptor() {
        mCalendarStd = PersTimestamp.getStandardCalendar();
        mCalendarRaw = PersTimestamp.getRawCalendar();
    }

    /**
     * Reads at the inherited column index; an SQLException is rethrown as the exception that
     * rsgetFailedWith builds from it.
     */
    @Override
    public Object /* PersTimestamp */ valueFrom(ResultSet results) {
        try {
            return fromResult(results, index);
        }
        catch (final SQLException ex) {
            throw rsgetFailedWith(ex);
        }
    }

    private PersTimestamp fromResult(ResultSet rs, int index) throws SQLException {
        final String s = rs.getString(index);
        // A SQL NULL column gives null.
        if (s == null) {
            return null;
        }

        PersTimestamp result;
        try {

            // Den Zeitstempel-String komplett parsen
            final int[] parsedTime = parseJDBCTime(s);

            // Datum in Calendar übernehmen und prüfen
            synchronized (this) {
                // The millisecond value always comes from the system-zone calendar; only the raw
                // flag depends on the second check.
                boolean isRaw = !setAndCheck(parsedTime, mCalendarStd);
                final long time = mCalendarStd.getTimeInMillis();

                // In der System-Zeitzone nicht darstellbar: in der rohen Zeitzone prüfen
                if (isRaw) {
                    if (setAndCheck(parsedTime, mCalendarRaw)) {
                        logger.debug("JDBC-Time-String is raw: {}", s);
                    }
                    else {
                        // Fields that match in neither zone, such as an impossible date, give a
                        // value that is not marked raw.
                        isRaw = false;
                        logger.debug("JDBC-Time-String is unexpected: {}", s);
                    }
                }
                result = new PersTimestamp(time, isRaw);
            }

            // The calendar was cleared before setting, so time holds whole seconds and setNanos
            // supplies the fraction.
            result.setNanos(parsedTime[6]);

        }
        catch (final NumberFormatException ex) {
            logger.debug("JDBC-Time-String is not parseable: {}", s);
            // Unparseable text is read through the driver instead, which gives a non-raw value or
            // null.
            result = PersTimestamp.adapt(rs.getTimestamp(index));
        }

        return result;
    }

    /**
     * Versucht einen JDBC-Zeitwert zu parsen. Das Format entspricht
     * "YYYY-MM-DD HH:mm:ss.fffffffff", die Zeitzone ist nicht bekannt. Wenn der
     * Wert nicht geparst werden kann, wird eine {@link NumberFormatException}
     * geworfen.
     */
    private static int[] parseJDBCTime(String s) throws NumberFormatException {
        final int[] result = new int[7];

        s = s.trim();

        // Jahr
        final int y = s.indexOf('-');
        // A missing dash, or one at position 0, fails, so at least one character must come before
        // the first dash.
        if (y <= 0) {
            throw new NumberFormatException();
        }
        result[0] = Integer.parseInt(s.substring(0, y));

        // Monat
        final int m = s.indexOf('-', y + 1);
        if (m < 0) {
            throw new NumberFormatException();
        }
        result[1] = Integer.parseInt(s.substring(y + 1, m));

        // Tag
        final int d = s.indexOf(' ', m + 1);
        if (d < 0) {
            throw new NumberFormatException();
        }
        result[2] = Integer.parseInt(s.substring(m + 1, d));

        // Stunden
        final int hh = s.indexOf(':', d + 1);
        if (hh < 0) {
            throw new NumberFormatException();
        }
        result[3] = Integer.parseInt(s.substring(d + 1, hh));

        // Minuten
        final int mm = s.indexOf(':', hh + 1);
        if (mm < 0) {
            throw new NumberFormatException();
        }
        result[4] = Integer.parseInt(s.substring(hh + 1, mm));

        // Sekunden
        int ss = s.indexOf('.', mm + 1);
        // Without a fraction the seconds run to the end of the text, and result[6] stays 0.
        if (ss < 0) {
            ss = s.length();
        }
        result[5] = Integer.parseInt(s.substring(mm + 1, ss));

        // Nanosekunden (ss steht auf "."); maximal 9 Stellen, rechts mit Nullen aufgefüllt
        if (ss < s.length()) {
            // The fraction is padded on the right to nine digits, so 5 becomes 500000000 ns and
            // 123 becomes 123000000; more than nine digits are rejected.
            final String zeros = "000000000";
            String f = s.substring(ss + 1);
            final int missingDigits = zeros.length() - f.length();
            if (missingDigits < 0) {
                throw new NumberFormatException();
            }
            else if (missingDigits > 0) {
                f += zeros.substring(0, missingDigits);
            }
            result[6] = Integer.parseInt(f);
        }

        return result;
    }

    /**
     * Sets the parsed fields into the calendar and reports whether they read back unchanged. The
     * calendar normalizes values that do not exist, so a mismatch shows such values: day 31 of a
     * 30-day month rolls into the next month, and a local time skipped by a daylight-saving change
     * is shifted by the zone.
     */
    private static boolean setAndCheck(int[] time, Calendar c) {
        // Den Wert in den Calendar übertragen
        final int y = time[0];
        // Calendar months count from 0, so month 1 becomes 0.
        final int m = time[1] - 1;
        final int d = time[2];
        final int hh = time[3];
        final int mm = time[4];
        final int ss = time[5];

        // clear resets every field, milliseconds included, so nothing from the previous conversion
        // carries over.
        c.clear();
        c.set(y, m, d, hh, mm, ss);

        // Vollständige Wertegleichung überprüfen
        if (y != c.get(Calendar.YEAR) || m != c.get(Calendar.MONTH) || d != c.get(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        else if (hh != c.get(Calendar.HOUR_OF_DAY) || mm != c.get(Calendar.MINUTE) || ss != c.get(Calendar.SECOND)) {
            return false;
        }
        else {
            return true;
        }
    }
}
