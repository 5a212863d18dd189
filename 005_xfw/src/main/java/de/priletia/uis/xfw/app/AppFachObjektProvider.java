package de.priletia.uis.xfw.app;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWFachObjekt;
import de.priletia.uis.fw.FWFachObjektKlasseUnbekanntException;
import de.priletia.uis.fw.FWFachObjektProvider;
import de.priletia.uis.fw.FWGenericFachObjektProvider;
import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.FWUISID;

import java.util.HashMap;
import java.util.Map;

/**
 * Ein <code>AppFachObjektProvider</code> kann exemplarisch <b>alle</b> Fachobjekte laden.
 * Diese Funktionalität kann z.B. für den
 * {@link de.priletia.uis.xfw.gui.action.bdo.BdoActionExecuter} benötigt werden.
 * <p>
 * Der Zugriff wird an individuelle
 * {@link de.priletia.uis.fw.FWFachObjektProvider}-Objekte weitergereicht, die mit
 * den Objektarten verknüpft werden. In analoger Weise können so
 * die DTOs einer Anwendung von <code>AppFachObjektProvider</code> geladen
 * werden.
 * <p>
 * Konzipiert als Singleton. Implementiert {@link
 * FWFachObjektProvider}.
 */
public class AppFachObjektProvider implements FWFachObjektProvider {

	// Singleton
	private static final AppFachObjektProvider mInstance = new AppFachObjektProvider();

	// Providertabelle
	private final Map<FWObjektArt, FWFachObjektProvider> mProviderTable;

	/**
	 * Loads through the registered provider for the id's object type; only when no provider is
	 * registered for that type does it fall back to the generic provider. Any other FWException
	 * from a registered provider propagates unchanged.
	 */
	public static FWFachObjekt loadWithFallback(FWUISID id) throws FWException {
		FWFachObjekt result;
		try {
			result = getInstance().load(id);
		} catch (FWFachObjektKlasseUnbekanntException e) {
			result = FWGenericFachObjektProvider.getInstance().load(id);
		}
		return result;
	}

	/**
	 * Singleton Zugriffsmethode.
	 * @return Der einzige <code>AppFachObjektProvider</code>.
	 */
	public static AppFachObjektProvider getInstance() {
		// The instance is created eagerly during class initialisation, so this never returns null.
		return mInstance;
	}

	/**
	 * Singleton Konstruktor. Erzeugt auch die für <code>getProvider</code>
	 * benötigte Tabelle.
	 */
	private AppFachObjektProvider() {
		// Map access is guarded by the synchronized setProviderFor and getProvider, since a plain
		// HashMap is not thread-safe.
		mProviderTable = new HashMap<>();
	}

	/**
	 * Anbindung eines Providers an eine Objektart.
	 * <p>
	 * Durch die Objektart des <code>FWUISID</code>-Objekts, das bei <code>load</code>
	 * übergeben wird, wird der individuelle Provider gesucht.
	 * 
	 * @param objektart Legt die Objektart fest, für die der Provider gesetzt wird.
	 * @param provider  Fachobjektprovider für <code>objektart</code>.
	 */
	public synchronized void setProviderFor(FWObjektArt objektart, FWFachObjektProvider provider) {
		// A second registration for the same object type replaces the earlier provider.
		mProviderTable.put(objektart, provider);
	}

	/**
	 * Fachobjektzugriff. Delegiert an einen individuellen Provider zur Bedienung
	 * der Anfrage.
	 * 
	 * @param objektUISID Objektschlüssel.
	 * @return Fachobjekt (DTO).
	 * @throws FWFachObjektKlasseUnbekanntException Wenn ein zur Objektart passender Provider nicht gefunden wurde.
	 * @throws FWException                  Wenn ein Laufzeitfehler aufgetreten ist.
	 */
	@Override
	public FWFachObjekt load(FWUISID objektUISID) throws FWException, FWFachObjektKlasseUnbekanntException {
		// A null id fails here with a NullPointerException before any lookup.
		FWObjektArt objektArt = objektUISID.getArt();
		FWFachObjektProvider individualProvider = getProvider(objektArt);
		if (individualProvider == null) {
			// An unregistered type is signalled as FWFachObjektKlasseUnbekanntException, which
			// loadWithFallback catches to switch to the generic provider.
			throw new FWFachObjektKlasseUnbekanntException(objektArt);
		}
		// The delegate call runs outside the lock, so slow loads do not block registration or
		// other lookups.
		return individualProvider.load(objektUISID);
	}

	/**
	 * Suche nach dem für die Objektart registrierten Fachobjektprovider.
	 * 
	 * @param objektArt Legt die Objektart fest, für die der Provider gesucht wird.
	 * @return Gefundener Fachobjektprovider oder <code>null</code>.
	 * @throws FWException Wenn ein Laufzeitfehler aufgetreten ist.
	 */
	private synchronized FWFachObjektProvider getProvider(FWObjektArt objektArt) throws FWException {
		FWFachObjektProvider provider = mProviderTable.get(objektArt);
		return provider;
	}
}
