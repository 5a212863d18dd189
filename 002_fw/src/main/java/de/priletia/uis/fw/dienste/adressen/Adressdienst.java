package de.priletia.uis.fw.dienste.adressen;

import de.priletia.uis.fw.FWDBAccess;
import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.fw.FWTransaction;
import de.priletia.uis.fw.FWTransactionAbortedException;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dbconnect.DbcError;
import de.priletia.uis.fw.dbconnect.DbcException;
import de.priletia.uis.fw.dienste.adressen.gui.AdressbuchStandardInternalFrame;
import de.priletia.uis.fw.dienste.adressen.gui.AdresseStandardAenderungDialog;
import de.priletia.uis.fw.dienste.adressen.gui.AdresseStandardAnzeigeDialog;
import de.priletia.uis.fw.dienste.adressen.gui.AdresseStandardEingabeDialog;
import de.priletia.uis.fw.dienste.adressen.gui.AdresseStandardKopieDialog;
import de.priletia.uis.fw.dienste.adressen.gui.AdresseStandardSucheDialog;
import de.priletia.uis.fw.dienste.adressen.gui.AdresseStandardTableDialog;
import de.priletia.uis.fw.dienste.adressen.gui.AdresseStandardTablePanel;
import de.priletia.uis.fw.dienste.adressen.gui.GUIFactory;
import de.priletia.uis.fw.dienste.adressen.modell.Schema;
import de.priletia.uis.fw.dienste.benutzerverwaltung.BenutzerKontext;
import de.priletia.uis.fw.dienste.objektzuordnung.Zuordnung;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungenFilter;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst;
import de.priletia.uis.fw.dienste.objektzuordnung.gui.ZuordnungenBrowser;
import de.priletia.uis.fw.dienste.objektzuordnung.gui.ZuordnungenBrowserKonf;
import de.priletia.uis.fw.dienste.objektzuordnung.gui.ZuordnungenView;
import de.priletia.uis.fw.dienste.schluessel.BundeslandSchluesselliste;
import de.priletia.uis.fw.dienste.schluessel.DienststelleSchluesselliste;
import de.priletia.uis.fw.dienste.schluessel.GemeindeSchluesselliste;
import de.priletia.uis.fw.dienste.schluessel.SchluessellisteProvider;
import de.priletia.uis.fw.dienste.schluessel.StaatSchluesselliste;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;

/**
 * Der Adressdienst stellt die zentrale Komponente der Adressverwaltung dar. Er erstellt/aendert
 * die {@link de.priletia.uis.fw.dienste.adressen.Adresse}n. Mittels des
 * {@link de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst}es ist es moeglich,
 * {@link de.priletia.uis.fw.dienste.objektzuordnung.Zuordnung}en zu erstellen/aendern.
 * <p>
 * Ist das Verhalten nicht explizit angegeben, so
 * wird auf {@link Verhalten#DEFAULT_VERHALTEN} zurückgegriffen.
 *
 */
public final class Adressdienst {

    //---------------------------------------------------------------------
    // - Verhalten
    //---------------------------------------------------------------------
    /**
     * Klasse zur Festlegungs des Applikationsspeziefischen Verhaltens.
     *
     */
    public static class Verhalten {
        /**
         * Beispielimplementierung fuer ein impliziten Commit bei Aufruf der
         * <code>run</code>-Funktion.
         *
         */
        static class ImplizitCommitVerhalten extends Verhalten {
            @Override
            protected void runTransaction(FWTransaction r) throws FWTransactionAbortedException {
                // The whole action runs in one database transaction that is committed when it
                // completes.
                FWDBAccess.runTransaction(r);
            }
        }

        /**
         * Verhalten, bei dem kein Commit ausgeloest wird. Dabei muss das Applicationmodel selbst
         * den Commit ausloesen.
         */
        public static final Verhalten KEIN_COMMIT = new Verhalten();
        /**
         * Diese Einstellung loest ein Commit nach Aufruf der <code>run</code> aus.
         */
        public static final Verhalten IMPLIZIT_COMMIT = new ImplizitCommitVerhalten();
        /**
         * Default-Verhalten. Aktuell ohne implizites <code>commit</code>.
         */
        public static final Verhalten DEFAULT_VERHALTEN = KEIN_COMMIT;

        /**
         * Der Konstruktor ist nur fuer Subklassen gedacht.
         */
        protected Verhalten() {
        }

        /**
         * Aufruf der uebergebenen Aktion.
         *
         * @param r
         *            die auszufuehrende run-Funktion.
         * @throws FWTransactionAbortedException
         *             wenn eine Exception bei der run-Funktion geworfen wird.
         */
        protected void runTransaction(FWTransaction r) throws FWTransactionAbortedException {
            // Any Throwable, including Errors, is wrapped so the caller only has to handle
            // FWTransactionAbortedException and can reach the cause through getOriginal.
            try {
                r.run();
            }
            catch (Throwable t) {
                throw new FWTransactionAbortedException(t);
            }
        }
    }

    //---------------------------------------------------------------------
    // - TITLE
    //---------------------------------------------------------------------
    private static final String TITLE = "Adressdienst";

    //---------------------------------------------------------------------
    // - MAX_TK_ANZAHL
    //---------------------------------------------------------------------
    /**
     * Die maximale Anzahl der Telekommunikationseintraege.
     * 
     */
    public final static int MAX_TK_ANZAHL = 6;

