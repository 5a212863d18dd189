/*
 * Input field for day and month only, with width 6 taken from the pattern dd.MM., parsed strictly
 * with one SimpleDateFormat.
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
public class DayMonthInputField extends AbstractDateInputField
{
	private static final long serialVersionUID = 1794926151047864828L;

	private static final String mPattern = "dd.MM.";

	/**
	 * The format is static, so every instance shares it; its strict setting is made once, in the
	 * static block.
	 */
	private static SimpleDateFormat mFormat = new SimpleDateFormat("dd.MM.");
	static
	{
		mFormat.setLenient(false);
	}
	/**
	 * Erzeuge ein neues Datumsfeld.
	 */
	public DayMonthInputField()
	{
		super(mPattern.length());
	}

	@Override
	protected java.util.Date internalParse(final String text) throws ParseException
	{
		// Empty or null text yields null, not an error.
		if (text == null || text.length() == 0) return null;
		return FWParser.parseFull(mFormat, text);
	}

	@Override
	protected String internalFormat(final java.util.Date date)
	{
		if (date == null)
			return "";
		return mFormat.format(date);
	}
}
