/*
 * Supplies shared date and date-time formats with day.month.year patterns, the extended ones
 * prefixed by the weekday name. Each of the four is a single static instance handed to every
 * caller, so its format and parse are synchronized on the instance. A setter such as setLenient or
 * setTimeZone called by one caller changes the format for all others.
 */
package de.priletia.uis.fw.gui;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stellt benötigte gleichartige Objekte, wie DateFormat, für die
 * Benutzeroberfläche zur Verfügung.
 * 
 */
public class FormatProvider {
    private static DateFormat _dateFormat = new SyncSimpleDateFormat("dd.MM.yyyy");
    /**
     * EEEE prints the full weekday name in the JVM's default locale.
     */
    private static DateFormat _dateFormatExt = new SyncSimpleDateFormat("EEEE, dd.MM.yyyy");
    /**
     * HH gives a 24-hour clock.
     */
    private static DateFormat _dateTimeFormat = new SyncSimpleDateFormat("dd.MM.yyyy HH:mm");
    private static DateFormat _dateTimeFormatExt  = new SyncSimpleDateFormat("EEEE, dd.MM.yyyy HH:mm");

    public static DateFormat getDateFormat() { return _dateFormat; }
    public static DateFormat getExtendedDateFormat() { return _dateFormatExt; }
    public static DateFormat getDateTimeFormat() { return _dateTimeFormat; }
    public static DateFormat getExtendedDateTimeFormat() { return _dateTimeFormatExt; }

    
    /**
     * Geringe Änderung von SimpleDateFormat, um die format()- und parse()-
     * Methoden zu synchronisieren. Dies macht man sowieso, da SimpleDateFormat
     * nicht threadsicher ist.
     */
    private static class SyncSimpleDateFormat
        extends
            SimpleDateFormat
    {
        private static final long serialVersionUID = -1399569395242931991L;

        public SyncSimpleDateFormat( final String pattern ) {
            super(pattern);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public StringBuffer format( final Date date, final StringBuffer toAppendTo, final FieldPosition fieldPosition ) {
            return super.format(date, toAppendTo, fieldPosition);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        synchronized public Date parse( final String text, final ParsePosition pos ) {
            return super.parse(text, pos);
        }
    }
    
}
