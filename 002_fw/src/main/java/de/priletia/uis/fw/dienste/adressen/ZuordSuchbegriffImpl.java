package de.priletia.uis.fw.dienste.adressen;

import de.priletia.uis.fw.FWEntitaetImpl;
import de.priletia.uis.fw.dbconnect.Context;

/**
 * Referenz für die Verbindung von Suchbegriff und Adresse.
 */
public class ZuordSuchbegriffImpl
extends FWEntitaetImpl {

	/**
	 * Name der Tabelle.
	 */
	public static final String TABLE = "ADR_ZUORD_SUCHBEGRIFF";

	/**
	 * Id der Adresse.
	 */
	public static final String ID1 = "ADRESS_NR";

	/**
	 * Id des Suchbegriffs.
	 */
	public static final String ID2 = "SUCHBEGRIFF_NR";

	/**
	 * Die Adresse.
	 */
	private AdresseImpl adresse;

	/**
	 * Der Suchbegriff.
	 */
	private Suchbegriff suchbegriff;

	/**
	 * Initialisiert die Referenz und fügt sie ein.
	 *
	 * @param eineAdresse die Adresse, für die der Suchbegriff 'einSuchbegriff' die gewählte ist.
	 * @param einSuchbegriff der Suchbegriff für die Adresse.
	 */
	void init(final AdresseImpl   eineAdresse,
	          final Suchbegriff   einSuchbegriff) {

		// Both references are set before the insert, because doInsert writes this entity with its
		// current fields.
		setAdresseImpl( eineAdresse );
		setSuchbegriffImpl( einSuchbegriff );
		// Inserts through the context of the current thread, so a context must be active when init
		// runs.
		Context.current().doInsert( this );

	}

	/**
	 * Setzt die Adresse.
	 *
	 * @param eineAdresse Adresse
	 */
	public void setAdresseImpl(final AdresseImpl eineAdresse) {
		adresse = eineAdresse;
	}

	/**
	 * Gibt die Adresse zurück.
	 *
	 * @return Adresse
	 */
	public AdresseImpl getAdresseImpl() {
		// Returns only the field as set; no loading takes place here.
		return adresse;
	}

	/**
	 * Setzt den Suchbegriff.
	 *
	 * @param einSuchbegriff Der Suchbegriff
	 */
	public void setSuchbegriffImpl(final Suchbegriff einSuchbegriff) {
		suchbegriff = einSuchbegriff;
	}

	/**
	 * Gibt den Suchbegriff zurück.
	 *
	 * @return Suchbegriff
	 */
	public Suchbegriff getSuchbegriffImpl() {
		return suchbegriff;
	}

	/**
	 * Lädt die Entität und gibt den Suchbegriff zurück. {@link #getSuchbegriffImpl()} gibt
	 * dagegen nur den bereits gesetzten Suchbegriff zurück.
	 *
	 * @return der Suchbegriff
	 */
	public Suchbegriff getSuchbegriff() {
		get();
		return getSuchbegriffImpl();
	}

}
