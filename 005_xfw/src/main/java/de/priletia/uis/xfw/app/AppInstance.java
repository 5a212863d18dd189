package de.priletia.uis.xfw.app;

import de.priletia.uis.fw.FWError;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWLoginAbortedException;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.DbcException;
import de.priletia.uis.fw.dbconnect.SchemaMapping;
import de.priletia.uis.fw.dienste.adressen.Adressdienst;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;
import de.priletia.uis.fw.gui.AlignedLayout;
import de.priletia.uis.fw.util.FWDateTime;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.annotation.Published;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.GuiUtility;
import de.priletia.uis.xfw.gui.LookAndFeelAdaption;
import de.priletia.uis.xfw.gui.action.bdo.BdoActionExecuter;
import de.priletia.uis.xfw.gui.aktivitaet.Aktivitaet;
import de.priletia.uis.xfw.gui.aktivitaet.AktivitaetenVerwalter;
import de.priletia.uis.xfw.gui.aktivitaet.DefaultAktivitaet;
import de.priletia.uis.xfw.gui.aktivitaet.DefaultAktivitaetMonitor;
import de.priletia.uis.xfw.gui.aktivitaet.StandardAktivitaet;
import de.priletia.uis.xfw.gui.window.AppEditor;
import de.priletia.uis.xfw.gui.window.AppFrame;
import de.priletia.uis.xfw.gui.window.AppMainFrame;
import de.priletia.uis.xfw.gui.window.InternalFrameManager;
import de.priletia.uis.xfw.gui.window.SplashScreen;
import de.priletia.uis.xfw.schluessel.SchluesselVerwalter;
import de.priletia.uis.xfw.service.BsProvider;
import de.priletia.uis.xfw.task.client.TaskClientVerwalter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Klasse als Rahmenbeschreibung einer zu verwaltenden UIS-Anwendungsinstanz.
 * Einer Instanz einer UIS-Anwendung sind gemäß dieser Klasse folgende Daten zu
 * entnehmen bzw. einzustellen:
 * <ul>
 * <li>Anmeldung
 * <ul>
 * <li>Benutzername
 * <li>Kennwort (für den Benutzer)
 * <li>Datenbankbenutzername
 * <li>Kennwort (für den Datenbankbenutzer)
 * </ul>
 * <li>Datenbank
 * <ul>
 * <li>JDBC Treiber
 * <li>SessionParams (für die Anmeldesession)
 * </ul>
 * <li>Beschreibung
 * <ul>
 * <li>Standardtitel (für Programmfenster)
 * <li>Verfahren- bzw. Dienststelle-Belegung
 * </ul>
 * </ul>
 * <p>
 * Neben der Methode <code>getInstance</code> gibt es Setter um
 * die Instanzdaten einzustellen. Beim Öffnen wird ein Dialog zur Eingabe der
 * Anmeldedaten vor der DB-Verbindung angezeigt. Schließlich verschwindet der
 * Splashscreen im Rahmen von <code>start</code>, und das Hauptfenster erscheint.
 * <p>
 * Mit der Methode <code>close</code> werden noch offene Editoren und
 * Aktivitäten des aktuellen Benutzers abgefragt bzw. beendet.
 * <p>
 * Die Klasse <code>AppInstance</code> ist konzipiert als
 * Singleton, d.h. es gibt genau ein Objekt dieser Klasse.
 * <p>
 * Sie besitzt ferner die fachliche Methode <code>preloadObjects</code>, mit
 * welcher (UIS-)Objekte in den Cache für die Laufzeit vorgeladen werden können.
 * Cadenza wird nur beim Preload der Tools mit beachtet.
 */
@Published
public class AppInstance {
    private static final Logger logger = LoggerFactory.getLogger(AppInstance.class);

    /**
     * Singleton-Instanz.
     */
    private static AppInstance mInstance = new AppInstance();

