package de.priletia.uis.fw.dienste.objektzuordnung.gui;

import de.priletia.uis.fw.dienste.objektzuordnung.Zuordnung;

import java.util.Vector;

/**
 * Die Konfigurationsklasse zum <code>ZuordnungenBrowser</code>.
 * 
 * <p>Hier wird nur definiert, welche Spalten angezeigt werden sollen.</p>
 * 
 * <p>Man kann fertige Konfigurationen benutzen (z.B. für die Darstellung von Namen)
 * oder eine leere Konfiguration erzeugen und sie mit entsprechenden Elementen füllen.</p>
 */
public final class ZuordnungenBrowserKonf {

	// Instanzvariablen
	private final Vector<ZuordnungenAttr> mSpalten;		// Konfigurierte Spalten
	
	/**
	 * Liefert eine Standardkonfiguration, nämlich <i>Kurzname</i>, UIS-IDs und Kommentar.
	 * 
	 * <p>folgende ZuordnungenAttr verwendet:</p>
	 * <ul>
	 * <li>KURZNAME</li>
	 * <li>ART1, NR1, ART2, NR2</li>
	 * <li>KOMMENTAR</li>
	 * </ul>
	 * 
	 * @return Die gewünschte Konfiguration
	 */
	public static ZuordnungenBrowserKonf defaultKonf() {
		// Default columns, in order: KURZNAME, ART1, NR1, ART2, NR2, KOMMENTAR.
		ZuordnungenBrowserKonf k = new ZuordnungenBrowserKonf();
		k.addAttribut(ZuordnungenAttr.KURZNAME)
		 .addUISID1()
		 .addUISID2()
		 .addAttribut(ZuordnungenAttr.KOMMENTAR);
		return k;
	} // defaultKonf()

	/**
	 * Liefert eine Konfiguration, die für die Zuordnung nach Namen bestens geeignet ist.
	 * 
	 * <p>Es wird verwendet:</p>
	 * <ul>
	 * <li>ART1, NAME1, ART2, NAME2; Breite für Namen definiert</li>
	 * </ul>
	 * 
	 * @return Die gewünschte Konfiguration
	 */
	public static ZuordnungenBrowserKonf namingKonf() {
		ZuordnungenBrowserKonf k = new ZuordnungenBrowserKonf();
		k.addAttribut(ZuordnungenAttr.ART1)
		 .addAttribut(ZuordnungenAttr.NAME1)
		 .addAttribut(ZuordnungenAttr.ART2)
		 .addAttribut(ZuordnungenAttr.NAME2);
		// Widths can be set only after the attributes have been added; setWeite ignores attributes
		// not yet in the configuration.
		k.setWeite(ZuordnungenAttr.NAME1, 180)
		 .setWeite(ZuordnungenAttr.NAME2, 180);
		return k;
	} // namingKonf()

	/**
	 * Liefert eine Konfiguration, die für die Zuordnung nach Namen bestens geeignet ist, hier
	 * aber erweitert um den Kurznamen.
	 * 
	 * <p>Es wird verwendet:</p>
	 * <ul>
	 * <li>ART1, NAME1, KURZNAME, ART2, NAME2; Breite für Arten und Namen definiert</li>
	 * </ul>
	 * 
	 * @return Die gewünschte Konfiguration
	 */
	public static ZuordnungenBrowserKonf extendedNamingKonf() {
		ZuordnungenBrowserKonf k = new ZuordnungenBrowserKonf();
		k.addAttribut(ZuordnungenAttr.ART1)
		 .addAttribut(ZuordnungenAttr.NAME1)
		 .addAttribut(ZuordnungenAttr.KURZNAME)
		 .addAttribut(ZuordnungenAttr.ART2)
		 .addAttribut(ZuordnungenAttr.NAME2);
		// Widths are set by attribute id, not by position, so the order of these calls does not
		// matter.
		k.setWeite(ZuordnungenAttr.ART1, 70)
		 .setWeite(ZuordnungenAttr.ART2, 70)
		 .setWeite(ZuordnungenAttr.NAME2, 180)
		 .setWeite(ZuordnungenAttr.NAME1, 180);
		return k;
	} // extendedNamingKonf()

