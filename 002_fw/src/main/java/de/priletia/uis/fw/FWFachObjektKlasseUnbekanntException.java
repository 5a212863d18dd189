package de.priletia.uis.fw;

/**
 * Klasse zu einer Objektart existiert nicht.
 */
public class FWFachObjektKlasseUnbekanntException extends FWException
{
	/** Serial-ID für Serialisierung. */
	private static final long serialVersionUID = 6445680650870593754L;

	private FWObjektArt mArt;

	/**
	 * Konstruktor für Ausnahme.
	 * @param art Objektart ohne Fachobjekt-Klasse.
	 */
	public FWFachObjektKlasseUnbekanntException(FWObjektArt art)
	{
		// The message embeds art's toString; art may be null, which then appears as "null".
		super("Keine Fachobjekt-Klasse verf\u00fcgbar f\u00fcr Objektart " + art);
		mArt = art;
	}

	public FWObjektArt getObjektart()
	{
		return mArt;
	}
}
