/*
 * Date-and-time input field that accepts dd.MM.yy or dd.MM.yyyy, with or without HH:mm, and fills
 * in mDefaultTime when the time is left out. Output always uses dd.MM.yyyy HH:mm.
 */
package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.util.FWParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Ein Eingabefeld für ein Datum mit Uhrzeit.
 *
 */
public class DateTimeInputField extends AbstractDateInputField {
	private static final long serialVersionUID = -4134120412708833613L;
	protected static final String mPattern = "dd.MM.yyyy HH:mm";

	protected final SimpleDateFormat formatA = new SimpleDateFormat("dd.MM.yy");
	protected final SimpleDateFormat formatB = new SimpleDateFormat("dd.MM.yyyy");
	private final SimpleDateFormat[] mFormats = new SimpleDateFormat[] { new SimpleDateFormat("dd.MM.yy HH:mm"),
			new SimpleDateFormat("dd.MM.yyyy HH:mm"),
			formatA,
			formatB,
	};

	protected SimpleDateFormat mFormat = mFormats[1];

	protected String mDefaultTime = "12:00";

	/**
	 * Identifies the date-only formats by equality with formatA or formatB; the two time patterns
	 * differ from them and do not match.
	 */
	private boolean formatOhneUhrzeit(SimpleDateFormat f) {
		return f.equals(formatA) || f.equals(formatB);
	}

	/**
	 * Erzeuge ein neues Datumsfeld.
	 */
	public DateTimeInputField() {
		// Width 16 is the length of dd.MM.yyyy HH:mm.
		super(mPattern.length());
		setLenient(false);
	}

	public DateTimeInputField(final String defaultTime) {
		super(mPattern.length());
		mDefaultTime = defaultTime;
		setLenient(false);
	}

	/**
	 * Setze, ob Datumsangaben (nicht perfekt) normalisiert werden sollen.
	 *
	 * @param value
	 *            Wahrheitswert.
	 */
	public void setLenient(final boolean value) {
		for (final SimpleDateFormat format : mFormats) {
			format.setLenient(value);
		}
	}

	@Override
	protected java.util.Date internalParse(final String text) throws ParseException {
		if (text == null || text.length() == 0)
			return null;
		for (final SimpleDateFormat format : mFormats) {
			try {
				final Date d = FWParser.parseFull(format, text);
				// A date-only match is discarded and the text is parsed again with the default
				// time appended: with the default 12:00, an entry of day, month and year only
				// gains " 12:00" and is then matched by a time pattern.
				if (formatOhneUhrzeit(format)) {
					// ohne Uhrzeit eingegeben: Standarduhrzeit ergaenzen
					return internalParse(text + " " + mDefaultTime);
				}
				return d;
			} catch (final ParseException e) {
				// naechstes Format versuchen
			}
		}
		throw new ParseException(text, 0);
	}

	@Override
	protected String internalFormat(final java.util.Date date) {
		if (date == null)
			return "";
		return mFormat.format(date);
	}

	/**
	 * Dot, space and colon are the separators the patterns need besides digits.
	 */
	@Override
	protected String getSpecialInputCharacters() {
		return ". :";
	}
}