    //---------------------------------------------------------------------
    // - listenerList
    //---------------------------------------------------------------------
    private final EventListenerList listenerList = new EventListenerList();

    //---------------------------------------------------------------------
    // - benutzerKontext
    //---------------------------------------------------------------------
    private BenutzerKontext benutzerKontext;

    //---------------------------------------------------------------------
    // - verhalten
    //---------------------------------------------------------------------
    private Verhalten verhalten;

    //---------------------------------------------------------------------
    // - zuordnungsDienst
    //---------------------------------------------------------------------
    private final ZuordnungsDienst zuordnungsDienst = new ZuordnungsDienst();

    //---------------------------------------------------------------------
    // - guiFactory
    //---------------------------------------------------------------------
    private GUIFactory guiFactory = GUIFactory.getDefault();

    //---------------------------------------------------------------------
    // - accessCtrl
    //---------------------------------------------------------------------
    private AdresseAccessCtrl accessCtrl = new AdresseAccessCtrl();

    //---------------------------------------------------------------------
    // - adresseFactory
    //---------------------------------------------------------------------
    private AdresseFactory adresseFactory = new AdresseFactory();

    //---------------------------------------------------------------------
    // - optionExecSQLDirectly
    //---------------------------------------------------------------------
    private boolean optionExecSQLDirectly;

    // ********************************************************************
    // * Allgemeines
    // ********************************************************************
    /**
     * Erzeugt einen Adressdienst ohne Benutzerkontext.
     */
    public Adressdienst() {
        // Delegates with a null context and the default behaviour.
        this(null);
    }

    /**
     * Erzeugt einen Adressdienst mit Benutzerkontext.
     *
     * Als Default-Verhalten wird {@link Verhalten#DEFAULT_VERHALTEN} verwendet.
     *
     * @param benutzerKontext
     *            Benutzerkontext.
     */
    public Adressdienst(BenutzerKontext benutzerKontext) {
        this(benutzerKontext, Verhalten.DEFAULT_VERHALTEN);
    }

    /**
     * Erzeugt einen Adressdienst mit Benutzerkontext.
     *
     * @param benutzerKontext
     *            Benutzerkontext.
     * @param verhalten
     *            Interne Applikationsverhalten.
     */
    public Adressdienst(BenutzerKontext benutzerKontext, Verhalten verhalten) {
        // Goes through the setter so the mapping service gets the same user context; null is
        // allowed and is also passed on.
        setBenutzerKontext(benutzerKontext);
        setVerhalten(verhalten);
    }

    // ********************************************************************
    // * Getter/Setter
    // ********************************************************************

    /**
     * Setze den Benutzerkontext fuer den Adressdienst.
     *
     * @param benutzerKontext
     *            {@link BenutzerKontext}.
     */
    public void setBenutzerKontext(BenutzerKontext benutzerKontext) {
        this.benutzerKontext = benutzerKontext;
        // Keeps the mapping service in step with this service; setting the field directly would
        // leave the two contexts apart.
        zuordnungsDienst.setBenutzerKontext(benutzerKontext);
    }

    /**
     * Liefere den Benutzerkontext des Adressdienstes.
     *
     * @return Der Benutzerkontext.
     */
    public final BenutzerKontext getBenutzerKontext() {
        return benutzerKontext;
    }

    /**
     * Setze das Applicationsverhalten fuer den Adressdienst.
     *
     * @param verhalten
     *            Das Verhalten.
     */
    public final void setVerhalten(Verhalten verhalten) {
        // Unlike the factory and access setters, null is not rejected here; a null behaviour would
        // fail later in loescheAdressen.
        this.verhalten = verhalten;
    }

    /**
     * Liefert das aktuelle Applicationsverhalten.
     *
     * @return Das Applicationsverhalten.
     */
    public final Verhalten getVerhalten() {
        return verhalten;
    }

    /**
     * Liefert, ob SQL-Befehle direkt an die Datenbank uebergeben werden.
     *
     * @return <code>true</code>, wenn SQL-Befehle uebergeben werden.
     */
    public final boolean getOptionExecSQLDirectly() {
        return optionExecSQLDirectly;
    }

    /**
     * Setzt, ob SQL-Befehle direkt an die Datenbank uebergeben werden.
     *
     * @param option
     *            <code>true</code>, wenn SQL-Befehle uebergeben werden.
     *
     */
    public final void setOptionExecSQLDirectly(boolean option) {
        optionExecSQLDirectly = option;
    }

    /**
     * @see ZuordnungsDienst
     */
    public final ZuordnungsDienst getZuordnungsDienst() {
        return zuordnungsDienst;
    }

    /**
     * Setzt die Factory fuer die Adressklassen.
     *
     * @param factory Die Factory fuer die Adressklassen.
     */
    public final void setAdresseFactory(AdresseFactory factory) {
        // Null is rejected at once, because flushCache and other callers use the factory without
        // checking.
        this.adresseFactory = Objects.requireNonNull(factory);
    }

    /**
     * Liefert die Factory fuer die Adressklassen.
     *
     * @return Die Factory fuer die Adressklassen.
     */
    public final AdresseFactory getAdresseFactory() {
        return adresseFactory;
    }

