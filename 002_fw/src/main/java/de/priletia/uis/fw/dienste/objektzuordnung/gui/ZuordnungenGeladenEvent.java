package de.priletia.uis.fw.dienste.objektzuordnung.gui;

import java.util.EventObject;

/**
 * Diese Eventklasse ermöglicht es, die Anwendung über den Zustand des
 * Ladens der Zuordnungen zu benachrichtigen, wenn die Zuordnungen mit dem
 * <code>ZuordnungenBrowser</code> geladen werden.
 */
public class ZuordnungenGeladenEvent extends EventObject {

	// Serial Version UID
	private static final long serialVersionUID = -2113284876042429320L;

	// Konstanten
	public static final int STARTED = 0;
	/**
	 * FINISHED is also used when loading ended with an error; getError tells the two apart.
	 */
	public static final int FINISHED = 1;
	/**
	 * Reported when stopSoon was called, even if all assignments had already been read.
	 */
	public static final int ABORTED = 2;
	
	// Instanzvariablen
	private int mState;
	private Throwable mError;

	/**
	 * Dieser Konstruktor erzeugt ein Event mit dem Status <code>FINISHED</code>.
	 * 
	 * @param source Die Quelle des Events
	 */
	public ZuordnungenGeladenEvent(Object source) {
		// The event defaults to FINISHED with no error.
		this(source, FINISHED, null);
	} // ZuordnungenGeladenEvent(Object)

	/**
	 * Dieser Konstruktor erzeugt ein Event mit dem übergebenen Status.
	 * 
	 * @param source Die Quelle des Events
	 * @param state Der Status des Events
	 */
	public ZuordnungenGeladenEvent(Object source, int state) {
		this(source, state, null);
	} // ZuordnungenGeladenEvent(Object, int)

	/**
	 * Dieser Konstruktor erzeugt ein Event mit dem übergebenen Status und evtl.
	 * Fehlerobjekt.
	 * 
	 * @param source Die Quelle des Events
	 * @param state Der Status des Events
	 * @param error Der Fehler (kann <code>null</code> sein)
	 */
	public ZuordnungenGeladenEvent(Object source, int state, Throwable error) {
		super(source);
		mState = state;
		mError = error;
	} // ZuordnungenGeladenEvent(Object, int, Throwable)

	/**
	 * Prüft, ob das Event zu Beginn gefeuert wurde. Dann lief gerade der Prozeß
	 * an, Zuordnungen zu laden.
	 * 
	 * @return Flag, daß Event zur Meldung von <code>STARTED</code> gefeuert wurde.
	 */
	public boolean isStarted() {
		return mState == STARTED;
	} // isStarted()

	/**
	 * Prüft, ob das Event am Ende gefeuert wurde. Dann ist der Prozeß,
	 * Zuordnungen zu laden, beendet.<br/>
	 * Ob der Prozeß erfolgreich war, muß noch geprüft werden, es kann ja ein
	 * Fehlerobjekt vorhanden sein.
	 * 
	 * @see #getError()
	 * @return Flag, daß Event zur Meldung von <code>FINISHED</code> gefeuert wurde.
	 */
	public boolean isFinished() {
		return mState == FINISHED;
	} // isFinished()

	/**
	 * Prüft, ob das Laden abgebrochen wurde.
	 * 
	 * @return Flag, daß Event zur Meldung von <code>ABORTED</code> gefeuert wurde.
	 */
	public boolean isAborted() {
		return mState == ABORTED;
	} // isAborted()

	/**
	 * Liefert (ggf.) das Fehlerobjekt z.B. <code>FWException</code>.
	 * 
	 * @return Der ggf. aufgetretene Fehler; kann <code>null</code> sein!
	 */
	public Throwable getError() {
		return mError;
	} // getError()

} // Klasse ZuordnungenGeladenEvent
