package ixrevel.ui.importwizard;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import info.clearthought.layout.TableLayout;

import ixrevel.io.DataObjectMetaData;
import ixrevel.io.InputDataFormatFactory;
import ixrevel.io.OutputDataFormatFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableModel;

import jwizardcomponent.DefaultRetraceableJWizardComponents;

/**
 * Universell bearbeitbare {@link DefaultRetraceableJWizardComponents}-Implementierung für
 * den {@link ImportWizardDialog}.
 *
 * Die Implementierung hält die Parameter, die im
 * {@link ImportWizardDialog} durch den Assistenten eingestellt werden, in
 * einem {@link Properties properties}-Objekt.
 */
public final class ImportWizardComponents extends DefaultRetraceableJWizardComponents {

    /**
     * Der Cache für die einzelnen Wizard-Panels. Beim ersten Zugriff wird das
     * Panel erzeugt und dem Wizard hinzugefügt.
     */
    private final LoadingCache<Class<? extends AbstractImportWizardPanel>, AbstractImportWizardPanel> wizardPanelCache = CacheBuilder
            .newBuilder()
            .build(new CacheLoader<Class<? extends AbstractImportWizardPanel>, AbstractImportWizardPanel>() {
                // Builds the panel reflectively through a public constructor that takes this
                // ImportWizardComponents; a panel class without such a constructor fails here, and
                // the failure reaches getWizardPanel as an ExecutionException.
                @Override
                public AbstractImportWizardPanel load(Class<? extends AbstractImportWizardPanel> wizardPanelClass) throws InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
                    AbstractImportWizardPanel wizardPanel = wizardPanelClass.getConstructor(ImportWizardComponents.class).newInstance(ImportWizardComponents.this);
                    // The panel is added to the wizard only on the first request for its class, so
                    // the order of first requests is the order in which panels are added.
                    addWizardPanel(wizardPanel);
                    return wizardPanel;
                }
            });

    /**
     * Das Dialog-Fenster, das diese Komponenten auswertet.
     *
     * @see #setWizard(ixrevel.ui.importwizard.ImportWizardDialog) setWizard(ImportWizardDialog)
     */
    private ImportWizardDialog wizard;

    /**
     * Das für die Eingabe zugrunde liegende Profil.
     *
     * @see #setProfile(ixrevel.ui.importwizard.Profile) setProfile(Profile)
     */
    private Profile profile;

    /**
     * Die gesammelten Parameter für den Eingabeprozess.
     * @see #setProperties(java.util.Properties) setProperties(Properties)
     */
    private Properties properties;

    /**
     * Die Daten, die der Nutzer eingegeben hat.
     * @see #setInput(java.lang.CharSequence) setInput(CharSequence)
     */
    private CharSequence input;

    /**
     * Das {@link InputDataFormatFactory Eingabeformat}, das vom Nutzer
     * eingestellt worden ist.
     * @see #setInputDataFormatFactory(ixrevel.io.InputDataFormatFactory) setInputDataFormatFactory(InputDataFormatFactory)
     * @see #getInputDataFormatFactory() getInputDataFormatFactory()
     */
    private InputDataFormatFactory inputDataFormatFactory;

    /**
     * Die Vorschau-Tabelle, die dem Nutzer gezeigt wird.
     * @see #setPreviewTableModel(javax.swing.table.TableModel) setPreviewTableModel(TableModel)
     * @see #getPreviewTableModel() getPreviewTableModel()
     */
    private TableModel previewTableModel;

    /**
     * Die Meta-Daten, der vom Nutzer modellierten Daten.
     * @see #setTargetMetaData(ixrevel.io.DataObjectMetaData) setTargetMetaData(DataObjectMetaData)
     * @see #getTargetMetaData() getTargetMetaData()
     */
    private DataObjectMetaData targetMetaData;

    /**
     * Das {@link OutputDataFormatFactory Ausgabeformat} für die eingelesenen
     * Daten.
     * @see #setOutputDataFormatFactory(ixrevel.io.OutputDataFormatFactory) setOutputDataFormatFactory(OutputDataFormatFactory)
     * @see #getOutputDataFormatFactory() getOutputDataFormatFactory()
     */
    private OutputDataFormatFactory outputDataFormatFactory;

    /**
     * Knopf zum Speichern des Profils.
     */
    private final JButton profileButton;

    /**
     * Erzeugt die Komponenten für einen Dialog mit den gegebenen Parametern.
     *
     * @param properties die für die Einstellung gedachten Parameter.
     * @throws NullPointerException falls {@code properties} {@code null} ist.
     */
    public ImportWizardComponents(Properties properties) {
        // Rejects null at once, so later calls to getProperties() never have to check for it.
        this.properties = Objects.requireNonNull(properties);
        //Finish-Button
        getFinishButton().setText("Einlesen");
        // 101 is the key code of 'E', the first letter of "Einlesen".
        getFinishButton().setMnemonic(101);

        profileButton = new JButton(new AbstractAction("Profil...") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                // profileButton is read only when the action runs, after the field has been
                // assigned, so the anonymous action can refer to it.
                showSaveProfileDialog(profileButton);
            }
        });
        // Hidden and disabled until updateComponents() finds the wizard on the ReadWizardPanel.
        profileButton.setVisible(false);
        profileButton.setEnabled(false);
    }

    /**
     * Setzt den Wert des Flags, das einzelnen Panels des Wizards mitteilt, ob
     * die Daten eine Spaltenbeschriftung besitzen.
     * @param headerRowPresent {@code true}, wenn die Daten die Spaltennamen
     * beinhalten sollen.
     * @see #getProperties() getProperties()
     */
    public void assumeHeaderRow(boolean headerRowPresent) {
        // Stored as the string "true" or "false" under the key "header" in the shared properties.
        getProperties().setProperty("header", Boolean.toString(headerRowPresent));
    }

    /**
     * Setzt die Steuerungskomponente für diese Wizard-Komponenten.
     *
     * @param wizard das Fenster, dem diese Komponenten zugrunde liegen.
     */
    public final void setWizard(ImportWizardDialog wizard) {
        this.wizard = wizard;
    }

    /**
     * Liefert das Dialog-Fenster, mit dem der Nutzer den Import durchführt.
     * @return das {@link ImportWizardDialog Dialog-Fenster} oder {@code null},
     * wenn noch keins gesetzt wurde.
     */
    public final ImportWizardDialog getWizard() {
        return wizard;
    }

    /**
     * Setzt das für diesen Lade-Vorgang zugrunde liegende Profil.
     * @param profile das zugrunde liegende Profil oder {@code null}
     */
    final void setProfile(Profile profile) {
        this.profile = profile;
    }

    final Profile getProfile() {
        return profile;
    }

    /**
     * Replaces the whole parameter set; null is rejected for the same reason as in the
     * constructor.
     */
    final void setProperties(Properties properties) {
        this.properties = Objects.requireNonNull(properties);
    }

    final Properties getProperties() {
        return properties;
    }

    final void setInput(CharSequence input) {
        this.input = input;
    }

    final CharSequence getInput() {
        return input;
    }

    public final InputDataFormatFactory getInputDataFormatFactory() {
        return inputDataFormatFactory;
    }

    public final void setInputDataFormatFactory(InputDataFormatFactory inputDataFormatFactory) {
        this.inputDataFormatFactory = inputDataFormatFactory;
    }

    public final void setPreviewTableModel(TableModel previewTableModel) {
        this.previewTableModel = previewTableModel;
    }

    public final TableModel getPreviewTableModel() {
        return previewTableModel;
    }

    public final void setTargetMetaData(DataObjectMetaData targetMetaData) {
        this.targetMetaData = targetMetaData;
    }

    public final DataObjectMetaData getTargetMetaData() {
        return targetMetaData;
    }

    public final void setOutputDataFormatFactory(OutputDataFormatFactory factory) {
        this.outputDataFormatFactory = factory;
    }

    public final OutputDataFormatFactory getOutputDataFormatFactory() {
        return outputDataFormatFactory;
    }

    @Override
    public boolean onLastPanel() {
        // The wizard counts as finished only on a ReadWizardPanel, whatever position that panel
        // has in the panel list.
        return getCurrentPanel() instanceof ReadWizardPanel;
    }

    @Override
    public void updateComponents() {
        boolean onLastPanel = onLastPanel();
        // Visibility and enabled state follow the last-panel test together and are set before the
        // base class refreshes its own buttons.
        profileButton.setVisible(onLastPanel);
        profileButton.setEnabled(onLastPanel);
        super.updateComponents();
    }

    <T extends AbstractImportWizardPanel> T getWizardPanel(Class<T> wizardPanelType) {
        // The cast cannot fail, because the cache key is the class of the value it loads; a failed
        // load is rethrown as NoSuchElementException with the cause attached.
        try {
            return wizardPanelType.cast(wizardPanelCache.get(wizardPanelType));
        } catch (ExecutionException exc) {
            throw new NoSuchElementException(exc);
        }
    }

    /**
     * Liefert den Button, mit welchem dieses Panel das Speichern des Profils
     * veranlassen kann.
     * @return der {@link JButton}, der auf dem letzten Panel sichtbar
     * geschaltet wird.
     */
    public JButton getProfileButton() {
        return profileButton;
    }

    /**
     * Zeigt dem Anwender einen Dialog, bei dem er gefragt wird, ob er sein
     * Profil speichern möchte. Wenn dies bejaht wird, dann wird der
     * {@link #showSaveProfileDialog(java.awt.Component) SaveProfileDialog}
     * aufgerufen.
     * @param parentComponent die Komponente, die als Quelle gilt.
     */
    public void showAskSaveProfileDialog(Component parentComponent) {
        // Starts as CANCEL_OPTION, so without a confirmation dialog the save dialog never opens.
        int opt = JOptionPane.CANCEL_OPTION;
        if (profile == null) {
            // Without a profile the question is asked only when some settings exist; empty
            // settings give nothing worth saving.
            if (null != properties && !properties.isEmpty()) {
                String title = "Einstellungen speichern";
                String message = "Wollen Sie die vorgenommenen Einstellungen\nin einem Profil abspeichern?";
                opt = JOptionPane.showConfirmDialog(parentComponent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            }
        } else {
            // With a profile the question is asked only when the current settings differ from it.
            if (Profiles.isModified(profile, properties)) {
                String title = "Einstellungen speichern";
                // A profile without a title is shown as 'unbenannt' in the message.
                String profileTitle = (profile.getTitle() == null ? "'unbenannt'" : profile.getTitle());
                String message = "Das Profil " + profileTitle + " wurde von Ihnen geändert.\nWollen Sie diese Änderungen abspeichern?";
                opt = JOptionPane.showConfirmDialog(parentComponent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            }
        }
        if (opt == JOptionPane.YES_OPTION) {
            showSaveProfileDialog(parentComponent);
        }
    }

    /**
     * Erzeugt einen Dialog, der es ermöglicht, dass der Anwender ein
     * {@link #setProfile(ixrevel.ui.importwizard.Profile) Profil} für diese
     * {@link #setProperties(java.util.Properties) Einstellungen} dieser
     * {@link ImportWizardComponents Wizard-Komponenten} erstellt und direkt
     * abspeichert.
     * @param parentComponent die Komponente, die als Quelle gilt.
     */
    public void showSaveProfileDialog(Component parentComponent) {
        // The owner is the dialog around the current panel; only when there is none is the frame
        // around parentComponent used, which may be null.
        Dialog parentDialog = (Dialog) SwingUtilities.getAncestorOfClass(java.awt.Dialog.class, getCurrentPanel());
        JDialog dialog;
        if (parentDialog != null) {
            dialog = new JDialog(parentDialog, "Profil speichern", true);
        } else {
            Frame parentFrame = (Frame) SwingUtilities.getAncestorOfClass(java.awt.Frame.class, parentComponent);
            dialog = new JDialog(parentFrame, "Profil speichern", true);
        }
        final JDialog profileDialog = dialog;
        // Two columns of 80 and 220 pixels; rows are the title at its preferred height, a 7 pixel
        // gap and 90 pixels for the comment.
        double[][] sizes = new double[][]{
            {80, 220},
            {TableLayout.PREFERRED, 7, 90}
        };
        JPanel profilePanel = new JPanel(new TableLayout(sizes));
        profilePanel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        profilePanel.add(new JLabel("Titel:"), "0,0,l,t");
        final JTextField titleField = new JTextField();
        titleField.setBorder(BorderFactory.createLoweredBevelBorder());
        profilePanel.add(titleField, "1,0");

        profilePanel.add(new JLabel("Kommentar:"), "0,2,l,t");
        final JTextArea commentTextArea = new JTextArea();
        commentTextArea.setLineWrap(true);
        commentTextArea.setBorder(BorderFactory.createLoweredBevelBorder());
        profilePanel.add(commentTextArea, "1,2");

        JTabbedPane profileTab = new JTabbedPane();
        profileTab.add("Profil", profilePanel);
        if (profile != null) {
            titleField.setText(profile.getTitle());
            commentTextArea.setText(profile.getComment());
        }
        Action saveAction = new AbstractAction("Speichern") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                // Saving without a loaded profile creates a SimpleProfile and keeps it, so later
                // questions compare against it.
                if (profile == null) {
                    profile = new SimpleProfile();
                }
                // Stores a clone, so later edits to the wizard settings do not change the saved
                // profile.
                profile.setProperties((Properties) getProperties().clone());
                profile.setTitle(titleField.getText());
                profile.setComment(commentTextArea.getText());
                boolean saved = getWizard().doSaveProfile(profile);
                // The dialog stays open when saving fails; with the base doSaveProfile that always
                // returns false, it always stays open.
                if (saved) {
                    profileDialog.setVisible(false);
                }
            }
        };
        // Sets the start state once: disabled for an empty or whitespace-only title, for instance
        // when no profile title was given.
        saveAction.setEnabled(titleField.getText() != null && !titleField.getText().trim().isEmpty());

        titleField.addKeyListener(new KeyAdapter() {
            // Single-shot 300 ms timer: after each key the enabled check runs once typing pauses
            // for 300 ms, not on every keystroke.
            Timer enterTimer = new Timer(300, (ActionEvent e) -> {
                        saveAction.setEnabled(titleField.getText() != null && !titleField.getText().isBlank());
                    });
            {
                enterTimer.setRepeats(false);
            }

            @Override
            public void keyTyped(KeyEvent event) {
                // restart() pushes the pending check back, so a burst of keys leads to one check
                // only.
                enterTimer.restart();
            }
        });

        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton saveButton = new JButton(saveAction);
        JButton cancelButton = new JButton(new AbstractAction("Abbrechen") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {
                profileDialog.setVisible(false);
            }
        });
        buttonPane.add(saveButton);
        buttonPane.add(cancelButton);

        profileDialog.getContentPane().setLayout(new BorderLayout());
        JPanel profilePane = new JPanel();
        profilePane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        profilePane.add(profileTab);
        profileDialog.getContentPane().add(profilePane, BorderLayout.CENTER);
        profileDialog.getContentPane().add(buttonPane, BorderLayout.SOUTH);
        // Enter triggers Save, which stays subject to the enabled state of the action.
        profileDialog.getRootPane().setDefaultButton(saveButton);
        profileDialog.pack();
        profileDialog.setResizable(false);
        profileDialog.setLocationRelativeTo(getCurrentPanel());
        // The dialog is modal, so this call blocks until it is hidden; dispose then frees it.
        profileDialog.setVisible(true);
        profileDialog.dispose();
    }

    /**
     * Wandelt den gegebenen {@code value}-String mit dem Property-Resolver
     * des {@link #getWizard() Dialogs} um.
     * @param value der String-Wert, der Variablen enthalten kann.
     * @return der durch den Property-Resolver umgewandelte String-Wert.
     */
    String resolveProperties(String value) {
        return getWizard().resolveProperties(value);
    }

    /**
     * Liefert den Namen der Datei, die durch den Nutzer eingestellt wurde.
     * Wenn keine Datei konfiguriert wurde, dann ist der Rückgabewert ein
     * leerer String.
     *
     * @return der Dateinamen der Datei, die durch den Nutzer eingestellt
     * wurde.
     * @see #getResolvedFilename() getResolvedFilename()
     */
    String getFilename() {
        // A missing key "file.name" gives an empty string, never null.
        return getProperties().getProperty("file.name", "");
    }

    /**
     * Liefert den Namen der Datei, die durch den Nutzer eingestellt wurde,
     * wobei alle verwendeten Variablen aufgelöst und führende sowie
     * abschließende Leerzeichen entfernt worden sind.
     * @return der aufgelöste Dateiname.
     * @see #getFilename() getFilename()
     */
    String getResolvedFilename() {
        // Resolves variables first and trims afterwards, so spaces produced by the resolver are
        // removed as well.
        String filename = resolveProperties(getFilename()).trim();
        return filename;
    }

}
