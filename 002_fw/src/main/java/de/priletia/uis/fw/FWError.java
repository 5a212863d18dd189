package de.priletia.uis.fw;

/**
 * Fehler, die durch einen Programmfehler im Uis und nicht durch eine
 * unzulaessige Benutzeraktion begruendet sind.
 */
public class FWError extends Error {
	private static final long serialVersionUID = -5025769565018972300L;

	public FWError() {
		super();
	}

	public FWError(String einText) {
		super(einText);
	}

	public FWError(Throwable eineMeldung) {
		this(/* einText: */"", eineMeldung);
	}

	public FWError(String einText, Throwable eineMeldung) {

		// With a cause, the message always has "aufgrund" and the cause text appended, even when
		// the given text is empty.
		super(einText + "\n\t"
				+ /* NLS */ "aufgrund" + " "
				+ eineMeldung, eineMeldung);
	}

	/**
	 * Die Methode getMessage liefert bereits brauchbare Nachrichten, deshalb
	 * wird die redundante Methode getUserMessage Deprectated.
	 */
	@Deprecated
	public String getUserMessage() {
		return getMessage();
	}

	private String mDetails;

	public void setDetails(String details) {
		mDetails = details;
	}

	public String getDetails() {
		// Details set explicitly take priority; otherwise the cause's text is used, or null if
		// there is no cause.
		if (mDetails != null) {
			return mDetails;
		}
		Throwable cause = getCause();
		return cause == null ? null : cause.toString();
	}
}
