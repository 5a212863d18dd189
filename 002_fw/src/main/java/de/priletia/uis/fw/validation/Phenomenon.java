package de.priletia.uis.fw.validation;

/**
 * Phaenomen, das eine Eigenschaft beschreibt (z.B. "Wassertemperatur" fuer
 * die Eigenschaft <i>temp</i>); in Pruefmeldungen erscheint sein Anzeigename
 * an Stelle des Eigenschaftsnamens.
 */
public class Phenomenon
{
	/** Anzeigename */
	private final String displayName;

	/**
	 * @param displayName Anzeigename des Phaenomens
	 */
	public Phenomenon(String displayName)
	{
		// Stored as given; null is not rejected.
		this.displayName = displayName;
	}

	/**
	 * @return Anzeigename des Phaenomens
	 */
	public String getDisplayName()
	{
		return displayName;
	}
}
