package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.xfw.go.GeschaeftsobjektModell;
import de.priletia.uis.xfw.go.VerwaltungsinfoModell;

import java.util.List;

/**
 * GOServer-Benutzerobjekte haben:
 * - Namen und Beschreibung
 * - Gültigkeitszeitraum
 * - Benutzer und Dienststelle, auf die sie verweisen
 */
public interface Benutzerobjekt
extends GeschaeftsobjektModell
{
	/**
	 * Implementations keep three rules. Listeners only hear changes while event forwarding is on.
	 * Registered clients keep the contents loaded, and the last removeClient may unload them. An
	 * object stays temporary until it is first written to the database. Name and description are
	 * limited to the lengths given by the size-constraint methods.
	 */
	@Override
	public VerwaltungsinfoModell getVerwaltungsinfo();

	/**
	 * Name des Objekts mit Objektart, sinnvoll für Anzeige im UI, z.B.: 'Berechtigungsgruppe "Sachbearbeiter"'.
	 * 
	 * @return Art und Name des Objekts, z.B. 'Berechtigungsgruppe "Sachbearbeiter"'.
	 */
	public String getArtAndName();

	/**
	 * Gibt lesbare Daten-Entity-Art des Objekts zurück, z.B. "Bericht" oder "Abfrage".
	 * 
	 * @return Daten-Entity-Art des Objekts, z.B. "Bericht".
	 */
	public String getObjektArt();
	/**
	 * Übernimmt den Namen auf das Objekt.
	 * 
	 * @param name
	 *            Name des Objekts.
	 */
	public void setName(String name);
	/**
	 * Gibt den Namen des Objekts zurück.
	 *
	 * @return Name des Objekts.
	 */
	public String getName();
	
	/**
	 * Liefert die zulässige maximale Länge des Namens.
	 * 
	 * @return Maximale Länge des Namens.
	 */
	public int getNameSizeConstraint();
	
	/**
	 * Übernimmt die Beschreibung auf das Objekt.
	 * 
	 * @param beschreibung
	 *            Beschreibung des Objekts.
	 */
	public void setBeschreibung(String beschreibung);
	/**
	 * Gibt die Beschreibung des Objekts zurück.
	 *
	 * @return Beschreibung des Objekts.
	 */
	public String getBeschreibung();
	
	/**
	 * Liefert die zulässige maximale Länge der Beschreibung.
	 * 
	 * @return Maximale Länge der Beschreibung.
	 */
	public int getBeschreibungSizeConstraint();

	/**
	 * Gibt den Namen des Benutzers zurück.
	 * 
	 * @return Name des Benutzers.
	 */
	public String getBenutzer();

	/**
	 * Liefert die Dienststelle, auf die sich das BDO bezieht.
	 */
	public Dienststelle getDienststelle();

	/**
	 * Setzt das Objekt explizit auf "geändert".
	 */
	public void setGeaendert();

	/**
	 * Setzt das Objekt auf den angegeben Änderungs-Zustand.
	 */
	public void setGeaendert(boolean b);

	/**
	 * Erzeugt eine Kopie des Objekts.
	 */
	public Benutzerobjekt kopieren();
	
	/**
	 * Registriert einen Objekt-Beobachter für dieses Benutzerobjekt.
	 * 
	 * <p>Als Grundvoraussetzung muss das Ereignis-Weiterleiten aktiviert sein.
	 * Es zu aktivieren kann durch {@link #enableEventForwarding()} erfolgen.</p>  
	 * 
	 * @see #enableEventForwarding().
	 * @param l Ereignis-Beobachter.
	 */
	public void addBenutzerobjektListener(BenutzerobjektListener l);
	/**
	 * Entfernt einen Objekt-Beobachter für dieses Benutzerobjekt.
	 * 
	 * @param l Ereignis-Beobachter.
	 */
	public void removeBenutzerobjektListener(BenutzerobjektListener l);
	/**
	 * Aktiviert die Weiterleitung von Ereignissen (Event-Forwarding) zu den registrierten Ereignis-Beobachtern.
	 * Da das Event-Forwarding auch von der Anwendung deaktiviert werden kann, kann diese Methode den
	 * Ausgangszustand wieder herstellen.
	 */
	public void enableEventForwarding();
	/**
	 * Deaktiviert die Weiterleitung von Ereignissen (Event-Forwarding) zu den registrierten Ereignis-Beobachtern.
	 */
	public void disableEventForwarding();
	/**
	 * Prüft, ob das Objekt nur frisch erzeugt (temporär), aber noch nicht in die Datenbank geschrieben wurde.
	 * 
	 * @return {@code true}, wenn das Objekt isoliert (frisch) erzeugt wurde und noch nicht in die Datenbank
	 *         geschrieben worden ist,
	 */
	public boolean isTemporary();

	/**
	 * Markiert das Objekt als isoliert (frisch) erzeugt. Nutzen Sie diese Methode nur, wenn Sie wissen,
	 * wovon Sie reden!
	 * 
	 * @see #isTemporary
	 */
	public void setTemporary();
	
	/**
	 * Bestimmt enthaltene BDOs.
	 *  
	 * @return Liste der enthaltenen BDOs
	 */
	public List<Benutzerobjekt> getReferencedBDOs();
	
	/** Aktualisiert alle Daten. */
	public void actualizeFull()
	throws FWEntitaetNichtGefundenException, FWException;

	/**
	 * Registriert eine Referenz auf dieses Benutzerobjekt, z.B. für die Anzeige
	 * abhängiger Elemente im GUI.
	 * Solange Referenzen registriert sind, wird der Inhalt nicht entladen.
	 * 
	 * @see #removeClient
	 */
	public abstract void addClient(Object client);

	/**
	 * Entfernt eine registrierte Referenz auf dieses Benutzerobjekt.
	 * 
	 * <p>Beachten Sie, dass das letzte {@code removeClient()} das Entladen des Inhalts zur Folge hat.</p>
	 * 
	 * @see #addClient
	 */
	public void removeClient(Object client);

	/**
	 * Entlädt den Inhalt des Objekts, sofern keine Referenzen registriert sind
	 * und das Objekt unverändert gespeichert ist.
	 * 
	 * @see #addClient
	 * @see #removeClient
	 */
	public void flushContents();


}