    /**
     * Laedt alle benuetigten Schluesseltabellen vom Dataprovider.
     */
    public void ladeSchluessellisten() {
        // Loads every key list used by the address service, including the two from this package.
        SchluessellisteProvider loader = SchluessellisteProvider.getInstance();
        loader.loadSchluesselliste(BundeslandSchluesselliste.class);
        loader.loadSchluesselliste(DienststelleSchluesselliste.class);
        loader.loadSchluesselliste(GemeindeSchluesselliste.class);
        loader.loadSchluesselliste(StaatSchluesselliste.class);
        loader.loadSchluesselliste(SuchbegriffSchluesselliste.class);
        loader.loadSchluesselliste(TkAnschlussTypSchluesselliste.class);
    }

    /**
     * Setzt eine eigene Berechtigungspruefung.
     * <p>
     * Solange keine eigene gesetzt ist, wird ein Standardobjekt verwendet.
     *
     * @param accessctrl
     *            Berechtigungspruefung, nicht <code>null</code>.
     */
    public void setAccessCtrl(AdresseAccessCtrl accessctrl) {
        this.accessCtrl = Objects.requireNonNull(accessctrl);
    }

    /**
     * Liefert die aktuelle Berechtigungspruefung.
     *
     * @return Berechtigungspruefung.
     */
    public AdresseAccessCtrl getAccessCtrl() {
        return accessCtrl;
    }

    // ********************************************************************
    // * Datenbank
    // ********************************************************************

    /**
     * <p>
     * Liefert die Klasse ueber welche die Datenbank auf Java abgebildet wird.
     * </p>
     *
     * @return Die Klasse, welche die Datenbank abbildet.
     */
    public static Class<Schema> getSchemaMapping() {
        return Schema.class;
    }

    /**
     * Leert die Caches der Adress- und Suchbegriffzuordnungsklassen.
     */
    public void flushCache() {
        // Fuer die Module
        FWDBAccess.unloadCache(getAdresseFactory().getAdresseClass());
        // Both the address class and the keyword mapping class come from the current factory, so
        // after setAdresseFactory the caches of the new classes are emptied.
        FWDBAccess.unloadCache(getAdresseFactory().getZuordSuchbegriffClass());
    }

    // ********************************************************************
    // * Adressverwaltung
    // ********************************************************************

    /**
     * Erstellt eine Adresse entsprechend der uebergebenen
     * {@link de.priletia.uis.fw.dienste.adressen.AdresseAttr}ibute.
     *
     * @param eineAdrKonfiguration
     *            Attribute der neu zu erstellenden Adresse.
     * @return Die Adresse.
     * @throws FWDBException
     *             Fehler bei der Erstellung.
     */
    public Adresse erstelleAdresse(AdresseAttr eineAdrKonfiguration) throws FWDBException {
        // The creation event is only fired when erstelle returns normally; a FWDBException skips
        // it.
        Adresse adresse = AdresseImpl.erstelle(this, eineAdrKonfiguration);
        fireAdresseErstellt(this, adresse);
        return adresse;
    }

    /**
     * Liefert die {@link Adresse} mit der uebergebenen ID.
     *
     * @param eineUisid
     *            ID der gesuchten Adresse.
     * @return Die Adresse.
     */
    public Adresse holeAdresse(FWUISID eineUisid) {
        Adresse adresse = AdresseImpl.hole(this, eineUisid);
        fireAdresseGeholt(this, adresse);
        return adresse;
    }

    /**
     * Suche nach Adressen mit Hilfe von {@link AdresseAttr}ibute.
     *
     * @param suchangaben
     *            {@link AdresseAttr}ibute als Suchdaten.
     * @return Alle passenden Adressen.
     * @throws FWDBException
     *             Der Datenbankzugriff ist fehlgeschlagen.
     */
    public Vector<Adresse> findeAdressen(AdresseAttr suchangaben) throws FWDBException {
        // Listeners are notified before the result is returned, with the very vector the caller
        // receives.
        Vector<AdresseImpl> adressen = AdresseImpl.finde(this, suchangaben);
        fireAdressenGefunden(this, adressen);
        return cast(adressen);
    }

    /**
     * Suche nach Adressen entsprechend des uebergebenen {@link Suchbegriff}es.
     *
     * @param einSuchbegriff
     *            Der Suchbegriff.
     * @return Alle passenden Adressen.
     * @throws FWDBException
     *             Der Datenbankzugriff ist fehlgeschlagen.
     */
    public Vector<Adresse> findeAdressen(Suchbegriff einSuchbegriff) throws FWDBException {
        Vector<AdresseImpl> adressen = AdresseImpl.finde(this, einSuchbegriff);
        fireAdressenGefunden(this, adressen);
        return cast(adressen);
    }

    /**
     * Aendert die Stammdaten der Adresse.
     *
     * @see #ersetzteAdresse(Adresse, AdresseAttr)
     *
     * @param eineAdresse
     *            Adresse, welche geaendert werden soll.
     * @param eineAdrKonfiguration
     *            Neue Attribute der Adresse.
     * @throws FWDBException
     *             Datenbankfehler.
     */
    public void aendereAdresse(Adresse eineAdresse, AdresseAttr eineAdrKonfiguration) throws FWDBException {
        // Only AdresseImpl instances are accepted; any other Adresse implementation fails with
        // ClassCastException.
        AdresseImpl adr = (AdresseImpl) eineAdresse;
        adr.aendere(this, eineAdrKonfiguration);
        fireAdresseGeaendert(this, adr);
    }

