package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWEntitaet;

/**
 * Dieses Interface kuemmert sich um das Inhaltszeug.
 * Die Verbindung zur Datenbank laeuft ueber die implementierende Klasse.
 * In dieser wird alles Datenbankspezifische erledigt.
 */
public interface Geschaeftsobjekt extends FWEntitaet {

	/**
	 * Verbindung zum uebergeordneten Objekt, das dieses enthaelt.
	 */
	Geschaeftsobjekt getContainer();

	/**
	 * May return null; callers in GOUtility treat null as always valid.
	 */
	Zeitraum getGueltigkeit();

	/**
	 * Defaults to false; implementations override it when a Gueltigkeit beginning is mandatory.
	 */
	default boolean requiresGueltigVon() {
		return false;
	}

	void setGueltigkeit(Zeitraum gueltigkeit);

	/**
	 * Gueltigkeit bzw. Submitter, Submit-Datum gebuendelt.
	 */
	Verwaltungsinfo getVerwaltungsinfo();

	@Override
	Object getID();
}
