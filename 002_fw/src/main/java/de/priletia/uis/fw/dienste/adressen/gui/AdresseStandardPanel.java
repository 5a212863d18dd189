/*
 * Builds a tabbed address form and forwards load, validate, save, cancel and reset to an
 * AdresseViewController obtained from the GUIFactory for the address service. The controller
 * supplies every sub-panel, and init arranges them into the tabs Name, Anschrift, Kontakt, an
 * optional Bankverbindung, Suchbegriffe, Verwaltungsinfo and, in search mode, Suchoptionen. The
 * controller also holds the model, so setModel and getModel only pass through. doLoad and doReset
 * additionally return the selection to the Name tab.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.dienste.adressen.Adressdienst;
import de.priletia.uis.fw.dienste.adressen.AdresseAttr;
import de.priletia.uis.fw.gui.AlignedLayout;
import de.priletia.uis.fw.gui.LabeledPairLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

/**
 * Panel zur Darstellung im Adressdialog.
 */
public class AdresseStandardPanel extends JPanel {

    private static final long serialVersionUID = -1745591977004593213L;

    private final Adressdienst iDienstkontext;

    /**
     * Search mode: adds the quick-search section under the name panel and a Suchoptionen tab with
     * a minimum width.
     */
    private final boolean wantSuchoptionen;

    /**
     * Holds the model and creates every sub-panel; it is created in the constructor before init,
     * which depends on it.
     */
    private final AdresseViewController adresseViewController;

    // Die Panels
    private JPanel namePane;
    /**
     * Assigned in init; doLoad and doReset select namePane in it, which works because namePane is
     * always added as a tab.
     */
    private JTabbedPane tabbedPane;

    /**
     * C-Tor.
     */
    public AdresseStandardPanel(Adressdienst dienst, AdresseAttr eineAdresse, boolean wantEdit) {
        this(dienst, eineAdresse, wantEdit, false);
    }


    /**
     * C-Tor.
     */
    public AdresseStandardPanel(Adressdienst dienst, AdresseAttr eineAdresse, boolean wantEdit, boolean fuerSuche) {
        // wantEdit is passed only to the controller; fuerSuche goes to the controller and also
        // shapes the tab layout in init.
        super(new BorderLayout());

        iDienstkontext = dienst;
        wantSuchoptionen = fuerSuche;

		// iDienstkontext must already be set here, because guiFactory() looks up the factory from
		// it.
		adresseViewController = guiFactory().createAdresseViewController(eineAdresse, wantEdit, fuerSuche);

        init();
    }

    protected GUIFactory guiFactory() {
    	return GUIFactory.of(iDienstkontext);
    }


    protected final boolean isFuerSuche() {
    	return wantSuchoptionen;
    }