    /**
     * Ersetzt die Stammdaten der Adresse durch die uebergebenen Attribute.
     *
     * @param eineAdresse
     *            Adresse, welche ersetzt werden soll.
     * @param eineAdrKonfiguration
     *            Neue Attribute der Adresse.
     * @throws FWDBException
     *             Datenbankfehler.
     */
    public void ersetzteAdresse(Adresse eineAdresse, AdresseAttr eineAdrKonfiguration) throws FWDBException {
        // Same restriction as in aendereAdresse: the address must be an AdresseImpl.
        AdresseImpl adr = (AdresseImpl) eineAdresse;
        adr.ersetzte(this, eineAdrKonfiguration);
        fireAdresseErsetzt(this, adr);
    }

    /**
     * Ersetzt die Stammdaten der Adresse mit der uebergebenen ID durch die uebergebenen Attribute.
     *
     * @param uisid
     *            ID der Adresse, welche ersetzt werden soll.
     * @param attribute
     *            Neue Attribute der Adresse.
     * @throws FWDBException
     *             Datenbankfehler.
     */
    public void ersetzteAdresse(FWUISID uisid, AdresseAttr attribute) throws FWDBException {
        Adresse adresse = AdresseImpl.ersetzte(this, uisid, attribute);
        fireAdresseErsetzt(this, adresse);
    }

    /**
     * Loesche Adresse.
     *
     * @param adresse
     *            Die zu loeschende Adresse.
     * @throws FWDBException
     *             Datenbankfehler.
     */
    public void loescheAdresse(Adresse adresse) throws FWDBException {
        // The event carries the passed object itself, not a freshly loaded copy.
        FWUISID uisid = adresse.getFWUISID();
        AdresseImpl.loesche(this, uisid);
        fireAdresseGeloescht(this, adresse);
    }

    /**
     * Loescht die Adresse mit der uebergebenen ID.
     *
     * @param uisid
     *            ID der zu loeschenden Adresse.
     * @throws FWDBException
     *             Datenbankfehler.
     */
    public void loescheAdresse(FWUISID uisid) throws FWDBException {
        // The address is fetched before deletion so the event can carry the object; after loesche
        // it could no longer be loaded.
        Adresse adresse = AdresseImpl.hole(this, uisid);
        AdresseImpl.loesche(this, uisid);
        fireAdresseGeloescht(this, adresse);
    }

    /**
     * Loescht die uebergebenen Adressen in einer Transaktion des aktuellen Verhaltens. Waehrend
     * der Transaktion wird intern {@link Verhalten#KEIN_COMMIT} verwendet.
     *
     * @param adressliste
     *            Liste mit {@link Adresse}n die zu loeschen sind.
     * @throws FWDBException
     *             Datenbankfehler.
     */
    public void loescheAdressen(final List<? extends Adresse> adressliste) throws FWDBException {

        Verhalten aktuellesVerhalten = getVerhalten();
        // The transaction runs on the behaviour captured above, while the field is switched to
        // KEIN_COMMIT so that nested calls during the loop do not start their own commit; the
        // finally block restores it even when the transaction aborts.
        verhalten = Verhalten.KEIN_COMMIT;
        FWTransactionAbortedException error = null;
        try {
            // With IMPLIZIT_COMMIT all deletions are committed together by
            // FWDBAccess.runTransaction; with KEIN_COMMIT the loop just runs and any Throwable is
            // wrapped in a FWTransactionAbortedException.
            aktuellesVerhalten.runTransaction(new FWTransaction() {
                @Override
                public void run() throws FWDBException {
                    for (Adresse adresse : adressliste) {
                        FWUISID uisid = adresse.getFWUISID();
                        AdresseImpl.loesche(Adressdienst.this, uisid);
                    }
                }
            });
        }
        catch (FWTransactionAbortedException ex) {
            // The abort is held here and only rethrown after the behaviour has been restored in
            // finally, so the caller sees the original cause rather than the wrapper.
            error = ex;
        }
        finally {
            verhalten = aktuellesVerhalten;
        }

        if (error != null) {
            // throwFWDBException always throws, so fireAdressenGeloescht is not called.
            throwFWDBException(error.getOriginal());
        }

        // Listeners get one event for the whole list, and only after the transaction; an empty
        // list still fires this event.
        fireAdressenGeloescht(this, adressliste);
    }

    /**
     * Ohne Funktion; liefert die uebergebenen Adressen unveraendert zurueck.
     *
     * @see SortierKonfiguration
     * @param adressliste
     *            Die Adressen.
     * @param konfiguration
     *            {@link SortierKonfiguration}.
     * @return Die unveraenderten Adressen.
     *
     */
    @Deprecated
    public Vector<Adresse> sortiereAdressen(Vector<Adresse> adressliste, SortierKonfiguration konfiguration) {
        return adressliste;
    }

    /**
     * Ohne Funktion.
     *
     * @param adressliste
     *            Die zu exportierenden Adressen.
     * @param konfiguration
     *            {@link ExportKonfiguration}.
     *
     */
    @Deprecated
    public void exportiereAdressen(Vector<? extends Adresse> adressliste, ExportKonfiguration konfiguration) {
    }

    /**
     * Ohne Funktion.
     *
     * @param konfiguration
     *            Wie werden die Adressen importiert.
     */
    @Deprecated
    public void importiereAdressen(ImportKonfiguration konfiguration) {
    }