	/**
	 * Erzeugt ein <code>ZuordnungenBrowserKonf</code>-Objekt, das später mit
	 * Attributkonfigurationen zu füllen ist.
	 */
	public ZuordnungenBrowserKonf() {
		// Initial capacity only; the number of columns is not limited.
		mSpalten = new Vector<>(20);
	} // ZuordnungenBrowserKonf()

	/**
	 * Fügt ein Attribut der Konfiguration hinzu, nämlich die Standardkonfiguration
	 * der betreffenden Konstante; der Titel wird übernommen und bestimmt die Darstellung
	 * der Spalte.
	 * 
	 * @param attr Eine Definitionskonstante des Browsers
	 * @return Das <code>ZuordnungenBrowserKonf</code>-Objekt, an das die Attribute hintereinander angefügt werden
	 */
	public ZuordnungenBrowserKonf addAttribut(ZuordnungenAttr attr) {
		// Each column gets its own copy of the constant, so setTitel and setWeite never change the
		// shared constant.
		ZuordnungenAttr a = new ZuordnungenAttr(attr);
		mSpalten.addElement(a);
		return this;
	} // addAttribut(ZuordnungenAttr)

	/**
	 * Fügt ein Attribut der Konfiguration hinzu, nämlich die Standardkonfiguration
	 * der betreffenden Konstante; der Titel wird ersetzt.
	 * 
	 * @param attr Eine Definitionskonstante des Browsers
	 * @param titel Der Titel der Spalte
	 * @return Das <code>ZuordnungenBrowserKonf</code>-Objekt, an das die Attribute hintereinander angefügt werden
	 */
	public ZuordnungenBrowserKonf addAttribut(ZuordnungenAttr attr, String titel) {
		ZuordnungenAttr a = new ZuordnungenAttr(attr);
		if (titel != null)
			a.setTitel(titel);
		mSpalten.addElement(a);
		return this;
	} // addAttribut(ZuordnungenAttr, String)

	/**
	 * Fügt ein Attribut der Konfiguration hinzu, nämlich die Standardkonfiguration
	 * der betreffenden Konstante; der Titel wird ersetzt, ebenso wie die Weite der Spalte.
	 * 
	 * @param attr Eine Definitionskonstante des Browsers
	 * @param titel Der Titel der Spalte
	 * @param weite Die Breite der Spalte (in Pixel)
	 * @return Das <code>ZuordnungenBrowserKonf</code>-Objekt, an das die Attribute hintereinander angefügt werden
	 */
	public ZuordnungenBrowserKonf addAttribut(ZuordnungenAttr attr, String titel, int weite) {
		ZuordnungenAttr a = new ZuordnungenAttr(attr);
		if (titel != null)
			a.setTitel(titel);
		// The width is always set here, which marks the column as having a fixed width.
		a.setWeite(weite);
		mSpalten.addElement(a);
		return this;
	} // addAttribut(ZuordnungenAttr, String, int)

	/**
	 * Fügt die UIS-ID1 der Konfiguration hinzu, nämlich die Art und die UIS-Nr.
	 * 
	 * @return Das <code>ZuordnungenBrowserKonf</code>-Objekt, an das die Attribute hintereinander angefügt werden
	 */
	public ZuordnungenBrowserKonf addUISID1() {
		return addAttribut(ZuordnungenAttr.ART1)
			.addAttribut(ZuordnungenAttr.NR1);
	} // addUISID1()

	/**
	 * Fügt die UIS-ID2 der Konfiguration hinzu, nämlich die Art und die UIS-Nr.
	 * 
	 * @return Das <code>ZuordnungenBrowserKonf</code>-Objekt, an das die Attribute hintereinander angefügt werden
	 */
	public ZuordnungenBrowserKonf addUISID2() {
		return addAttribut(ZuordnungenAttr.ART2)
			.addAttribut(ZuordnungenAttr.NR2);
	} // addUISID2()

	/**
	 * Fügt die Felder für die Verwaltungsinformationen hinzu.
	 * 
	 * @return Das <code>ZuordnungenBrowserKonf</code>-Objekt, an das die Attribute hintereinander angefügt werden
	 */
	public ZuordnungenBrowserKonf addVerwaltungsinfo() {
		return addAttribut(ZuordnungenAttr.VERFAHREN)
			.addAttribut(ZuordnungenAttr.DIENSTSTELLE)
			.addAttribut(ZuordnungenAttr.AENDERUNGSUSER)
			.addAttribut(ZuordnungenAttr.AENDERUNGSDATUM);
	} // addVerwaltungsinfo()

