package de.priletia.uis.fw;

/**
 * Fachobjekte sind einheitlich ansprechbar über ihre UIS-ID UISID.
 */
public interface FWFachObjekt extends FWVerwObjekt
{
	/**
	 * Identifies the object by its UIS-ID.
	 */
	FWUISID getFWUISID();
	String getIdentificationName();
}