    /**
     * mInstance can be replaced through setInstance, so callers should fetch it anew rather than
     * cache it across a replacement.
     */
    public static synchronized AppInstance getInstance() {
        return mInstance;
    }

    /**
     * Lets a subclass install itself as the singleton; this write is not synchronized, unlike
     * getInstance.
     */
    public static void setInstance(AppInstance instance) {
        mInstance = instance;
    }

    private SplashScreen mSplash = null;

    private final Aktivitaet mInitAktivitaet = new DefaultAktivitaet();

    private JFrame mAppFrame;

    public String getTitle() {
        return "";
    }

    public String getTitleVersion() {
        return getTitle();
    }

    public final void setBenutzer(String benutzer) {
        AppUserAuth.getInstance().setUser(benutzer);
    }

    public final void setJdbcUser(String jdbcUser) {
        AppUserAuth.getInstance().setJdbcUser(jdbcUser);
    }

    public final void setPasswort(String passwort) {
        AppUserAuth.getInstance().setPassword(passwort);
    }

    public final void setJdbcPasswort(String jdbcPasswort) {
        AppUserAuth.getInstance().setJdbcPassword(jdbcPasswort);
    }

    public final void setDienststelle(Dienststelle d) {
        AppSettings.getInstance().setEigeneDienststelle(d);
    }

    public final void setVerfahren(Verfahren v) {
        AppSettings.getInstance().setVerfahren(v);
    }

    public final String getProperty(String key, String def) {
        return AppSettings.getInstance().getProperty(normalizePropertyKey(key), def);
    }

    public final void setProperty(String key, String value) {
        AppSettings.getInstance().setProperty(normalizePropertyKey(key), value);
    }

    protected String normalizePropertyKey(String key) {
        return key;
    }

    /**
     * Gibt an, ob die Anwendungsinstanz geöffnet ist.
     */
    private boolean mOpened;

    /**
     * Opening is idempotent: a second call while open does nothing.
     */
    public final void open() throws FWException {
        if (mOpened) {
            return;
        }

        try {
            doOpen();
            // mOpened is set only after doOpen returns normally, so the finally block runs close()
            // on any exception, including an aborted login, and the exception still propagates.
            mOpened = true;
        } finally {
            if (!mOpened)
                close();
        }
    }

    /**
     * Reuses the open state: when already open only the connection is renewed, otherwise a full
     * open with interactive login runs.
     */
    public final void reopen() throws FWException {
        if (isOpen()) {
            doReopen();
        } else {
            open();
        }
    }

    public final boolean isOpen() {
        return mOpened;
    }

    /**
     * Returns whether the instance is closed afterwards; if doClose refuses, for example after a
     * user cancel, the instance stays open and false is returned.
     */
    public final boolean close(boolean interactive, Component comp) {
        if (doClose(interactive, comp)) {
            mOpened = false;
        }
        return !mOpened;
    }

    public final boolean close() {
        return close(false, null);
    }

    public final boolean close(boolean interactive) {
        return close(interactive, null);
    }

    protected void doOpen() throws FWException {
        openDBContext();
    }

    protected void doReopen() throws FWException {
        reopenDBContext();
    }

    protected boolean doClose(boolean interactive, Component comp) {
        return cleanup(interactive, comp);
    }

    public boolean cleanup(boolean interactive, Component comp) {

        // Without a given component, dialogs and the wait cursor attach to the main frame, which
        // may itself be null before the GUI exists.
        if (comp == null)
            comp = getAppFrame();
        try {
            // Only an interactive close asks about tools, unsaved editors and running activities;
            // a non-interactive close goes straight to finishing the task clients.
            if (interactive) {

                // Alle Tools beenden
                BdoActionExecuter.getInstance().alleSchliessen(comp);

                // An editor that refuses to stop editing cancels the whole close.
                if (!closeAppEditors(comp))
                    return false;

                // Noch aktive Threads?
                checkAktivitaeten(comp);
            }

        } catch (PropertyVetoException pve) {
            // A PropertyVetoException means the user cancelled in checkAktivitaeten.
            return false;
        }

        // The wait cursor set here is always reset in the finally block below.
        Functions.mouseWait(comp);

        try {
            TaskClientVerwalter.finish(interactive, comp);

        } catch (PropertyVetoException ex) {
            // A veto from the task clients cancels the close; any other exception is swallowed, so
            // the close counts as successful.
            return false;
        } catch (Exception e) {
        } finally {
            Functions.mouseDefault(comp);
        }

        return true;
    }

