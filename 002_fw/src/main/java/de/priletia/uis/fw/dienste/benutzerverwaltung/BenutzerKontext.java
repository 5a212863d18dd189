package de.priletia.uis.fw.dienste.benutzerverwaltung;

import de.priletia.uis.fw.dienste.schluessel.Dienststelle;

/**
 * Interface zum Abfragen des Benutzerkontext, den der Benutzerkontextdienst kennt.
 * 
 */
public interface BenutzerKontext
{

	/**
	 * Gibt die BenutzerId in der Repräsentation als <code>String</code> zurück.
	 * 
	 * @return die BenutzerId
	 * 
	 */
	public String getBenutzer();

	/**
	 * Gibt den aktuellen Aktionsschlüssel zurück, ein <code>Verfahren</code>
	 * 
	 * @return Verfahrenschlüssel
	 * 
	 */
	public de.priletia.uis.fw.dienste.schluessel.Verfahren getVerfahren();

	/**
	 * Gibt den Kurznamen des aktuellen <code>Verfahren</code> zurück.
	 * 
	 * @return <code>String</code> Kurzname des <code>Verfahren</code>
	 * 
	 */
	public String getModul();

	/**
	 * Gibt die Id des Aktionsschlüssels zurück.
	 * 
	 * @return aktuelle <code>Verfahren</code>Id
	 * 
	 */
	public int getModulId();

	/**
	 * Gibt die Dienststelle des angemeldeten Benutzers als Schlüssel zurück.
	 * 
	 * @return Dienststellenschlüssel des Benutzers
	 * 
	 */
	public Dienststelle getDienststelle();

	/**
	 * Gibt den Kurznamen der Dienststelle des Benutzers zurück
	 * 
	 * @return <code>String</code> Kurzname der <code>Dienststelle</code>
	 * 
	 */
	public String getAmt();

	/**
	 * Gibt die Id der Dienststelle des Benutzers zurück.
	 * 
	 * @return die Id der <code>Dienststelle</code> des Benutzers
	 * 
	 */
	public int getDienststelleId();

}
