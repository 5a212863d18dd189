/*
 * Date input field that accepts day.month.year with a two- or four-digit year and always formats
 * with a four-digit year.
 */
package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.util.FWParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Ein Eingabefeld für ein Datum.
 *
 */
public class DateInputField extends AbstractDateInputField
{
	private static final long serialVersionUID = 4459400738148358458L;

	private static final String mPattern = "dd.MM.yyyy";
	private final SimpleDateFormat[] mFormats = new SimpleDateFormat[] { new SimpleDateFormat("dd.MM.yy"),
			new SimpleDateFormat("dd.MM.yyyy"), };

	private final SimpleDateFormat mFormat = mFormats[1];

	/**
	 * Erzeuge ein neues Datumsfeld.
	 */
	public DateInputField()
	{
		// Requests a width of 10, the length of dd.MM.yyyy; parsing stays strict until
		// setLenient(true) is called.
		super(mPattern.length());
		setLenient(false);
	}

	/**
	 * Setze, ob Datumsangaben (nicht perfekt) normalisiert werden sollen.
	 *
	 * @param value
	 *          Wahrheitswert.
	 */
	public void setLenient(final boolean value)
	{
		for (final SimpleDateFormat format : mFormats) {
			format.setLenient(value);
		}
	}

	@Override
	protected java.util.Date internalParse(final String text) throws ParseException
	{
		// Empty or null text means no date and yields null rather than an error.
		if (text == null || text.length() == 0) return null;
		// Formats are tried in array order, and the first one FWParser.parseFull accepts wins;
		// only when all fail is a ParseException thrown, with the input text as its message and
		// offset 0.
		for (final SimpleDateFormat format : mFormats) {
			try {
				return FWParser.parseFull(format, text);
			} catch (final ParseException e) {
				// naechstes Format versuchen
			}
		}
		throw new ParseException(text, 0);
	}

	@Override
	protected String internalFormat(final java.util.Date date)
	{
		if (date == null)
			return "";
		return mFormat.format(date);
	}
}