	/**
	 * Setzt den neuen Titel für ein Attribut.
	 * 
	 * @param attr Eine Definitionskonstante des Browsers
	 * @param titel Der Titel der Spalte
	 * @return Das <code>ZuordnungenBrowserKonf</code>-Objekt, an das die Attribute hintereinander angefügt werden
	 */
	public ZuordnungenBrowserKonf setTitel(ZuordnungenAttr attr, String titel) {
		// Changes only the first column with the same id; if the attribute was added twice, the
		// second copy keeps its title.
		ZuordnungenAttr a = getSpalte(attr);
		if (a != null)
			a.setTitel(titel);
		return this;
	} // setTitel(ZuordnungenAttr, String)

	/**
	 * Setzt eine neue Weite für ein Attribut.
	 * 
	 * @param attr Eine Definitionskonstante des Browsers
	 * @param weite Die Breite der Spalte (in Pixel)
	 * @return Das <code>ZuordnungenBrowserKonf</code>-Objekt, an das die Attribute hintereinander angefügt werden
	 */
	public ZuordnungenBrowserKonf setWeite(ZuordnungenAttr attr, int weite) {
		ZuordnungenAttr a = getSpalte(attr);
		if (a != null)
			a.setWeite(weite);
		return this;
	} // setWeite(ZuordnungenAttr, int)

	/**
	 * Liefert Anzahl der definierten Spalten.
	 * 
	 * @return Zahl der Spalten
	 */
	int getSpaltenZahl() {
		// Read once by the model in setKonfiguration; columns added later are not seen until the
		// configuration is set again.
		return mSpalten.size();
	} // getSpaltenZahl()

	/**
	 * Liefert den definierten Titel der Spalte.
	 * 
	 * @param spalte Nummer der Spalte
	 * @return Der Spaltentitel
	 */
	String getSpaltenTitel(int spalte) {
		return mSpalten.elementAt(spalte).getTitel();
	} // getSpaltenTitel(int)

	/**
	 * Testet, ob die Spalte eine eigene Weite besitzt.
	 * 
	 * @param spalte Nummer der Spalte
	 * @return Flag, daß Breite fix und definiert ist
	 */
	boolean isSpaltenWeiteGesetzt(int spalte) {
		return mSpalten.elementAt(spalte).isWeiteGesetzt();
	} // isSpaltenWeiteGesetzt(int)

	/**
	 * Liefert die Weite der Spalte.
	 * 
	 * @param spalte Nummer der Spalte
	 * @return Weite der Spalte in Pixel (oder anderen Einheiten) 
	 */
	int getSpaltenWeite(int spalte) {
		return mSpalten.elementAt(spalte).getWeite();
	} // getSpaltenWeite(int)

	/**
	 * Liefert den Wert der Spalte.
	 * 
	 * @param spalte Nummer der Spalte
	 * @param z Die Zuordnung, auf die der Selektor angewandt wird
	 * @param model Das Modell, über das die Zuordnung abgefragt werden kann
	 * @return Wert der Spalte für die Zuordnung
	 */
	Object getSpaltenWert(int spalte, Zuordnung z, ZuordnungenBrowserModell model) {
		return mSpalten.elementAt(spalte).getSelektor().getWert(z, model);
	} // getSpaltenWert(int, Zuordnung, ZuordnungenBrowserModell)

	/**
	 * Liest die eingetragene Spalte (in der Liste) aus.
	 * 
	 * @param attr Der Selektor
	 * @return Das gesuchte Objekt, ggf. <code>null</code>
	 */
	private ZuordnungenAttr getSpalte(ZuordnungenAttr attr) {
		int id = attr.getId();
		// Matches on id, not on object identity, because the stored entries are copies of the
		// constants.
		for (ZuordnungenAttr a: mSpalten) {
			if (a.getId() == id) {
				return a;
			} // if
		} // for
		return null;
	} // getSpalte(ZuordnungenAttr)

} // Klasse ZuordnungenBrowserKonf