    /**
     * Sucht alle Zuordnungen, in denen die Adresse auf der ersten Seite der Zuordnung mitspielt.
     *
     * @param adresse
     *            Die Adresse.
     * @return Eine Liste aller Zuordnungen mit der UISID der Adresse auf der ersten Seite; leer,
     *         wenn die Adresse keine UISID hat.
     *
     */
    public List<Zuordnung> findeZuordnungen(Adresse adresse) {
        FWUISID uisid = adresse.getFWUISID();
        // An unsaved address has no UISID, so an empty mutable list is returned instead of
        // querying with a null filter value.
        if (uisid == null) {
            return new ArrayList<Zuordnung>();
        }

        // Filters on the first side only; mappings where the address is on the second side are not
        // found.
        ZuordnungenFilter f = new ZuordnungenFilter().setUisid1(uisid);
        return getZuordnungsDienst().findeZuordnungen(f);
    }

    // ********************************************************************
    // * Utility
    // ********************************************************************
    /**
     * Vergleicht, ob das Verfahren der Adresse mit dem Verfahren des Benutzerkontextes uebereinstimmt.
     *
     * @param adr Die Adresse.
     * @return <i>true</i>, wenn die Adresse kein Verfahren hat oder die Verfahren uebereinstimmen.
     */
    public boolean pruefeVerfahren(Adresse adr) {
        Verfahren av = adr.getVerfahren();
        // Without a user context the comparison is against null, so any address that has a
        // Verfahren then fails the check.
        Verfahren v = (benutzerKontext == null) ? null : benutzerKontext.getVerfahren();
        // An address without a Verfahren always passes; otherwise equality with the context's
        // Verfahren decides.
        return av == null || av.equals(v);
    }
    /**
     * Prueft ob die aktuelle Adresse geaendert werden soll.
     *
     * @param comp
     *            Parent-Component des notwendigen Dialogs.
     * @param adr
     *            Die Adresse, welche geaendert werden soll.
     * @return false, wenn die Aenderung nicht ausgefuehrt werden soll.
     */
    public boolean pruefeAendern(Component comp, Adresse adr) {
        try {
            // A failed write check shows its message and vetoes before the Verfahren question is
            // asked.
            getAccessCtrl().checkWrite(adr, getBenutzerKontext());
        }
        catch (FWDBException ex) {
            JOptionPane.showMessageDialog(comp, ex.getMessage(), TITLE, JOptionPane.WARNING_MESSAGE);
            return false;
        }

        if (!pruefeVerfahren(adr)) {
            // Only the first option counts as consent; any other answer vetoes the change.
            int option = showVerfahrenDialog(comp, adr, "Wollen Sie die \u00c4nderungen trotzdem abspeichern?");
            if (option != 0)
                return false;
        }
        return true;
    }
    /**
     * Prueft ob die aktuelle Adresse geloescht werden soll.
     *
     * @param comp
     *            Parent-Component des notwendigen Dialogs.
     * @param adr
     *            Die Adresse, welche geloescht werden soll.
     * @return false, wenn die Loeschung nicht ausgefuehrt werden soll.
     */
    public boolean pruefeLoeschen(Component comp, Adresse adr) {
        try {
            // Checks run in a fixed order, each able to veto: permission, then Verfahren, then
            // existing mappings.
            getAccessCtrl().checkDelete(adr, getBenutzerKontext());
        }
        catch (FWDBException ex) {
            JOptionPane.showMessageDialog(comp, ex.getMessage(), TITLE, JOptionPane.WARNING_MESSAGE);
            return false;
        }

        if (!pruefeVerfahren(adr)) {
            int option = showVerfahrenDialog(comp, adr, "Wollen Sie die Adresse trotzdem l\u00f6schen?");
            if (option != 0)
                return false;
        }

        // Only mappings with this address on the first side are listed; an address without a UISID
        // yields an empty list and no dialog.
        List<Zuordnung> zuordnungen = findeZuordnungen(adr);
        if (!zuordnungen.isEmpty()) {
            // The dialog lists the mappings themselves so the user sees what else will be deleted.
            int option =
                showZuordnungenDialog(comp, adr, zuordnungen,
                                      "Wollen Sie die Adresse und alle Zuordnungen l\u00f6schen?");
            if (option != 0)
                return false;
        }

        return true;
    }
    /**
     * Falls back from long name to short name to the numeric id, treating null and empty strings
     * alike; v must not be null, so callers only reach this when pruefeVerfahren has failed, which
     * implies the address has a Verfahren.
     */
    private static String identifyVerfahren(Verfahren v) {
        String name = v.getLangname();
        if (name == null || name.length() == 0) {
            name = v.getKurzname();
            if (name == null || name.length() == 0) {
                name = String.valueOf(v.id);
            }
        }

        return name;
    }
    private static int showVerfahrenDialog(Component comp, Adresse adr, String msg) {
        Object[] options = { "Ja", "Nein" };

        int option =
            JOptionPane.showOptionDialog(comp, "Die Adresse \"" + adr.getIdentificationName() + "\"\n"
                                               + "wurde vom EDV-Verfahren " + identifyVerfahren(adr.getVerfahren())
                                               + " angelegt.\n\n" + msg, TITLE, JOptionPane.DEFAULT_OPTION,
                                         JOptionPane.WARNING_MESSAGE, null, options, options[1]);

        // Only "Ja" (index 0, equal to OK_OPTION) maps to 0; "Nein", closing the dialog
        // (CLOSED_OPTION, -1) and anything else map to 1, so the default is always refusal.
        return (option == JOptionPane.OK_OPTION) ? 0 : 1;
    }
    private int showZuordnungenDialog(Component comp, Adresse adresse, List<? extends Zuordnung> zuordnungen,
                                      String msg) {
        // One view is shared by all calls and reloaded with the current mappings each time, so it
        // must not be shown in two dialogs at once.
        ZuordnungenView view = getGlobalZuordnungenView();
        view.getBrowser().ladeZuordnungen(zuordnungen);
        JComponent viewComp = view.getComponent();
        // Fixed preferred size so the embedded browser gets room inside the option pane, which
        // otherwise sizes to its content.
        viewComp.setPreferredSize(new Dimension(580, 150));

        Object[] message =
            { "Die Adresse \"" + adresse.getIdentificationName() + "\"\n" + "besitzt noch die folgenden Zuordnungen:\n",
                "  ", viewComp, "  ", msg };

        Object[] options = { "Ja", "Nein" };
        int option =
            JOptionPane.showOptionDialog(comp, message, "Adresszuordnungen", JOptionPane.DEFAULT_OPTION,
                                         JOptionPane.WARNING_MESSAGE, null, options, options[1]);

        // Same mapping as in showVerfahrenDialog: only the first option yields 0, a closed dialog
        // counts as "Nein".
        return (option == JOptionPane.OK_OPTION) ? 0 : 1;
    }

