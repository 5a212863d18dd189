package de.priletia.uis.fw.validation;

/**
 * Interface, das Stufen von Schweregrad definiert, mit denen bestimmte
 * Exception-Typen generiert werden koennen. Ferner stellt es Methoden zum Setzen
 * und Liefern ebendieser generierten Werte bereit.
 * 
 */
public interface Severity
{
	/** Keine Angabe des Schweregrades erfolgt */
	public static final int INDETERMINATE = 0;
	/** Es handelt sich um eine Warnung */
	public static final int WARNING = INDETERMINATE + 1;
	/** Es handelt sich um eine kleinere Fehlerspezifikation */
	public static final int MINOR = WARNING + 1;
	/** Es handelt sich um eine gemessen am Verwendungszusammenhang wichtigere Fehlerspezifikation */
	public static final int MAJOR = MINOR + 1;
	/** Es handelt sich um eine Fehlerspezifikation, die das weitere Validieren verhindert */
	public static final int CRITICAL = MAJOR + 1;
	
	/**
	 * Setzt die Eigenschaft <code>severity</code>: sie ist der Schweregrad
	 * des durch die Exception indizierten Fehlers.
	 * 
	 * @param severity Schweregrad des durch die Exception indizierten Fehlers
	 */
	public void setSeverity(int severity);
	
	/**
	 * Liefert den Schweregrad des durch die Exception indizierten Fehlers.
	 * 
	 * @return Schweregrad des durch die Exception indizierten Fehlers.
	 * (<code>Severity.INDETERMINATE</code>, wenn keine konkrete Angabe
	 * existiert
	 */
	public int getSeverity();
}
