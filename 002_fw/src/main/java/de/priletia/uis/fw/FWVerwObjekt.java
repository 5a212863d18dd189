package de.priletia.uis.fw;

import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;

import java.sql.Timestamp;

/** Ein Fachanwendungsspeziefischer Anteil eines Fachobjektes, welches in der Lage ist, FW Kenndaten zu liefern.
 */
public interface FWVerwObjekt extends FWAustauschObjekt
{

	/** Liefert die Benutzerkenung des AnlageUsers, falls ermittelbar, sonst <code>null</code>.
	 */
	String getBenutzer();

	/** Liefert das EDV Verfahren im Kontext des Anwenders, falls ermittelbar, sonst <code>null</code>.
	 */
	Verfahren getVerfahren();

	/** Liefert die Dienststelle des Anwenders im Kontext des Anwenders, falls ermittelbar, sonst <code>null</code>.
	 */
	Dienststelle getDienststelle();

	/** Liefert das Datum der Anlage des Objektes in Datenbank, falls ermittelbar, sonst <code>null</code>.
	 */
	Timestamp getAnlagedatum();

	/** Liefert das Datum der letzten Änderungen des Objektes in Datenbank, falls ermittelbar, sonst <code>null</code>.
	 */
	Timestamp getAenderungsdatum();

}