    /**
     * Baue Oberflaeche auf.
     */
    private void init() {
        // One 14-pixel empty border, shared by all tab contents.
        final Border border = BorderFactory.createEmptyBorder(14, 14, 14, 14);

        // Erzeuge und setze Name - Panel.
        JPanel namePanel = adresseViewController.createNamePanel();
        // In search mode the name and quick-search panels are stacked vertically with a separator;
        // otherwise namePane is the controller's name panel itself.
        if (wantSuchoptionen) {
            JPanel schnellsuchePanel = adresseViewController.createSchnellsuchePanel();
            namePane = new JPanel();
            namePane.setLayout(new BoxLayout(namePane, BoxLayout.Y_AXIS));
            namePane.add(namePanel);
            namePane.add(createSeparator());
            namePane.add(schnellsuchePanel);
        } else {
            namePane = namePanel;
        }
        namePane.setBorder(border);

        // Erzeuge Anschrift - Panel, angepasst mit Gemeindepanel.
        final JPanel anschriftPane = adresseViewController.createAnschriftPanel();
        final JPanel gemeindePane = adresseViewController.createAnschriftErweiterungPanel();
        // Die Labels dieser Panels muessen in Laenge angeglichen werden (optisch knackig)
        final LabeledPairLayout lm1 = (LabeledPairLayout)anschriftPane.getLayout();
        final LabeledPairLayout lm2 = (LabeledPairLayout)gemeindePane.getLayout();
        int width1 = lm1.getLabelWidth();
        int width2 = lm2.getLabelWidth();
        // The narrower label column gets the wider width as its minimum: widths 80 and 120 give
        // lm1 a minimum of 120, and lm2 is left alone.
        if (width1 > width2) {
            lm2.setMinLabelWidth(width1);
        } else {
            lm1.setMinLabelWidth(width2);
        }
        final JPanel anschriftTabPane = new JPanel();
        anschriftTabPane.setBorder(border);
        anschriftTabPane.setLayout(new BoxLayout(anschriftTabPane,BoxLayout.Y_AXIS));
        anschriftTabPane.add(anschriftPane);
        anschriftTabPane.add(createSeparator());
        anschriftTabPane.add(gemeindePane);

        // Erzeuge Kontakt - Panel.
        final JPanel kontaktTabPane = adresseViewController.createKontaktPanel();
        kontaktTabPane.setBorder(border);

        // Erzeuge ggf. Bankverbindung - Panel (!Optional!)
        final JPanel bankverbindungTabPane = (useBankverbindungPanel() ? adresseViewController.createBankverbindungPanel() : null);
        if (bankverbindungTabPane != null) {
            bankverbindungTabPane.setBorder(border);
        }

        // Erzeuge Suchbegriff - Panel.
        final JPanel suchbegriffTabPane = adresseViewController.createSuchbegriffPanel();
        suchbegriffTabPane.setBorder(border);

        // Erzeuge Verwaltungsinfo - Panel.
        final JPanel verwaltungsinfoTabPane = adresseViewController.createVerwaltungsinfoPanel();
        verwaltungsinfoTabPane.setBorder(border);

        //// SYNTHESE:
        this.tabbedPane = new JTabbedPane();
        this.tabbedPane.addTab("Name", namePane);
        this.tabbedPane.addTab("Anschrift", anschriftTabPane);
        this.tabbedPane.addTab("Kontakt", kontaktTabPane);
        if (bankverbindungTabPane != null) {
            this.tabbedPane.addTab("Bankverbindung", bankverbindungTabPane);
        }
        this.tabbedPane.addTab("Suchbegriffe", suchbegriffTabPane);
        this.tabbedPane.addTab("Verwaltungsinfo", verwaltungsinfoTabPane);

        if (wantSuchoptionen) {
            final JPanel suchoptionenTabPane = adresseViewController.createSuchoptionenPanel();
            suchoptionenTabPane.setBorder(border);
            this.tabbedPane.addTab("Suchoptionen", suchoptionenTabPane);
            // Mindestbreite fuer den Suchoptionen-Tab.
            Dimension d = this.tabbedPane.getPreferredSize();
            if (d.width < 500) {
                d.width = 500;
            }
            this.tabbedPane.setPreferredSize(d);
        }

        add(this.tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Returns a new component on each call, since a Swing component can have only one parent and
     * the separator is used in two places.
     */
    private static JComponent createSeparator() {
        final JPanel separator = new JPanel(new AlignedLayout());
        separator.add(GUIUtils.createSeparator(14, 14));
        return separator;
    }

    /**
     * Setze die Adresseattribute als Model.
     */
    public final void setModel(AdresseAttr eineAdresse) {
        adresseViewController.setModel(eineAdresse);
    }


    /**
     * Liefere die aktuellen Datensaetze als Model.
     */
    public final AdresseAttr getModel() {
        return adresseViewController.getModel();
    }


    /**
     * Lade Werte.
     */
    protected void doLoad() {
        adresseViewController.doLoad();
		// Returns to the first tab, so a newly loaded address starts on the Name page.
		this.tabbedPane.setSelectedComponent(namePane);
    }


    /**
     * Validiere Eingaben.
     */
    protected boolean doValidate() {
        return adresseViewController.doValidate();
    }


    /**
     * Rueckuebertragen der geaenderten Datensaetze.
     */
    protected void doSave() {
        adresseViewController.doSave();
    }


    /**
     * The dialogs close only when this returns true; the decision rests with the controller.
     */
    protected boolean doCancel() {
        return adresseViewController.doCancel();
    }


    /**
     * Kopie Adresse in GUI.
     */
    protected void doReset(AdresseAttr einstellung) {
        adresseViewController.doReset(einstellung);
		// As in doLoad, the Name tab is selected after the reset.
		this.tabbedPane.setSelectedComponent(namePane);
    }


    // ###################
    // Konfigurationsmethode
    // ###################
    /**
	 * Liefert, ob das Bankverbindung-Panel angezeigt wird; hier immer false.
	 *
	 * @deprecated
	 */
    @Deprecated
    protected boolean useBankverbindungPanel() { return false; }

}
