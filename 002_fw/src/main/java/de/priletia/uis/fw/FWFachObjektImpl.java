package de.priletia.uis.fw;

/**
 * Basisklasse für die Fachobjektimplementierung.
 */
public abstract class FWFachObjektImpl extends FWVerwObjektImpl implements FWFachObjekt
{
	/**
	 * Leere Methode (kein Konstruktor).
	 */
	public void FWFachObjekt()
	{
	}

	/**
	 * Methode zum Ermitteln der UISID.
	 */
	@Override
	abstract public FWUISID getFWUISID();

	/**
	 * Ermittelt ein für die Anzeige geeigneter Name des Fachobjektes.
	 * 
	 * @return Anzeigename
	 */
	@Override
	public String getIdentificationName()
	{
		// The default display name is just the id as text, for example "42".
		return String.valueOf(getId());
	}
}