    // ********************************************************************
    // * GUI
    // ********************************************************************
    //---------------------------------------------------------------------
    // - mGlobalZuordnungenView
    //---------------------------------------------------------------------
    private ZuordnungenView mGlobalZuordnungenView;

    //---------------------------------------------------------------------
    // - Zuordnungen-GUI
    //---------------------------------------------------------------------
    private ZuordnungenView getGlobalZuordnungenView() {
        // Created lazily on first use, so the browser is only built when an address with mappings
        // is being deleted.
        if (mGlobalZuordnungenView == null) {
            ZuordnungenBrowser browser =
                new ZuordnungenBrowser(getZuordnungsDienst(), ZuordnungenBrowserKonf.namingKonf());

            mGlobalZuordnungenView = new ZuordnungenView(browser);
        }
        return mGlobalZuordnungenView;
    }

    //---------------------------------------------------------------------
    // - Factory
    //---------------------------------------------------------------------

    /**
     * Setzt die GUIFactory.
     * 
     * @see GUIFactory
     * @param guiFactory
     *            {@link GUIFactory}, nicht <code>null</code>.
     */
    public void setGUIFactory(GUIFactory guiFactory) {
        this.guiFactory = Objects.requireNonNull(guiFactory);
    }

    /**
     * Liefert aktuelle GUIFactory.
     * 
     * @see GUIFactory
     * 
     * @return Die Guifactory.
     */
    public GUIFactory getGUIFactory() {
        return guiFactory;
    }

    //---------------------------------------------------------------------
    // - Adressdialoge
    //---------------------------------------------------------------------

    /**
     * Erzeugt einen Dialog, um Adressen anzuzeigen.
     *
     * @param frame
     *            Das Parent-{@link Frame}.
     * @param modal
     *            <code>true</code>, wenn der Dialog modal sein soll.
     * @return Der Dialog, um passende Daten anzuzeigen.
     */
    public AdresseStandardAnzeigeDialog erstelleAnzeigeDialog(Frame frame, boolean modal) {
        return new AdresseStandardAnzeigeDialog(frame, modal, this);
    }

    /**
     * Erzeugt einen Dialog, um eine Adresse anzuzeigen.
     *
     * @param frame
     *            Das Parent-{@link Frame}.
     * @param modal
     *            <code>true</code>, wenn der Dialog modal sein soll.
     * @param adresse
     *            Die Adresse, welche Angezeigt werden soll.
     * @return Der Dialog, um passende Daten anzuzeigen.
     */
    public AdresseStandardAnzeigeDialog erstelleAnzeigeDialog(Frame frame, boolean modal, Adresse adresse) {
        return new AdresseStandardAnzeigeDialog(frame, modal, this, adresse);
    }

    /**
     * Liefert einen Dialog zum Eingeben von Adressen.
     *
     * @param frame
     *            Das Parent-{@link Frame}.
     * @param modal
     *            <code>true</code>, wenn der Dialog modal sein soll.
     * @return Der Dialog, in welchem Adressen eingegeben werden.
     */
    public JDialog erstelleEingabeDialog(Frame frame, boolean modal) {
        return new AdresseStandardEingabeDialog(frame, modal, this);
    }

    /**
     * Liefert einen Dialog zum Kopieren von Adressen.
     *
     * @param frame
     *            Das Parent-{@link Frame}.
     * @param modal
     *            <code>true</code>, wenn der Dialog modal sein soll.
     * @param adresse
     *            Adresse, welche kopiert werden soll.
     * @return Der Dialog, in welchem Adressen eingegeben werden.
     */
    public JDialog erstelleKopieDialog(Frame frame, boolean modal, Adresse adresse) {
        return new AdresseStandardKopieDialog(frame, modal, this, adresse);
    }

