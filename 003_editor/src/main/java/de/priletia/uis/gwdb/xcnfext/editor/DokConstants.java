package de.priletia.uis.gwdb.xcnfext.editor;

/**
 * Diese Schnittstelle bietet Konstanten, die das Modul DOKUMENTE verwendet.
 */
public interface DokConstants
{

	//  -- Spaltennamen zur Tabelle GW_K_DOKUMENTE (das Datenbankdokument) :

	/**
	 * Name der Spalte DOKUMENT_NR, die innerhalb der Tabelle GW_K_DOKUMENTE enthalten ist.
	 */
	public static final String COL_DOK_DOKUMENT_NR       = "DOKUMENT_NR";
	/**
	 * Name der Spalte DOK_ART_NR, die innerhalb der Tabelle GW_K_DOKUMENTE enthalten ist.
	 */	
	public static final String COL_DOK_DOK_ART_NR        = "DOK_ART_NR";
	/**
	 * Datum, an dem das Dokumente an das Datenbanksystem übergeben wurde
	 */
	public static final String COL_DOK_ERSTELLT_AM       = "ERSTELLT_AM";
	/**
	 * Der interne Name des Dokumentes (Bezeichnung)
	 */
	public static final String COL_DOK_KURZNAME          = "KURZNAME";
	/**
	 * Anwenderbezogene Bezeichnung (eigentlicher Name)
	 */
	public static final String COL_DOK_LANGNAME          = "LANGNAME";
	/**
	 * Kürzel der Person, die das Dokument in die DB eingestellt hat
	 */
	public static final String COL_DOK_AUTOR             = "AUTOR";
	/**
	 * URL, unter der das Dokument erreichbar ist (optional)
	 */
	public static final String COL_DOK_URL               = "URL";
	/**
	 * Benutzerkommentar
	 */
	public static final String COL_DOK_BEMERKUNG         = "BEMERKUNG";
	/**
	 * Bezeichnung einer Beprobungsrunde, für die dieses Dokument gedacht ist
	 */
	public static final String COL_DOK_BEPROBUNGSRUNDE   = "BEPROBUNGSRUNDE";
	/**
	 * Der Name des Besitzers dieses Dokumentes
	 */
	public static final String COL_DOK_BESITZER          = "BESITZER";

	
	
	/**
	 * Verbotene Sonderzeichen in Dokumentnamen
	 */
	public static final String DOK_NAME_FORBIDDEN_CHARS = "\\/:*?\"<>|,%&#`\u00b4+";
	
}