    /**
     * Beendet die Editiervorgänge offener AppEditoren. Es werden alle gefunden
     * Editoren befragt.
     * <p>
     *
     * @param comp Komponente für Meldungen
     * @return <code>true</code>, wenn es ok ist, dass das Programm beendet wird.
     */
    protected boolean closeAppEditors(Component comp) {
        // Editors are queried in window order and the first refusal stops the loop, so later
        // editors are not asked.
        AppEditor[] appEditors = getAppEditors();
        for (AppEditor editor : appEditors) {
            if (editor.isEditing()) {
                if (!editor.stopEditing()) {
                    return false;
                }
            }
        }
        return true;
    }

    public AppEditor[] getAppEditors() {
        Window[] windows = Window.getWindows();
        List<AppEditor> list = new ArrayList<>(windows.length);
        for (Window w : windows) {
            // Hidden windows are skipped, so disposed or invisible editors do not block closing.
            if (w.isShowing()) {
                AppEditor editor = null;
                if (w instanceof AppEditor) {
                    editor = (AppEditor) w;
                } else if (w instanceof AppFrame) {
                    // Bei einem AppFrame wird dessen eventuell vorhandener
                    // AppEditor verwendet
                    editor = ((AppFrame) w).getAppEditor();
                }
                if (editor != null) {
                    list.add(editor);
                }
            }
        }

        AppEditor[] result = new AppEditor[list.size()];
        return list.toArray(result);
    }