    /**
     * Liefert einen Dialog zum Veraendern von Adressen.
     * <p>
     * Ist die {@link Adresse} nicht <code>null</code> und darf sie nicht geaendert werden, wird
     * nach einer Meldung ein {@link AdresseStandardAnzeigeDialog} geliefert.
     *
     * @param frame
     *            Das Parent-{@link Frame}.
     * @param modal
     *            <code>true</code>, wenn der Dialog modal sein soll.
     * @param adresse
     *            Adresse, welche geaendert werden soll. Darf <code>null</code> sein.
     * @return Der Dialog, um Adressen zu editieren.
     */
    public JDialog erstelleAenderungDialog(Frame frame, boolean modal, Adresse adresse) {
        try {
            // A null address skips the permission check and opens an empty change dialog.
            if (adresse != null) {
                getAccessCtrl().checkWrite(adresse, getBenutzerKontext());
            }
        }
        catch (FWDBException ex) {
            JOptionPane.showMessageDialog(frame, ex.getMessage(), TITLE, JOptionPane.WARNING_MESSAGE);
            // Without write permission the user is shown the address read-only instead of getting
            // no dialog at all.
            return erstelleAnzeigeDialog(frame, modal, adresse);
        }

        return new AdresseStandardAenderungDialog(frame, modal, this, adresse);
    }

    /**
     * Liefert einen Dialog zur Suche von Adressen.
     *
     * @param frame
     *            Das Parent-{@link Frame}.
     * @param modal
     *            <code>true</code>, wenn der Dialog modal sein soll.
     * @return Der Dialog, um Adressen zu suchen.
     */
    public JDialog erstelleSucheDialog(Frame frame, boolean modal) {
        return new AdresseStandardSucheDialog(frame, modal, this);
    }

    /**
     * Erzeugt einen Dialog, um Adressen in einer Tabelle anzuzeigen.
     *
     * @param frame
     *            Das Parent-{@link Frame}.
     * @param modal
     *            <code>true</code>, wenn der Dialog modal sein soll.
     * @param adressen
     *            Die Adressen, welche angezeigt werden soll.
     * @return Der Dialog, um Adressen anzuzeigen.
     */
    public JDialog erstelleTableDialog(Frame frame, boolean modal, Vector<Adresse> adressen) {
        return new AdresseStandardTableDialog(frame, modal, adressen);
    }

    // ********************************************************************
    // * Adressdialogteile
    // ********************************************************************

    /**
     * Erzeugt einen Panel mit welchem Adressen in einer Tabelle angezeigt werden.
     *
     * @return Das Panel, welches die Adressen in einer Tabelle anzeigt.
     */
    public AdresseStandardTablePanel erstelleTablePanel() {
        return new AdresseStandardTablePanel();
    }

    /**
     * Erzeugt einen Panel mit welchem Adressen in einer Tabelle angezeigt werden.
     *
     * @param adressen
     *            Initialdaten
     * @return Das Panel, welches die Adressen in einer Tabelle anzeigt.
     */
    public AdresseStandardTablePanel erstelleTablePanel(Vector<Adresse> adressen) {
        return new AdresseStandardTablePanel(adressen);
    }

    // ********************************************************************
    // * Adressbuch
    // ********************************************************************

    /**
     * Erzeugt ein standard Adressbuch des Adressdienstes.
     *
     * @param parentFrame
     *            Das Parentframe.
     * @return Das Adressbuch.
     */
    public AdressbuchStandardInternalFrame erstelleAdressbuch(Frame parentFrame) {
        return new AdressbuchStandardInternalFrame(parentFrame, this);
    }

    // ********************************************************************
    // * Notification/AdressdienstListener
    // ********************************************************************

    /**
     * Fuegt einen AdressdienstListener hinzu.
     * 
     * @param listener 
     *          Listner zur Behandlung von AdressdienstEvents.
     */
    public void addAdressdienstListener(AdressdienstListener listener) {
        listenerList.add(AdressdienstListener.class, listener);
    }

    /**
     * Entfernt einen AdressdienstListener.
     * 
     * @param listener 
     *          Listner zur Behandlung von AdressdienstEvents.
     */
    public void removeAdressdienstListener(AdressdienstListener listener) {
        listenerList.remove(AdressdienstListener.class, listener);
    }

