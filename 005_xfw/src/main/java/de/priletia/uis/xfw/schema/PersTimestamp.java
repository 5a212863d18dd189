package de.priletia.uis.xfw.schema;

import de.priletia.uis.fw.dbconnect.QueryParameterValue;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Ein Zeitstempelobjekt für die Verwendung in JDBC-Aufrufen. Ein
 * PersTimestamp kann als Parameter wie auch als Ergebnis verwendet werden.
 * Ein als "raw" markierter Wert wird beim Binden mit einem Kalender in der
 * rohen Zeitzone (System-Zeitzone ohne Sommerzeit) übergeben, sonst in der
 * System-Zeitzone.
 * <p>
 * Beispiel:
 *
 * <pre>
 * PersTimestamp.adapt(rs.getTimestamp(...)).bind(st, ...);
 * </pre>
 */
public class PersTimestamp extends Timestamp implements QueryParameterValue {
    private static final long serialVersionUID = 8759075817637446248L;

    /**
     * Read once at class load. Later changes to the default zone are not seen here.
     */
    private static final TimeZone STD_ZONE = TimeZone.getDefault();
    /**
     * A fixed offset with no daylight saving time. Every local wall-clock time exists exactly once
     * in this zone.
     */
    private static final TimeZone RAW_ZONE = new SimpleTimeZone(STD_ZONE.getRawOffset(), STD_ZONE.getID() + " raw");

    private final boolean mRaw;

    /**
     * Erfragt einen {@link Calendar} für Zeitzonen-basierte Zeitstempel in der
     * System-Zeitzone.
     */
    public static Calendar getStandardCalendar() {
        return Calendar.getInstance();
    }

    /**
     * Erfragt einen {@link Calendar} für Zeitzonen-losen Zeitstempel in einer
     * rohen Zeitzone.
     */
    public static Calendar getRawCalendar() {
        return Calendar.getInstance(RAW_ZONE);
    }

    /**
     * Diesen PersTimestamp bauen. {@code raw} gibt an, ob der Wert beim Binden
     * in der rohen Zeitzone übertragen wird.
     */
    public PersTimestamp(long time, boolean raw) {
        super(time);
        mRaw = raw;
    }

    @Override
    public boolean equals(Timestamp ts) {
        if (ts instanceof PersTimestamp) {
            // A raw and a non-raw value with the same instant are unequal. A plain Timestamp is
            // never equal to a PersTimestamp, although the reverse comparison may be true, so
            // equals is not symmetric.
            if (((PersTimestamp) ts).mRaw != mRaw) {
                return false;
            }
            return super.equals(ts);
        }
        else {
            return false;
        }
    }

    @Override
    public boolean equals(Object ts) {
        if (ts instanceof Timestamp) {
            return equals((Timestamp) ts);
        }
        else {
            return false;
        }
    }

    @Override
    public void bind(PreparedStatement ps, int index) throws SQLException {
        if (mRaw) {
            ps.setTimestamp(index, this, getRawCalendar());
        }
        else {
            ps.setTimestamp(index, this);
        }
    }

    /**
     * Einen {@link Timestamp} zum {@link PersTimestamp} erweitern.
     */
    public static PersTimestamp adapt(Timestamp t) {
        if (t == null) {
            return null;
        }
        else if (t instanceof PersTimestamp) {
            return (PersTimestamp) t;
        }
        else {
            // A plain Timestamp always becomes non-raw. Nanos are copied because getTime holds
            // only whole milliseconds.
            PersTimestamp result = new PersTimestamp(t.getTime(), false);
            result.setNanos(t.getNanos());
            return result;
        }
    }
}