    /**
     * Überprüfung der Anwendungsaktivitäten beim Beenden.
     * <p>
     *
     * @param comp
     * @throws PropertyVetoException wenn Abbruch vom Benutzer gewünscht wird.
     */
    protected void checkAktivitaeten(Component comp) throws PropertyVetoException {
        final AktivitaetenVerwalter av = AktivitaetenVerwalter.getInstance();

        // With no running activities the user is not asked at all.
        List<Aktivitaet> aktList = av.getAll();
        if (aktList.isEmpty()) {
            return;
        }

        String info = "";
        for (Aktivitaet akt : aktList) {
            String s = akt.toString();
            if (s != null) {
                info += s + "\n";
            }
        }
        // Any answer other than Yes, including closing the dialog, vetoes the close.
        int n = JOptionPane.showConfirmDialog(Functions.getFrame(comp),
                "Die folgenden Aktivitäten sind noch nicht beendet:\n" + info + "\nSollen diese Aktivitäten abgebrochen werden?",
                Functions.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

        if (n != 0) {
            throw new PropertyVetoException("Cancelled", null);
        }

        // Abbruch wird bei allen Aktivitaeten veranlasst
        for (Aktivitaet akt : aktList) {
            av.abort(akt);
        }

        // abort only requests termination, so activities may still be running and are queried
        // again.
        aktList = av.getAll();

        if (!aktList.isEmpty()) {
            // Aktivitaet anlegen und starten, wartet bis nur noch sie selbst laeuft
            StandardAktivitaet akt = new StandardAktivitaet("Die laufenden Aktivitäten werden abgebrochen...") {
                @Override
                protected boolean body() {
                    setProgressUnknown();
                    setAbortEnabled(false);
                    setStatus("Bitte haben Sie noch etwas Geduld.");
                    try {
                        // The waiting activity itself is registered, so it waits until it is the
                        // only one left, checking every 2 seconds. An interrupt or other exception
                        // ends the wait early but still reports success.
                        while (av.getAll().size() > 1) {
                            Thread.sleep(2000);
                        }
                        return true;
                    } catch (Exception e) {
                        return true;
                    }
                }
            };
            // Starts modally, so checkAktivitaeten returns only after the other activities have
            // stopped.
            av.startModal(akt, comp);
        }
    }

    /**
     * Setzt den externen Hauptdesktop als Desktop für die
     * Fensterverwaltung.
     *
     * @param d
     */
    public final void setExternalDesktop(JDesktopPane d) {
        InternalFrameManager.init(d);
    }

    /**
     * Desktop der Anwendung
     *
     * @return Hauptdesktop
     */
    public JDesktopPane getDesktop() {
        return InternalFrameManager.getInstance().getDesktop();
    }

    /**
     * Liefert das Hauptfenster der Anwendung.
     *
     * @return Das Hauptfenster oder <code>null</code> falls noch keines erzeugt
     *         wurde.
     */
    public JFrame getAppFrame() {
        // Falls back to the frame around the desktop, which covers a desktop set from outside
        // through setExternalDesktop.
        return mAppFrame != null ? mAppFrame : Functions.getFrame(getDesktop());
    }

    /**
     * Hauptfenster eröffnen
     */
    public void openGUI() {
        // Bereits geoeffnet?
        JFrame frame = getAppFrame();
        // An existing frame is only shown again; the splash is closed only on the first creation.
        if (frame != null) {
            Functions.openWindow(frame);

        } else {
            // Hauptfenster erzeugen
            mAppFrame = createAppFrame();
            Functions.init(mAppFrame, getTitle());

            // Splashscreen schliessen
            closeSplash();
        }
    }

    /**
     * Erzeugt das Hauptfenster der Anwendung.<br/>
     * <p>
     * Wird in <code>openGUI</code> zum Öffnen der GUI verwendet.
     *
     * @return Das (noch ungeöffnete) Hauptfenster der Anwendung.
     */
    protected JFrame createAppFrame() {
        AppMainFrame frame = new AppMainFrame(this);
        frame.init();
        return frame;
    }

    /**
     * Hauptfenster schliessen und Anwendung beenden
     *
     * @param interactive
     * @param comp
     *
     * @return <code>false</code>, wenn das Beenden abgebrochen wurde
     */
    public boolean closeGUI(boolean interactive, Component comp) {

        // Abfrage
        if (interactive) {
            if (comp == null) {
                comp = getAppFrame();
            }
            // Only an explicit Yes continues; No or closing the dialog cancels the exit.
            int n = JOptionPane.showConfirmDialog(Functions.getFrame(comp), "Möchten Sie die Anwendung wirklich beenden?",
                    Functions.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (n != JOptionPane.YES_OPTION) {
                return false;
            }
        }

        // Cleanup
        if (!close(interactive, comp)) {
            return false;
        }

        // Terminates the JVM, so the following return is reached only if the exit is blocked.
        System.exit(0);
        return true;
    }

    /**
     * Zeigt das gegebene Infopanel im Hauptfenster an, sofern dieses ein
     * <code>AppMainFrame</code> ist.
     * @param panel
     */
    public void showInfoPanel(JPanel panel) {
        final JFrame frame = getAppFrame();
        if (frame instanceof AppMainFrame) {
            // invokeAndWait runs the change on the GUI thread and waits for it, so the panel is
            // visible when this returns.
            GuiUtility.invokeAndWait(() -> ((AppMainFrame)frame).showInfoPanel(panel));
        }
    }

    /**
     * Ruft im Hauptfenster die Entfernen-Methode für das Infopanel auf.
     */
    public void hideInfoPanel() {
        final JFrame frame = getAppFrame();
        if (frame instanceof AppMainFrame) {
            GuiUtility.invokeAndWait(() -> ((AppMainFrame)frame).hideInfoPanel());
        }
    }

    /**
     * Erzeugt eine Infopanel mit dem angegebenen Titel und optional mit der
     * angegebenen Kindkomponente.
     * @param title Titel des Infopanels
     * @param comp Kindkomponente, optional
     * @return das Infopanel, einsatzbereit
     */
    public JPanel createInfoPanel(String title, JComponent comp) {
        JPanel infoPanel = new JPanel(new AlignedLayout());
        infoPanel.setBorder(BorderFactory.createEmptyBorder(14, 14, 14, 14));
        JLabel label = new JLabel(title);
        Font font = label.getFont();
        // Title is bold and one point larger than the label's default font, e.g. 12 pt becomes 13
        // pt.
        label.setFont(font.deriveFont(Font.BOLD, font.getSize() + 1));
        infoPanel.add(label);
        if (comp != null) {
            infoPanel.add(Box.createVerticalStrut(7));
            infoPanel.add(comp);
        }
        return infoPanel;
    }

    /**
     * Order matters: look and feel and splash come first so the login and preload progress can be
     * shown, then the database connection, then the main window, and tool preloading only after
     * the window is up.
     */
    public void start() throws FWException, FWLoginAbortedException {
        logger.info("gestartet: " + new FWDateTime());

        // Splashscreen hochfahren
        GuiUtility.invokeAndWait(() -> {
            setLookAndFeel();
            openSplash();
        });

        boolean success = false;

        // open() sits outside the try because it already closes itself on failure.
        open();
        try {
            // Vorladen?
            if (!AppSettings.getInstance().getQuickstart()) {
                // Vorladen der Objekte (hier: Schluessel, Benutzerobjekte)
                preloadObjects();
            }

            // Anzeige Hauptfenster
            GuiUtility.invokeAndWait(this::openGUI);
            success = true;

        } finally {
            // Any failure after open, during preloading or window creation, closes the instance
            // again before the exception propagates.
            if (!success)
                close();
        }

        // Vorladen der Werkzeuge und Cadenza (erst nach erfolgreichem
        // Oeffnen des Hauptfensters)
        preloadTools();
    }

    /**
     * Code, der nach dem Start der Anwendung ausgeführt wird.
     */
    private Runnable mRunAfterStart;

    /**
     * Setzt den Code, der nach dem Start der Anwendung ausgeführt wird.
     *
     * @param code
     */
    protected void initRunAfterStart(Runnable code) {
        mRunAfterStart = code;
    }

    /**
     * Stellt das Look&Feel ein.
     * <p>
     * Per Default wird das Look&Feel des Betriebssystems gesetzt.
     * <p>
     * Dies kann über die Property lookAndFeel festgelegt werden.
     */
    public void setLookAndFeel() {
        try {
            AppSettings settings = AppSettings.getInstance();
            String lookAndFeel = settings.getProperty(settings.prop_lookAndFeel, null);
            if (lookAndFeel == null || lookAndFeel.isEmpty()) {
                lookAndFeel = UIManager.getSystemLookAndFeelClassName();
            }
            UIManager.setLookAndFeel(lookAndFeel);
        } catch (Exception ex) {
            // A look-and-feel failure is only logged; the adaptation below still runs and startup
            // continues.
            logger.error("", ex);
        }

        // Anpassungen des Look&Feel anwenden
        new LookAndFeelAdaption().apply();
    }

    /**
     * Vorladen von Schlüsseln und Objekten
     */
    protected void preloadObjects() throws FWException {
        preloadKeys(getInitAktivitaet());
        preloadBDOs(getInitAktivitaet());
    }

    /**
     * Vorladen der Werkzeuge und evtl. Cadenza
     */
    protected void preloadTools() {
        // The after-start code runs once at most; it is cleared after running.
        if (mRunAfterStart != null) {
            // Nach dem Start auszufuehrenden Code im GUI-Thread ausfuehren
            GuiUtility.invokeAndWait(mRunAfterStart);
            mRunAfterStart = null;
        }

        // Values of 0 or less skip the Cadenza initialisation and its info panel.
        int preloadTools = AppSettings.getInstance().getPreloadToolsValue();

        try {
            if (preloadTools > 0) {
                GuiUtility.invokeAndWait(() -> {

                    // Pseudo-Fortschritt, aufgrund starken Laufzeit-Schwankungsbreiten einfachster Fortschrittsbalken
                    JProgressBar bar = new JProgressBar();
                    Dimension dim = bar.getPreferredSize();
                    // Keeps the bar at least 10 pixels high.
                    dim.height = Math.max(10, dim.height);
                    bar.setPreferredSize(dim);
                    JPanel infoPanel = createInfoPanel("Cadenza wird vorbereitet...", bar);
                    bar.setIndeterminate(true);

                    showInfoPanel(infoPanel);
                });
                BsProvider.get().initCadenzaFramework();
            }

        } catch (Throwable ex) {
            // Catches Throwable so that a Cadenza failure only shows an error message and does not
            // end the already started application.
            ErrorHandler.handle("Bei der Initialisierung von Cadenza ist ein Fehler aufgetreten.\n", ex, Functions.getWindow(Functions.getMainComponent()));
        } finally {
            // Hides the info panel only in the case where it was shown.
            if (preloadTools > 0) {
                hideInfoPanel();
            }
        }
    }

    /**
     * Standard-Schemamapping mit den Schemata von Adress- und Zuordnungsdienst.
     */
    public static class DefaultSchemaMapping extends SchemaMapping {
        protected void describe() {
            importFrom(Adressdienst.getSchemaMapping());
            importFrom(ZuordnungsDienst.getSchemaMapping());
        }
    }

    // --------------------------------------
    // preloadBDOs
    // --------------------------------------

    /**
     * Lädt die konfigurierten BDO-Objekte vor.
     */
    public void preloadBDOs() throws FWException {
        preloadBDOs(getInitAktivitaet());
    }

    /**
     * Lädt die konfigurierten BDO-Objekte vor.
     *
     * @param aktivitaet
     */
    public void preloadBDOs(Aktivitaet aktivitaet) throws FWException {
        BenutzerobjektVerwalter.getInstance().preload(aktivitaet);
    }

    // --------------------------------------
    // preloadKeys
    // --------------------------------------

    /**
     * Lädt die konfigurierten Schlüssel vor.
     */
    public final void preloadKeys() throws FWException {
        preloadKeys(getInitAktivitaet());
    }

    /**
     * Lädt die konfigurierten Schlüssel vor.
     *
     * @param aktivitaet Aktivität
     */
    public void preloadKeys(Aktivitaet aktivitaet) throws FWException {
        SchluesselVerwalter.getInstance().preloadKeys(aktivitaet);
    }

    /**
     * @return Aktivitaet für Vordergrundoperationen (hier.: Init und
     *         Splashscreen-Anzeige).
     */
    protected Aktivitaet getInitAktivitaet() {
        return mInitAktivitaet;
    }

    /**
     * Spezielles Aktivitätsmonitorobjekt für die Anzeige im Splashscreen.
     */
    private static class SplashMonitor extends DefaultAktivitaetMonitor {
        private final SplashScreen mSplash;

        private int mNumberOfSteps = 0;
        private int mStepCount = 0;

        public SplashMonitor(SplashScreen splash) {
            mSplash = splash;
        }

        @Override
        public void setMainStatus(String text) {
            mSplash.showStatus(text);
        }

        @Override
        public void setStatus(String text) {
            mSplash.showStatus(text);
        }

        @Override
        public void setNumberOfSteps(int number) {
            // beendet?
            if (mStepCount >= mNumberOfSteps) {
                // ein neuer Vorgang beginnt
                mNumberOfSteps = number;
                mStepCount = 0;
            }
        }

        @Override
        public void step() {
            step(1);
        }

        @Override
        public void step(int n) {
            mStepCount += n;
            // With no known step count, progress is not updated, which avoids a division by zero.
            // Example: 3 steps of 10 give 0.3.
            if (mNumberOfSteps > 0) {
                mSplash.setProgressValue((float) mStepCount / mNumberOfSteps);
            }
        }

        @Override
        public void setProgressUnknown() {
            // A value of -1 is passed as the progress for an unknown amount.
            mSplash.setProgressValue(-1);
        }

        @Override
        public void setProgress(float val) {
            mSplash.setProgressValue(val);
        }
    }

    /**
     * Öffnet den Splash-Screen
     */
    public void openSplash() {
        mSplash = new SplashScreen(AppMainBarCreator.getInstance().getImageIcon("splash"), getTitleVersion());
        Functions.init(mSplash, getTitle());

        // Monitoring starten. Nur für Operationen im Vordergrund
        getInitAktivitaet().setMonitor(new SplashMonitor(mSplash));
    }

    /**
     * Setzt Text im Splash
     *
     * @param s
     *              Status
     */
    public void splashShowStatus(String s) {
        if (mSplash != null) {
            mSplash.showStatus(s);
        }
    }

    public void splashSetProgressValue(float val) {
        if (mSplash != null) {
            mSplash.setProgressValue(val);
        }
    }

    /**
     * Schließt Splashscreen, falls noch offen
     */
    public void closeSplash() {
        if (mSplash != null) {
            mSplash.close();

            // Monitoring beenden
            getInitAktivitaet().setMonitor(new DefaultAktivitaetMonitor());

            mSplash = null;
        }
    }

    /**
     * Initialisiert den eigenständigen Diagramm-Service.
     */
    public void initDiagramService() throws Exception {
        BsProvider.get().initStandaloneDiagramService();
    }

    /**
     * <code>prepareAccess</code> und <code>cleanupAccess</code> sind Methoden, die <b>vor</b> / <b>nach</b> dem
     * Zugriff auszuführen sind. Vor dem Zugriff wird der Cache des aktuellen
     * Datenbank-Kontexts entladen.
     *
     * @throws FWError wenn kein Datenbank-Kontext vorhanden ist.
     */
    public void prepareAccess() {
        Context context = Context.current();
        if (context == null) {
            throw new FWError("Kein Datenbank-Kontext vorhanden");
        }
        // prepareAccess requires a context and throws FWError without one, unlike cleanupAccess,
        // which silently skips.
        unloadCache(context);
    }

    /**
     * <code>prepareAccess</code> und <code>cleanupAccess</code> sind Methoden, die <b>vor</b> / <b>nach</b> dem
     * Zugriff auszuführen sind.
     */
    public void cleanupAccess() {
        unloadCache();
    }

    /**
     * Entfernen von Informationen, welche Teile des aktuellen Benutzerkontext sind,
     * sofern ein Datenbank-Kontext vorhanden ist.
     */
    public final void unloadCache() {
        Context context = Context.current();
        if (context != null) {
            unloadCache(context);
        }
    }

    /**
     * Entfernen von Informationen, welche Teile des aktuellen Benutzerkontext sind
     */
    public void unloadCache(Context context) {

    }

    // --------------------------------------
    // DB-spezifische Methoden
    // --------------------------------------

    /**
     * Schema-Mapping, bezüglich dem die Basismodellklassen
     * arbeitsfähig sind.<br>
     * Günstig ist es für die eigenen SchemaMapping-Objekte das Schema der
     * Basismodellklassen mittels <code>importFrom</code> zu übernehmen.
     *
     * @see SchemaMapping
     */
    public Class<? extends SchemaMapping> getSchemaMapping() {
        return DefaultSchemaMapping.class;
    }

    /**
     * Erzeugt einen Datenbank-Kontext; dabei wird der Datenbanktreiber geladen
     * und der Anwender angemeldet.
     */
    public void openDBContext() throws FWException, FWLoginAbortedException {
        openDBContextInternal(false);
    }

    /**
     * @param isReopen Legt fest, ob es sich um die Erstanmeldung oder eine erneute Anmeldung handelt.
     * @return the newly opened context
     */
    private Context openDBContextInternal(boolean isReopen) throws FWException, FWLoginAbortedException {
        AppSettings settings = AppSettings.getInstance();

        String driver = settings.getDatabaseDriver();
        try {
            splashShowStatus("Lade Datenbank Treiber ...");
            // Loads the driver first so a missing driver fails with a clear message before any
            // login attempt.
            Context.ensureLoaded(driver);
        } catch (ClassNotFoundException ex) {
            throw new FWException("Der Datenbank Treiber " + driver + " konnte nicht gefunden werden.");
        }

        splashSetProgressValue(-1f);

        // verbinden / login
        Context context;
        // A reopen logs in silently with the stored credentials; only the first open shows the
        // login dialog.
        if (isReopen) {
            splashShowStatus("Verbinde zur Datenbank ...");
            context = AppUserAuth.getInstance().loginSilent(this::createContext);
        } else {
            // Anmeldung an das Datenbank-System
            splashShowStatus("Anmeldung des Anwenders ...");
            String loginTitle = "Anmelden - " + getTitleVersion();
            context = AppUserAuth.getInstance().login(loginTitle, this::createContext);
        }
        splashShowStatus("Verbunden!");

        // Konsistenzprüfung
        if (settings.getVerifySchema()) {
            splashShowStatus("Prüfe Datenbank-Schemamapping ...");

            Timestamp noStamp = new Timestamp(0);
            context.verifySchema();
        }

        try {
            // Every context runs with autocommit turned off.
            context.autocommitOff();
        } catch (DbcException err) {
            throw new FWException("Der Autocommit-Modus konnte nicht ausgeschaltet werden.", err);
        }

        String sessionParams = settings.getDatabaseSessionParams();
        if (sessionParams != null && sessionParams.length() != 0) {
            try {
                Connection con = context.connection;
                Statement stmt = con.createStatement();
                // The configured parameters are appended verbatim after "alter session".
                String clause = "alter session " + sessionParams;
                ResultSet rs = stmt.executeQuery(clause);
                if (rs != null)
                    rs.close();
                stmt.close();
            } catch (SQLException ex) {
                throw new FWException("Die Session-Parameter konnten nicht eingeschaltet werden.\n" + sessionParams, ex);
            }
        }

        String optimizerMode = settings.getDatabaseOptimizerMode();
        if (optimizerMode != null && optimizerMode.length() != 0) {
            try {
                Connection con = context.connection;
                Statement stmt = con.createStatement();
                String clause = "alter session set optimizer_mode=" + optimizerMode;
                ResultSet rs = stmt.executeQuery(clause);
                if (rs != null)
                    rs.close();
                stmt.close();
            } catch (SQLException ex) {
                throw new FWException("Der Optimierer-Modus " + optimizerMode + " konnte nicht eingeschaltet werden.\n", ex);
            }
        }

        // fertig
        return context;
    }

    public void reopenDBContext() throws FWException, FWLoginAbortedException {
        Context oldCtx = Context.current();
        // The new connection is made before the old one is closed, so a failed reopen leaves the
        // old context untouched.
        Context newCtx = openDBContextInternal(true);
        if (oldCtx != null) {
            try {
                // Errors while disconnecting the old context are ignored so that switching to the
                // new one is not blocked.
                oldCtx.disconnect();
            } catch (Throwable ignored) {
                // ignore
            }
        }
        // Only now does the new context become the default.
        newCtx.beDefault();
    }

    /**
     * Die Methode erzeugt einen DB-Kontext, der anschließend bei der Anmeldung
     * verwendet wird.
     * <p>
     * Hier: Der Kontext wird mit dem Schema-Mapping aus <code>getSchemaMapping</code> aufgesetzt.
     *
     * @return Kontext (Datenbankverbindung).
     */
    protected Context createContext() {
        Context ctx = new Context(getSchemaMapping());
        return ctx;
    }
}