    /**
     * Verteilt das AdressdienstEvent an alle interessierten AdressdienstListener.
     *
     * @param source Quelle des Events.
     * @param adresse Die Adresse.
     */
    protected void fireAdresseErstellt(Object source, Adresse adresse) {
        Object[] listeners = listenerList.getListenerList();
        AdressdienstEvent e = null;

        // EventListenerList stores pairs (class, listener), hence the step of 2; iterating from
        // the end notifies the most recently added listener first. With 3 listeners the array has
        // 6 entries and i runs 4, 2, 0.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AdressdienstListener.class) {
                // The event is built lazily, so no object is created when no listener is
                // registered, and all listeners share the same instance.
                if (e == null) {
                    e = new AdressdienstEvent(source, adresse);
                }
                ((AdressdienstListener) listeners[i + 1]).adresseErstellt(e);
            }
        }
    }

    /**
     * Verteilt das AdressdienstEvent an alle interessierten AdressdienstListener.
     *
     * @param source Quelle des Events.
     * @param adresse Die Adresse.
     */
    protected void fireAdresseGeholt(Object source, Adresse adresse) {
        Object[] listeners = listenerList.getListenerList();
        AdressdienstEvent e = null;

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AdressdienstListener.class) {
                if (e == null) {
                    e = new AdressdienstEvent(source, adresse);
                }
                ((AdressdienstListener) listeners[i + 1]).adresseGeholt(e);
            }
        }
    }

    /**
     * Verteilt das AdressdienstEvent an alle interessierten AdressdienstListener.
     *
     * @param source Quelle des Events.
     * @param adressen Liste mit Adressen.
     */
    protected void fireAdressenGefunden(Object source, List<? extends Adresse> adressen) {
        Object[] listeners = listenerList.getListenerList();
        AdressdienstEvent e = null;

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AdressdienstListener.class) {
                if (e == null) {
                    e = new AdressdienstEvent(source, adressen);
                }
                ((AdressdienstListener) listeners[i + 1]).adressenGefunden(e);
            }
        }
    }

    /**
     * Verteilt das AdressdienstEvent an alle interessierten AdressdienstListener.
     *
     * @param source Quelle des Events.
     * @param adresse Die Adresse.
     */
    protected void fireAdresseGeaendert(Object source, Adresse adresse) {
        Object[] listeners = listenerList.getListenerList();
        AdressdienstEvent e = null;

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AdressdienstListener.class) {
                if (e == null) {
                    e = new AdressdienstEvent(source, adresse);
                }
                ((AdressdienstListener) listeners[i + 1]).adresseGeaendert(e);
            }
        }
    }

    /**
     * Verteilt das AdressdienstEvent an alle interessierten AdressdienstListener.
     *
     * @param source Quelle des Events.
     * @param adresse Die Adresse.
     */
    protected void fireAdresseErsetzt(Object source, Adresse adresse) {
        Object[] listeners = listenerList.getListenerList();
        AdressdienstEvent e = null;

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AdressdienstListener.class) {
                if (e == null) {
                    e = new AdressdienstEvent(source, adresse);
                }
                ((AdressdienstListener) listeners[i + 1]).adresseErsetzt(e);
            }
        }
    }

    /**
     * Verteilt das AdressdienstEvent an alle interessierten AdressdienstListener.
     *
     * @param source Quelle des Events.
     * @param adresse Die Adresse.
     */
    protected void fireAdresseGeloescht(Object source, Adresse adresse) {
        Object[] listeners = listenerList.getListenerList();
        AdressdienstEvent e = null;

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AdressdienstListener.class) {
                if (e == null) {
                    e = new AdressdienstEvent(source, adresse);
                }
                ((AdressdienstListener) listeners[i + 1]).adresseGeloescht(e);
            }
        }
    }

    /**
     * Verteilt das AdressdienstEvent an alle interessierten AdressdienstListener.
     *
     * @param source Quelle des Events.
     * @param adressen Liste mit Adressen.
     */
    protected void fireAdressenGeloescht(Object source, List<? extends Adresse> adressen) {
        Object[] listeners = listenerList.getListenerList();
        AdressdienstEvent e = null;

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AdressdienstListener.class) {
                if (e == null) {
                    e = new AdressdienstEvent(source, adressen);
                }
                ((AdressdienstListener) listeners[i + 1]).adressenGeloescht(e);
            }
        }
    }

    /**
     * Verteilt die Aufforderung, alle Daten zu aktualisieren.
     */
    public void fireAktualisieren() {
        Object[] listeners = listenerList.getListenerList();
        AdressdienstEvent e = null;

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AdressdienstListener.class) {
                if (e == null) {
                    // The refresh event carries no address; the source is always this service.
                    e = new AdressdienstEvent(this, null);
                }
                ((AdressdienstListener) listeners[i + 1]).aktualisieren(e);
            }
        }
    }

    // ********************************************************************
    // * Private Stuff
    // ********************************************************************

    /**
     * Liefert den Vector mit dem allgemeineren Elementtyp.
     *
     */
    private static <E> Vector<E> cast(Vector<? extends E> impl) {
        // Safe as a read-only view only: the returned Vector is the same object as the AdresseImpl
        // vector, so adding a non-AdresseImpl element through it would break users of the original
        // type.
        @SuppressWarnings({ "unchecked" })
        Vector<E> ret = (Vector<E>) impl;
        return ret;
    }

    /**
     * Wirft <var>t</var> selbst, wenn es eine {@link FWDBException}, {@link RuntimeException}
     * oder ein {@link Error} ist, und verpackt {@link DbcError} bzw. {@link DbcException} in eine
     * {@link FWDBException}. Andere Throwables werden ebenfalls in eine {@link FWDBException}
     * verpackt.
     *
     * @param t
     *            Die aufgetretene Exception.
     * @throws FWDBException
     *             <var>t</var> selbst oder die {@link FWDBException}, in welche <var>t</var>
     *             eingepackt wurde.
     */
    static void throwFWDBException(Throwable t) throws FWDBException {
        // Order matters: FWDBException is tested first so it is rethrown unchanged, and Dbc types
        // are tested before RuntimeException so that a Dbc type which is also unchecked gets
        // wrapped rather than passed through.
        if (t instanceof FWDBException) {
            throw (FWDBException) t;
        }
        if ((t instanceof DbcError) || (t instanceof DbcException)) {
            throw new FWDBException(t);
        }
        if (t instanceof RuntimeException) {
            throw (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        // Any other checked Throwable is wrapped as well, so this method always throws.
        throw new FWDBException(t);
    }
}
