package de.priletia.uis.fw;

/**	Eine Implementierung des <code>FWFachObjektProviders</code>, die für eine beliebige <code>FWUISID</code> ein <code>FWGenericFachObjekt</code> lädt.
 * 	
 * 	Die Attribute der Fachobjekte werden dabei anhand der Sachdatentabelle der Objektart dynamisch ermittelt.
 */
public class FWGenericFachObjektProvider implements FWFachObjektProvider
{
	/**
	 * A stateless singleton, so a single instance serves all callers.
	 */
	private static FWGenericFachObjektProvider mInstance = new FWGenericFachObjektProvider(); 
	public static FWGenericFachObjektProvider getInstance() {
		return mInstance; 
	}
	
	private FWGenericFachObjektProvider(){}
	
	@Override
	public FWGenericFachObjekt load(FWUISID id) throws FWException
	{
		FWGenericFachObjekt result = new FWGenericFachObjekt(id);
		try
		{
			result.reload();
			return result;
		}
		catch (FWEntitaetNichtGefundenException ex)
		{
			// Returns null only when the not-found exception belongs to the requested id. A
			// not-found exception for any other entity is passed on.
			if (ex.forEntitaet(id)) { return null; }
			throw ex;
		}
	}

}
