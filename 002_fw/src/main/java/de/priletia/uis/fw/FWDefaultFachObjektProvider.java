/*
 * Single instance that sends load requests to the provider registered for the object art of the
 * UIS-ID.
 */
package de.priletia.uis.fw;

import java.util.HashMap;
import java.util.Map;

public class FWDefaultFachObjektProvider implements FWFachObjektProvider {
	/**
	 * Static, yet filled by the private constructor, which runs once for the single instance.
	 */
	private static Map<FWObjektArt, FWFachObjektProvider> mProviderTable;
	private static FWDefaultFachObjektProvider mInstance;

	static {
		mInstance = new FWDefaultFachObjektProvider();
	}

	public static FWDefaultFachObjektProvider getInstance() {
		return mInstance;
	}

	private FWDefaultFachObjektProvider() {
		mProviderTable = new HashMap<>();
	}

	public synchronized void setProviderFor(FWObjektArt anArt, FWFachObjektProvider provider) {
		// A second registration for the same art replaces the first one.
		mProviderTable.put(anArt, provider);
	}

	@Override
	public FWFachObjekt load(FWUISID anUISID) throws FWException, FWFachObjektKlasseUnbekanntException {
		FWObjektArt art = anUISID.getArt();
		FWFachObjektProvider provider = getProvider(art);
		if (provider == null) {
			// No registered provider for this art gives FWFachObjektKlasseUnbekanntException.
			throw new FWFachObjektKlasseUnbekanntException(art);
		}
		// The provider runs outside the lock; only the table lookup is synchronized.
		return provider.load(anUISID);
	}

	private synchronized FWFachObjektProvider getProvider(FWObjektArt anArt) throws FWException {

		return mProviderTable.get(anArt);
	}
}
