package ixrevel.ui.importwizard;

import ixrevel.io.DataObjectMetaData;
import ixrevel.io.OutputDataFormatFactory;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Function;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import jwizardcomponent.JWizardPanel;
import jwizardcomponent.Utilities;
import jwizardcomponent.dialog.SimpleJWizardDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Steuerung für den Import-Assistenten. Entweder es wird ein Standard-Instanz
 * erzeugt und über die Methode {@link #showImportDialog(java.awt.Window, java.util.Properties, ixrevel.io.DataObjectMetaData, ixrevel.io.OutputDataFormatFactory)
 * showImportDialog()} aufgerufen, oder es wird eine eigene Instanz erzeugt.
 * In beiden Fällen muss
 * mit {@link #setTargetMetaData(ixrevel.io.DataObjectMetaData) setTargetMetaData(DataObjectMetaData)}
 * die Meta-Daten eingestellt werden, welche das eingelesene {@link DataObject}
 * beschreiben muss.
 * 
 * Optional kann auch über {@link #setOutputDataFormatFactory(ixrevel.io.OutputDataFormatFactory) setOutputDataFormatFactory(OutputDataFormatFactory)}
 * die Art der Übergabe eingestellt werden.
 */
public class ImportWizardDialog extends SimpleJWizardDialog implements DictionaryLoader {

    private static final long serialVersionUID = 1l;

    private static final Logger logger = LoggerFactory.getLogger(ImportWizardDialog.class);

    /**
     * Generator für den {@link ThreadLocal}-Cache der
     * {@link NumberFormat}-Instanz.
     */
    private final static ThreadLocal<NumberFormat> THREAD_LOCAL_NUMBER_FORMAT =
            ThreadLocal.withInitial(() -> {
                // Clones the shared instance so that changing the settings does not affect other
                // users of NumberFormat.getInstance.
                NumberFormat numberFormat = (NumberFormat) NumberFormat.getInstance(Locale.GERMANY).clone();
                // With these settings 1234.5 is shown as "1234,5" and 3 as "3,0".
                numberFormat.setGroupingUsed(false);
                numberFormat.setMaximumFractionDigits(10);
                numberFormat.setMinimumFractionDigits(1);
                return numberFormat;
            });
    /**
     * Generator für den {@link ThreadLocal}-Cache der
     * {@link SimpleDateFormat}-Instanz.
     */
    private final static ThreadLocal<DateFormat> THREAD_LOCAL_DATE_FORMAT =
            ThreadLocal
                    .withInitial(() -> new SimpleDateFormat("dd.MM.yyyy HH:mm:ss"));

    private final static int EXCEL_WIDTH = 514;
    private final static int EXCEL_HEIGHT = 368;

    /**
     * Status, wenn der Import abgeschlossen wurde.
     */
    public static final int FINISHED_OPTION = 1;

    /**
     * Status, wenn der Import abgebrochen wurde.
     */
    public static final int CANCEL_OPTION = 2;

    /**
     * Universal-Funktion, mit der beliebige Strings auf andere Strings
     * abgebildet werden können.
     */
    private Function<String, String> propertyResolver = Function.identity();

    /**
     * Gibt an, ob die Zuordnung mehrerer Felder erlaubt ist.
     */
    protected boolean multiFieldAssignmentEnabled;

    /**
     * Dies ist der Zustand des Import-Prozesses, der nach dem Schließen des
     * Dialogs ausgelesen werden kann.
     */
    protected int status;

    /**
     * Die Rendererinstanz für die Vorschautabellen. Sie wird beim ersten
     * Aufruf von {@link #getDefaultRenderer()} erzeugt und verwendet
     * {@link #getDateFormat()} und {@link #getNumberFormat()}.
     */
    protected TableCellRenderer defaultRenderer;

    /**
     * Erzeugt den Standard-Dialog mit leeren Einstellungen.
     * @param owner Das Vater-Fenster für den Dialog.
     * @param modal Ist das Ergebnis {@code true}, dann wird ein modaler Dialog
     * erstellt. Sonst ein nicht-blockierender.
     */
    public ImportWizardDialog(Window owner, boolean modal) {
        this(owner, modal, new Properties());
    }

    /**
     * Erzeugt einen Import-Dialog, der unterlegt ist mit den angegebenen
     * {@link Properties Einstellungen}. Die Einstellungen können über
     * {@link #setDefaultProfile(ixrevel.ui.importwizard.Profile) setDefaultProfile(Profile)}
     * und über {@link #getWizardComponents()}.
     * {@link ImportWizardComponents#setProperties(java.util.Properties) setProperties(Properties)}
     * gesetzt werden.
     * @param owner
     * @param modal
     * @param properties
     */
    public ImportWizardDialog(Window owner, boolean modal, Properties properties) {
        // modal=true means DEFAULT_MODALITY_TYPE, false means MODELESS.
        this(owner, (modal ? DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS), properties);
    }

    /**
     * Erzeugt einen neuen Standard-Wizard-Dialog, der die gegebene Vaterklasse
     * besitzt.
     * @param owner der Vaterrahmen, von welchem der Dialog abhängt.
     * @param modalityType Zeigt an, ob und welche Parenten geblockt werden.
     * @param properties die Einstellungen, mit welchen der Dialog starten soll.
     * @throws NullPointerException wenn {@code properties} {@code null} ist.
     */
    public ImportWizardDialog(Window owner, ModalityType modalityType, Properties properties) {
        this(owner, modalityType, properties, ProfileChooserWizardPanel.class);
    }

    /**
     * Erzeugt einen neuen Standard-Wizard-Dialog, der die gegebene Vaterklasse
     * besitzt.
     * @param owner der Vaterrahmen, von welchem der Dialog abhängt.
     * @param modalityType Zeigt an, ob und welche Parenten geblockt werden.
     * @param properties die Einstellungen, mit welchen der Dialog starten soll.
     * @param startPanelClass die Klasse des Panels zu welchen direkt gesprungen
     * werden soll.
     * @throws NullPointerException wenn {@code properties} oder
     * {@code startPanelClass} {@code null} ist.
     */
    public ImportWizardDialog(Window owner, ModalityType modalityType, Properties properties, Class<? extends AbstractImportWizardPanel> startPanelClass) {
        // The components must exist before the base constructor runs, so they are created in the
        // super call.
        super(owner, modalityType, new ImportWizardComponents(properties));
        setTitle("Import-Assistent");
        // Must come before the start panel is created, because panels reach the dialog through the
        // components.
        getWizardComponents().setWizard(this);
        //Erzeugt das Start-Panel und fügt es dem Wizard hinzu.
        //Das Ergebnis ist egal.
        getWizardComponents().getWizardPanel(Objects.requireNonNull(startPanelClass));
        // Closing the window must go through doCancel, so the panel can refuse and the profile
        // question appears.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                doCancel();
            }
        });
        // The minimum size is set before pack(), so pack never makes the window smaller than this.
        setMinimumSize(new Dimension(EXCEL_WIDTH, EXCEL_HEIGHT));
        pack();
    }

    /**
     * Setzt den Titel für das Fenster.
     * @param title
     */
    @Override
    public final void setTitle(String title) {
        super.setTitle(title);
    }

    /**
     * Setzt die Aktion beim Schließen des Fensters.
     * @param operation das {@code DO_NOTHING_ON_CLOSE}-Flag.
     */
    @Override
    public final void setDefaultCloseOperation(int operation) {
        super.setDefaultCloseOperation(operation);
    }

    /**
     * Fügt dem Fenster einen Listener hinzu.
     * @param windowListener der {@link WindowListener}, der auf die Schließen-
     * und andere Bedienung-Strukturen des Fensters reagieren soll.
     */
    @Override
    public final synchronized void addWindowListener(WindowListener windowListener) {
        super.addWindowListener(windowListener);
    }

    /**
     * Setzt die Grundgröße für das Fenster.
     * @param minimumSize die Minimal-Größe für dieses Fenster.
     */
    @Override
    public final void setMinimumSize(Dimension minimumSize) {
        super.setMinimumSize(minimumSize);
    }

    /**
     * Setzt das Fenster so zusammen wie es das Layout erlaubt.
     */
    @Override
    public final void pack() {
        super.pack();
    }

    /**
     * Setzt den {@link #propertyResolver} für diesen Dialog.
     * @param propertyResolver der neue Resolver. Darf nicht {@code null} sein.
     * @throws NullPointerException wenn {@code propertyResolver} {@code null}
     * ist.
     */
    public final void setPropertyResolver(Function<String, String> propertyResolver) {
        // Rejects null, so resolveProperties never meets a missing resolver; by default values
        // pass through unchanged.
        this.propertyResolver = Objects.requireNonNull(propertyResolver);
    }

    /**
     * Wandelt den gegebenen {@code value}-String mit dem
     * {@link #propertyResolver} um.
     * @param value der String-Wert, der Variablen enthalten kann.
     * @return der durch den {@link #propertyResolver} umgewandelte String-Wert.
     * @see #setPropertyResolver(java.util.function.Function) setPropertyResolver(Function&lt;String, String&gt;)
     */
    public final String resolveProperties(String value) {
        return propertyResolver.apply(value);
    }

    /**
     * Setzt die Daten-Meta-Informationen, die das beschreiben, was der Nutzer
     * importieren möchte.
     * @param targetMetaData die Beschreibung der Daten, die als letztes für den
     * Anwender einsehbar sind.
     */
    public void setTargetMetaData(DataObjectMetaData targetMetaData) {
        getWizardComponents().setTargetMetaData(targetMetaData);
    }

    /**
     * Setzt den Generator für die Übergabe-{@link DataObject}, welches die
     * gelesenen Daten enthält.
     * @param factory die zuständige Factory für die Übergabe.
     */
    public void setOutputDataFormatFactory(OutputDataFormatFactory factory) {
        getWizardComponents().setOutputDataFormatFactory(factory);
    }

    @Override
    public final ImportWizardComponents getWizardComponents() {
        // Safe because the constructor always passes an ImportWizardComponents to the base class.
        return (ImportWizardComponents) super.getWizardComponents();
    }

    /**
     * Zeigt einen modalen {@link ImportWizardDialog}. Alle für die Einstellung
     * relevanten Parameter für den Import-Prozess sind in den übergebenen
     * {@code properties} enthalten.
     * @param parentWindow das Fenster, das als Hintergrund des Dialogs angenommen
     * wird.
     * @param props die Parameter, die in dem Dialog angezeigt werden, und dort
     * eingestellt werden.
     * @param targetMetaData die Daten die implizit erwartet werden.
     * @param outputDataFormatFactory das vom Konsumenten akzeptierte Datenformat
     * für den {@link ReadWizardPanel}.
     * @return einen der Rückgabewerte {@link #FINISHED_OPTION}
     * {@link #CANCEL_OPTION}.
     */
    public static int showImportDialog(Window parentWindow, Properties props, DataObjectMetaData targetMetaData, OutputDataFormatFactory outputDataFormatFactory) {
        ImportWizardDialog dialog = new ImportWizardDialog(parentWindow, true, props);
        dialog.setTargetMetaData(targetMetaData);
        dialog.setOutputDataFormatFactory(outputDataFormatFactory);
        Utilities.centerComponentOnScreen(dialog);
        // Modal, so this blocks until doFinish or doCancel hides the dialog; status is set by
        // then, or stays 0.
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.status;
    }

    @Override
    protected void doCancel() {
        JWizardPanel currentPanel = getWizardComponents().getCurrentPanel();
        // A panel that throws ImportWizardStateChangeExcpetion keeps the dialog open; the status
        // stays unchanged.
        if (currentPanel instanceof AbstractImportWizardPanel) {
            try {
                ((AbstractImportWizardPanel) currentPanel).cancelling();
            } catch (ImportWizardStateChangeExcpetion exc) {
                logger.debug("", exc);
                return; //Der Abbrechen-Befehl kann nicht ausgeführt werden.
            }
        }
        // Asks about saving the profile before the dialog is hidden, with the current panel as
        // parent.
        getWizardComponents().showAskSaveProfileDialog(currentPanel);
        setVisible(false);
        status = CANCEL_OPTION;
    }

    @Override
    protected void doFinish() {
        JWizardPanel currentPanel = getWizardComponents().getCurrentPanel();
        // Same veto rule as in doCancel; finishing without a veto does not ask about the profile.
        if (currentPanel instanceof AbstractImportWizardPanel) {
            try {
                ((AbstractImportWizardPanel) currentPanel).finishing();
            } catch (ImportWizardStateChangeExcpetion exc) {
                logger.debug("", exc);
                return; //Der Finish-Befehl kann nicht ausgeführt werden.
            }
        }
        setVisible(false);
        status = FINISHED_OPTION;
    }

    /**
     * Liefert das für diesen Wizard standardmäßig verteilte JPanel mit den
     * Steuerungsbuttons.
     * @return den Buttonleisten-Panel, das standardmäßig zum Import-Wizard gehört.
     */
    @Override
    protected JPanel makeButtonPanel() {
        return new ImportWizardButtonPanel(getWizardComponents());
    }

    public void setMultiFieldAssignmentEnabled(boolean multiFieldAssignmentEnabled) {
        this.multiFieldAssignmentEnabled = multiFieldAssignmentEnabled;
    }

    public boolean isMultiFieldAssignmentEnabled() {
        return multiFieldAssignmentEnabled;
    }

    /**
     * Liefert das Ergebnis des Dialogs: {@link #FINISHED_OPTION},
     * {@link #CANCEL_OPTION} oder {@code 0}, solange der Dialog nicht beendet
     * wurde.
     * @return der Rückgabewert des Dialogs.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Liefert den für die Vorschau-Tabellen verwendeten Renderer.
     * @return der Renderer für die Vorschautabelle.
     */
    protected TableCellRenderer getDefaultRenderer() {
        // The renderer is created lazily once and reused for every preview table.
        if (null == defaultRenderer) {
            defaultRenderer = new DefaultTableCellRenderer() {
                private static final long serialVersionUID = 1L;

                @Override
                public Component getTableCellRendererComponent(JTable table,
                        Object value, boolean isSelected, boolean hasFocus,
                        int row, int column) {
                    return super.getTableCellRendererComponent(table,
                                                               formatValue(value), isSelected, hasFocus, row, column);
                }

                /**
                 * Gibt das Objekt {@code valueToFormat} formatiert zurück.
                 * @param valueToFormat das zu formatierende Objekt.
                 * @return das formatierte Objekt (als {@link String} falls es
                 * ein {@link Number} oder ein {@link Date} ist) oder das Objekt
                 * wenn es keins von beiden ist.
                 */
                private Object formatValue(Object valueToFormat) {
                    if (valueToFormat instanceof Number) {
                        // Formats are taken per call from the ThreadLocal, so the renderer holds
                        // no shared format instance.
                        NumberFormat numberFormat = getNumberFormat();
                        return numberFormat.format(valueToFormat);
                    } else if (valueToFormat instanceof Date) {
                        DateFormat dateFormat = getDateFormat();
                        return dateFormat.format(valueToFormat);
                    } else {
                        // Values other than Number and Date are passed on unchanged to the default
                        // renderer.
                        return valueToFormat;
                    }
                }

            };
        }
        return defaultRenderer;
    }

    /**
     * Liefert das DateFormat zum Formatieren von {@link Date} Instanzen mit
     * dem Muster {@code "dd.MM.yyyy HH:mm:ss"}.
     * @return das DateFormat des aktuellen Threads.
     */
    protected DateFormat getDateFormat() {
        return THREAD_LOCAL_DATE_FORMAT.get();
    }

    /**
     * Liefert das NumberFormat um {@link Number} Instanzen zu formatieren. Es
     * wird das deutsche Zahlenformat verwendet.
     * @return das NumberFormat des aktuellen Threads.
     */
    protected NumberFormat getNumberFormat() {
        return THREAD_LOCAL_NUMBER_FORMAT.get();
    }

    /**
     * Lässt den Nutzer ein Profil auswählen.
     * @param parentComponent die Parent-Komponente für den Dialog.
     * @return das ausgewählte {@link Profile}, hier immer {@code null}.
     */
    protected Profile showSelectProfileDialog(Component parentComponent) {
        JOptionPane.showMessageDialog(this, "Die Auswahl von Profilen wird in dieser Version nicht unterstützt.");
        return null;
    }

    /**
     * Speichert das angegebene Profil permanent für den Nutzer ab.
     * @param profile das Profil, das der Nutzer abspeichern möchte.
     * @return {@code true} wenn das Profil erfolgreich abgespeichert worden ist,
     * {@code false} wenn es nicht abgespeichert werden kann; hier immer
     * {@code false}.
     */
    protected boolean doSaveProfile(Profile profile) {
        JOptionPane.showMessageDialog(this, "Das Speichern wird in dieser Version nicht unterstützt.");
        return false;
    }

    /**
     * Zeigt dem Nutzer einen Dialog, welcher ihn ein Wörterbuch auswählen lässt.
     * @param parentComponent die Elternkomponente des Anfragedialogs.
     * @return eine {@link Dictionary}-Implementation oder {@code null}, wenn
     * keins ausgewählt wird; hier immer {@code null}.
     */
    protected Dictionary<?, ?> showSelectDictionaryDialog(Component parentComponent) {
        JOptionPane.showMessageDialog(this, "Die Auswahl von Wörterbüchern wird in dieser Version nicht unterstützt.");
        return null;
    }

    /**
     * Lädt das Wörterbuch zu dem gegebenen Primärschlüssel.
     * @param dictionaryId der Primärschlüssel für den Zugriff auf das Wörterbuch.
     * @return eine {@link Dictionary} Implementation oder {@code null} wenn
     * kein entsprechendes Wörterbuch möglich ist; hier immer {@code null}.
     */
    @Override
    public Dictionary<?, ?> doLoadDictionary(String dictionaryId) {
        JOptionPane.showMessageDialog(this, "Das Laden von Wörterbüchern wird in dieser Version nicht unterstützt.");
        return null;
    }

    /**
     * Setzt das Profil, das der Assistent verwenden soll.
     * @param profile das {@link Profile Importierungsprofil}.
     */
    public void setDefaultProfile(Profile profile) {
        getWizardComponents().setProfile(profile);
    }

}
