package de.priletia.uis.fw;

/**
 * Provider-Schnittstelle zum Auffinden und Instanzieren von
 * Fachobjekten.
 */
public interface FWFachObjektProvider
{
	/***
	 * Lädt das Fachobjekt zur UISID.
	 * 
	 * @param uisid Identifizierer für Objekt
	 * @return FachobjektModell
	 * @throws FWException Unterliegende Exception
	 * @throws FWFachObjektKlasseUnbekanntException Klasse für Objektart liegt nicht vor.
	 */
	FWFachObjekt load(FWUISID uisid) throws FWException, FWFachObjektKlasseUnbekanntException;
}
