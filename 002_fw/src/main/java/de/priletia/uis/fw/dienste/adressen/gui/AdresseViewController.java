/*
 * Builds the Swing panels for showing, editing or searching an address record (AdresseAttr) and
 * copies values between those widgets and the model. Each public create…Panel method first builds
 * its widgets through the matching init…Fields and init…Labels methods and then lays them out in
 * label/field pairs. A section's panel field stays null until its create method runs, and load and
 * doSave skip every section whose panel is null. The wantEdit and fuerSuche flags are fixed at
 * construction and decide which widgets accept input and which rows appear. doValidate requires a
 * firm or a surname outside search mode and reports a failure by revealing the field, focusing it
 * and queueing a warning dialog.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.FWErrorHandler;
import de.priletia.uis.fw.dienste.adressen.AdresseAttr;
import de.priletia.uis.fw.dienste.adressen.Kreditinstitut;
import de.priletia.uis.fw.dienste.adressen.Suchbegriff;
import de.priletia.uis.fw.dienste.adressen.SuchbegriffSchluesselliste;
import de.priletia.uis.fw.dienste.adressen.TkAnschlussTyp;
import de.priletia.uis.fw.dienste.adressen.TkAnschlussTypSchluesselliste;
import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;
import de.priletia.uis.fw.dienste.schluessel.DefaultSchluesselbund;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.DienststelleSchluesselliste;
import de.priletia.uis.fw.dienste.schluessel.Gemeinde;
import de.priletia.uis.fw.dienste.schluessel.SchluessellisteProvider;
import de.priletia.uis.fw.dienste.schluessel.Staat;
import de.priletia.uis.fw.dienste.schluessel.StaatSchluesselliste;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;
import de.priletia.uis.fw.dienste.schluessel.VerfahrenSchluesselliste;
import de.priletia.uis.fw.gui.AlignedLayout;
import de.priletia.uis.fw.gui.AltGrBugFixForJTextFieldKeyAdapter;
import de.priletia.uis.fw.gui.DateTimeInputField;
import de.priletia.uis.fw.gui.FWComboBox;
import de.priletia.uis.fw.gui.FWTextField;
import de.priletia.uis.fw.gui.Functions;
import de.priletia.uis.fw.gui.HierarchySchluessellisteComboBoxProvider;
import de.priletia.uis.fw.gui.LabeledPairLayout;
import de.priletia.uis.fw.gui.LongInputField;
import de.priletia.uis.fw.gui.SchluesselbundTreeModel;
import de.priletia.uis.fw.gui.SchluessellisteComboBox;
import de.priletia.uis.fw.gui.SchluessellisteList;
import de.priletia.uis.fw.gui.TextInputArea;
import de.priletia.uis.fw.gui.TextInputField;
import de.priletia.uis.fw.sql.SqlUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Widgets are protected fields, so subclasses can reach and rearrange them; the panel field of
 * each section doubles as the marker that load and doSave test before touching that section's
 * widgets.
 */
public
class AdresseViewController
{
    /**
     * Name Panel Widgets
     */
    protected JPanel namePanel;
    protected JTextField firmaField;
    protected JTextField abteilungField;
    protected JTextField anredeField;
    protected JTextField titelField;
    protected JTextField vornameField;
    protected JTextField nachnameField;
    protected JTextField kuerzelField;
    protected JTextArea anmerkungenField;
    protected JLabel firmaLabel;
    protected JLabel abteilungLabel;
    protected JLabel anredeLabel;
    protected JLabel titelLabel;
    protected JLabel vornameLabel;
    protected JLabel nachnameLabel;
    protected JLabel kuerzelLabel;
    protected JLabel anmerkungenLabel;
    /**
     * Anschrift Panel Widgets
     */
    protected JPanel anschriftPanel;
    protected JTextField strasseField;
    protected JTextField plzField;
    protected JTextField pfField;
    protected JTextField plzpfField;
    protected JTextField ortField;
    protected JLabel strasseLabel;
    protected JLabel plzLabel;
    protected JLabel pfLabel;
    protected JLabel plzpfLabel;
    protected JLabel ortLabel;
    protected JLabel staatLabel;
    /**
     * Komponenten der Verwaltungseinheiten (Staat, Bundesland, Kreis,
     * Gemeinde).
     *
     * @see #getVeComboBox()
     */
    private JComboBox<?>[] veComboBox;
    /** Das Tree Model fuer die Verwaltungseinheiten */
    private SchluesselbundTreeModel veTreeModel;
    /**
     * Controller fuer die (hierarchisch angeordneten) Comboboxes zur
     * hierarchischen Auswahl von Staat/Bundesland/Kreis/Gemeinde.
     */
    private HierarchySchluessellisteComboBoxProvider veProvider;
    /**
     * Erweiterungspanel fuer Anschrift Panel Widgets
     */
    protected JPanel anschriftErweiterungPanel;
    /**
     * Controls whether the Gemeinde from the lower boxes is stored: doSave writes veComboBox[3]'s
     * selection only while it is ticked and null otherwise, and loadGemeinde ticks it exactly when
     * the model has a Gemeinde.
     */
    protected JCheckBox gemeindeCheckBox;
    protected JLabel bundeslandLabel;
    protected JLabel landkreisLabel;
    protected JLabel gemeindeLabel;
    /**
     * Kontakt Panel Widgets
     */
    protected JPanel kontaktPanel;
    /**
     * Parallel to tkAnschlussNr: row i's type box pairs with row i's number field and with index i
     * of the model's TkAnschlussTyp/TkAnschlussNr accessors.
     */
    protected JComboBox<Object>[] tkAnschlussTyp;
    protected JTextField[] tkAnschlussNr;
    /** Bankverbindung Panel Widgets */
    @Deprecated
    protected JPanel bankverbindungPanel;
    @Deprecated
    protected JTextField kontoNrField;
    @Deprecated
    protected JTextField ibanNrField;
    @Deprecated
    protected JTextField blzField;
    @Deprecated(forRemoval = true, since = "2022")
    protected Kreditinstitut kreditinstitut;
    @Deprecated
    protected JButton kreditinstitutSuchenButton;
    @Deprecated
    protected JTextField kreditinstitutNameField;
    @Deprecated
    protected JTextField kreditinstitutOrtField;
    @Deprecated
    protected JTextField kreditinstitutStaatField;
    @Deprecated
    protected JTextField panField;
    @Deprecated
    protected JTextField bicField;
    @Deprecated
    protected JLabel kontoNrLabel;
    @Deprecated
    protected JLabel blzLabel;
    @Deprecated
    protected JLabel kreditinstitutNameLabel;
    @Deprecated
    protected JLabel kreditinstitutOrtLabel;
    @Deprecated
    protected JLabel kreditinstitutStaatLabel;
    @Deprecated
    protected JLabel panLabel;
    @Deprecated
    protected JLabel bicLabel;
    @Deprecated
    protected JLabel ibanNrLabel;
    @Deprecated(forRemoval = true, since = "2022")
    protected KontoNrListener mKontoNrListener;
    @Deprecated(forRemoval = true, since = "2022")
    protected BLZListener mBLZListener;
    /**
     * Suchbegriff Panel Widgets
     */
    protected JPanel suchbegriffPanel;
    /**
     * Multiple selection is enabled in initSuchbegriffPanelFields; load selects by index and
     * doSave reads all selected values.
     */
    protected JList<Object> suchbegriffeList;
    protected JLabel suchbegriffeLabel;
    /**
     * Panel fuer Suchoptionen
     */
    protected JPanel suchoptionenPanel;
    protected JCheckBox considerCaseCheckBox;
    protected JCheckBox exactMatchCheckBox;
    /**
     * Verwaltungsinfo Panel Widgets
     */
    protected JPanel verwaltungsinfoPanel;
    protected JTextField anlageuserField;
    protected JTextField aenderungsuserField;
    /**
     * Both date fields are set read-only in initVerwaltungsinfoPanelFields regardless of the
     * flags; they only display the model's timestamps.
     */
    protected DateTimeInputField anlagedatumField;
    protected DateTimeInputField aenderungsdatumField;
    protected LongInputField idField;
    protected JComboBox<Object> dienststelleComboBox;
    protected JComboBox<Object> verfahrenComboBox;
    protected JLabel anlageuserLabel;
    protected JLabel anlagedatumLabel;
    protected JLabel aenderungsuserLabel;
    protected JLabel aenderungsdatumLabel;
    protected JLabel idLabel;
    protected JLabel dienststelleLabel;
    protected JLabel verfahrenLabel;
    /**
     * Verwaltungsinfoerweiterung Panel Widgets
     */
    protected JLabel currentUserLabel;
    protected JLabel currentVerfahrenLabel;
    protected JComponent verwaltungsinfoSep;
    protected JPanel verwaltungsinfoExtPanel;
    protected JTextField currentUserField;
    protected JTextField currentVerfahrenField;
    /**
     * Schnellsuche Panel Widgets
     */
    protected JPanel schnellsuchePanel;
    protected JTextField schnellsucheField;
    protected JCheckBox aehnlichkeitssucheCheckBox;
    protected JLabel schnellsucheLabel;
    /** Adressmodell */
    private AdresseAttr iAdresse;
    /** UI fuer editieren oder nicht? */
    private final boolean iWantEdit;
    /** UI fuer suchen? */
    private final boolean iFuerSuche;

    /**
     * Only stores the model and the two flags; no widget exists yet, so doLoad and doSave transfer
     * nothing until at least one create…Panel method has run.
     */
    public
    AdresseViewController( final AdresseAttr eineAdresse,
                                  final boolean wantEdit,
                                  final boolean fuerSuche )
    {
        this.iAdresse = eineAdresse;
        this.iWantEdit = wantEdit;
        this.iFuerSuche = fuerSuche;
    }

    /** Setzt ein neues Adressmodell. */
    public final void setModel( final AdresseAttr eineAdresse )
    {
        // Swaps only the reference; the widgets keep showing the previous values until doLoad is
        // called, and the next doSave writes into the new model.
        this.iAdresse = eineAdresse;
    }

    /** Liefert das aktuelle Adressmodell. */
    public final AdresseAttr getModel()
    {
        return this.iAdresse;
    }

    /** Liefert den Wert von "wantEdit". */
    public final boolean isEditable()
    {
        return this.iWantEdit;
    }

    /** Liefert den Wert von "fuerSuche". */
    public final boolean isFuerSuche()
    {
        return this.iFuerSuche;
    }

    /**
     * @return Titel der MessageDialoge
     */
    protected
    String getMessageDialogTitle()
    {
        // Used by showValidationError as the title of the warning dialog.
        return "Adresse";
    }

    // Namensbereich zum Erfassen oder Suchen
    protected
    void initNamePanelFields()
    {
        // Every text field in this section follows iWantEdit, so a read-only view still shows the
        // values but rejects typing.
        firmaField = new TextInputField( 80 );
        abteilungField = new TextInputField( 80 );
        anredeField = new TextInputField( 20 );
        titelField = new TextInputField( 20 );
        vornameField = new TextInputField( 20 );
        nachnameField = new TextInputField( 40 );
        kuerzelField = new TextInputField( 10 );

        // Kept in a TextInputArea-typed local so display-only mode and word wrapping can be set
        // before it is stored in the plainer JTextArea field.
        var commentField = new TextInputArea( 2000, 7, 10 )
                .useWordWrapping();

        firmaField.setEditable( iWantEdit );
        abteilungField.setEditable( iWantEdit );
        anredeField.setEditable( iWantEdit );
        titelField.setEditable( iWantEdit );
        vornameField.setEditable( iWantEdit );
        nachnameField.setEditable( iWantEdit );
        kuerzelField.setEditable( iWantEdit );
        // The comment area uses display-only mode instead of setEditable, matching the other
        // framework widgets.
        commentField.setDisplayOnlyMode( !iWantEdit );
        anmerkungenField = commentField;
    }

    protected
    void initNamePanelLabels()
    {
        firmaLabel = new JLabel( "Firma:" );
        abteilungLabel = new JLabel( "Abteilung:" );
        anredeLabel = new JLabel( "Anrede:" );
        titelLabel = new JLabel( "Titel:" );
        vornameLabel = new JLabel( "Vorname:" );
        nachnameLabel = new JLabel( "Nachname:" );
        kuerzelLabel = new JLabel( "K\u00FCrzel:" );
        anmerkungenLabel = new JLabel( "Anmerkungen:" );
    }

    public
    JPanel createNamePanel()
    {
        // Widgets must exist before the layout adds them; calling this method again replaces every
        // field, label and the panel itself, so values typed into the old widgets are lost.
        initNamePanelFields();
        initNamePanelLabels();

        // The layout receives the scroll pane, not the area, so a long comment scrolls inside its
        // cell.
        var anmerkungenScrollPane = new JScrollPane( anmerkungenField );
        anmerkungenScrollPane.setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );

        // LabeledPairLayout receives components with a "label" or "field" constraint; the order of
        // the add calls is the order of the rows on screen.
        namePanel = new JPanel( new LabeledPairLayout( 3 ) );
        namePanel.add( firmaLabel,
                       "label" );
        namePanel.add( firmaField,
                       "field" );
        namePanel.add( abteilungLabel,
                       "label" );
        namePanel.add( abteilungField,
                       "field" );
        namePanel.add( anredeLabel,
                       "label" );
        namePanel.add( anredeField,
                       "field" );
        namePanel.add( titelLabel,
                       "label" );
        namePanel.add( titelField,
                       "field" );
        namePanel.add( vornameLabel,
                       "label" );
        namePanel.add( vornameField,
                       "field" );
        namePanel.add( nachnameLabel,
                       "label" );
        namePanel.add( nachnameField,
                       "field" );
        namePanel.add( kuerzelLabel,
                       "label" );
        namePanel.add( kuerzelField,
                       "field" );
        namePanel.add( anmerkungenLabel,
                       "label" );
        namePanel.add( anmerkungenScrollPane,
                       "field" );

        return namePanel;
    }

    /**
     * Liefert die Comboboxes zur Auswahl der Verwaltungseinheiten. Falls sie
     * noch nicht initialisiert sind, werden sie zuvor mittels
     * {@link #initVeComboBox()} initialisiert.
     *
     * @return ComboBox Components
     */
    protected final
    JComboBox<?>[] getVeComboBox()
    {
        // Lazy creation makes the address panel and the extension panel share one linked set of
        // boxes: whichever create method runs first builds them, the other reuses them.
        if ( veComboBox == null ) {
            veComboBox = initVeComboBox();
        }
        return veComboBox;
    }

    protected
    JComboBox<?>[] initVeComboBox()
    {
        // The key ring starts at the Staat key list; the tree model and provider derive the lower
        // levels from it, and the provider is asked for four boxes, which the rest of the class
        // addresses as indices 0 to 3 (Staat, Bundesland, Kreis, Gemeinde).
        var root = new DefaultSchluesselbund( StaatSchluesselliste.class );
        // veTreeModel and veProvider are only set here; loadStaat and loadGemeinde rely on them,
        // which is why load calls those methods only when the address or extension panel exists.
        veTreeModel = new SchluesselbundTreeModel( root,true );
        veProvider = new HierarchySchluessellisteComboBoxProvider( veTreeModel,
                                                                  4,
                                                                  false );
        var boxes = veProvider.getComboBoxes();
        // Display-only mode on every box makes the whole hierarchy read-only when the view is not
        // editable.
        for (FWComboBox<?> element : boxes) {
            element.setDisplayOnlyMode(!iWantEdit);
        }
        return boxes;
    }

    // Anschriftenbereich zum Erfassen oder Suchen
    protected
    void initAnschriftPanelFields()
    {
        // All five address fields follow iWantEdit, like the name fields.
        strasseField = new TextInputField( 50 );
        plzField = new TextInputField( 10 );
        pfField = new TextInputField( 10 );
        plzpfField = new TextInputField( 10 );
        ortField = new TextInputField( 50 );

        strasseField.setEditable( iWantEdit );
        plzField.setEditable( iWantEdit );
        pfField.setEditable( iWantEdit );
        plzpfField.setEditable( iWantEdit );
        ortField.setEditable( iWantEdit );
    }

    protected
    void initAnschriftPanelLabels()
    {
        strasseLabel = new JLabel( "Stra\u00DFe:" );
        plzLabel = new JLabel( "Postleitzahl:" );
        pfLabel = new JLabel( "Postfach:" );
        plzpfLabel = new JLabel( "PLZ Postfach:" );
        ortLabel = new JLabel( "Ort:" );
        staatLabel = new JLabel( "Staat:" );
    }

    public
    JPanel createAnschriftPanel()
    {
        initAnschriftPanelFields();
        initAnschriftPanelLabels();

        // Only ve[0], the Staat box, goes into this panel; boxes 1 to 3 appear only if
        // createAnschriftErweiterungPanel is also called.
        var ve = getVeComboBox();

        anschriftPanel = new JPanel( new LabeledPairLayout( 3 ) );
        anschriftPanel.add( strasseLabel,
                            "label" );
        anschriftPanel.add( strasseField,
                            "field" );
        anschriftPanel.add( plzLabel,
                            "label" );
        anschriftPanel.add( plzField,
                            "field" );
        anschriftPanel.add( pfLabel,
                            "label" );
        anschriftPanel.add( pfField,
                            "field" );
        anschriftPanel.add( plzpfLabel,
                            "label" );
        anschriftPanel.add( plzpfField,
                            "field" );
        anschriftPanel.add( ortLabel,
                            "label" );
        anschriftPanel.add( ortField,
                            "field" );
        anschriftPanel.add( staatLabel,
                            "label" );
        // The Staat box shares the field column with the text fields, so the layout treats it like
        // any other input.
        anschriftPanel.add( ve[0],
                            "field" );
        return anschriftPanel;
    }

    /*
     * Erweiterungspanel fuer den Anschriftenbereich zum Erfassen oder Suchen.
     * Die Auswahl von Bundesland, Kreis und Gemeinde ist hier separat und damit
     * optional realisiert.
     */
    protected
    void initAnschriftErweiterungPanelFields()
    {
        // A check box has no editable flag, so read-only mode disables it instead.
        gemeindeCheckBox = new JCheckBox( "Gemeindeeinstellung \u00FCbernehmen:" );
        gemeindeCheckBox.setEnabled( iWantEdit );
    }

    protected
    void initAnschriftErweiterungPanelLabels()
    {
        bundeslandLabel = new JLabel( "Bundesland:" );
        landkreisLabel = new JLabel( "Landkreis:" );
        gemeindeLabel = new JLabel( "Gemeinde:" );
    }

    public
    JPanel createAnschriftErweiterungPanel()
    {
        initAnschriftErweiterungPanelFields();
        initAnschriftErweiterungPanelLabels();

        var ve = getVeComboBox();

        anschriftErweiterungPanel = new JPanel( new LabeledPairLayout( 3 ) );

        // An empty label fills the label column so the check box lines up with the field column of
        // the rows below.
        anschriftErweiterungPanel.add( new JLabel(),
                                       "label" );
        anschriftErweiterungPanel.add( gemeindeCheckBox,
                                       "field" );
        anschriftErweiterungPanel.add( bundeslandLabel,
                                       "label" );
        anschriftErweiterungPanel.add( ve[1],
                                       "field" );
        anschriftErweiterungPanel.add( landkreisLabel,
                                       "label" );
        anschriftErweiterungPanel.add( ve[2],
                                       "field" );
        anschriftErweiterungPanel.add( gemeindeLabel,
                                       "label" );
        anschriftErweiterungPanel.add( ve[3],
                                       "field" );

        // The listener is attached after the boxes are laid out; toggling reloads the Staat
        // through handleGemeindeCheckBoxChanged.
        gemeindeCheckBox.addActionListener( e -> handleGemeindeCheckBoxChanged() );

        return anschriftErweiterungPanel;
    }

    protected
    void handleGemeindeCheckBoxChanged()
    {
        // Re-applies the current Staat: ticking calls loadStaat with initSubVE true so the lower
        // boxes are initialised below it, unticking passes false; with no Staat selected nothing
        // changes.
        var staat = (Staat) veComboBox[0].getSelectedItem();
        if ( staat != null ) {
            loadStaat( staat,gemeindeCheckBox.isSelected() );
        }
    }

    protected
    void initKontaktPanelFields()
    {
        // One key list instance serves all six type boxes.
        var tksl = SchluessellisteProvider.getInstance()
                .getSchluesselliste(
                        TkAnschlussTypSchluesselliste.class );
        // Six rows; load and doSave also stop at index 6, so a longer array would show rows that
        // are never loaded or saved.
        var typCB = new SchluessellisteComboBox[6];
        var nrTF = new TextInputField[typCB.length];

        // Create the widgets:
        for ( int i = 0; i < typCB.length; i++ ) {
            typCB[i] = new SchluessellisteComboBox( tksl,false );
            typCB[i].setEditable( false );
            nrTF[i] = new TextInputField( 254,80 );  // TK-Anschlussnummer ist kein Integer!
        }
        // Mode flags are applied in a second pass once all twelve widgets exist; the type boxes
        // use display-only mode, the number fields setEditable.
        for ( int i = 0; i < typCB.length; i++ ) {
            typCB[i].setDisplayOnlyMode( !iWantEdit );
            nrTF[i].setEditable( iWantEdit );
        }
        tkAnschlussTyp = typCB;
        tkAnschlussNr = nrTF;
    }

    public
    JPanel createKontaktPanel()
    {
        initKontaktPanelFields();

        kontaktPanel = new JPanel( new LabeledPairLayout( 3 ) );
        for ( int i = 0; i < tkAnschlussTyp.length; i++ ) {
            kontaktPanel.add( tkAnschlussTyp[i],"label" );
            kontaktPanel.add( tkAnschlussNr[i],"field" );
        }

        // Defaults einfuellen:
        var values = Resources.getResourceStringArray( "defaultContactKeys" );
        // Preselects types from the resource array "defaultContactKeys": entry i is parsed as an
        // integer id and looked up as a TkAnschlussTyp. With two entries only rows 0 and 1 get a
        // default and the loop stops at i = 2.
        for ( int i = 0; i < tkAnschlussTyp.length; i++ ) {
            try {
                // The length check comes first, so a shorter or empty resource array simply ends
                // the defaults early.
                if ( i >= values.length ) {
                    break;
                }
                // A non-numeric entry or any other failure in the lookup is swallowed; that row
                // keeps its initial selection and the loop continues with the next row.
                var key = Integer.valueOf( values[i] );
                var typ = AbstractSchluessel.fuerId( TkAnschlussTyp.class,key );
                tkAnschlussTyp[i].setSelectedItem( typ );
            }
            catch ( Exception ignore ) {
            }
        }

        // The key listener is installed only on editable number fields, since read-only fields
        // take no typed input.
        if ( iWantEdit ) {
            // Install AltGr key listener to fix the AltGr bug
            var adapter = new AltGrBugFixForJTextFieldKeyAdapter();
            for (JTextField element : tkAnschlussNr) {
                element.addKeyListener(adapter);
            }
        }
        return kontaktPanel;
    }

    /**
     * Initialisiere alle Felder, die den Bankverbindungsbereich zum Erfassen
     * oder Suchen der Adressdaten benoetigen.
     */
    @Deprecated
    protected
    void initBankverbindungPanelFields()
    {
        // Only the account, IBAN and BLZ fields follow iWantEdit; the bank name, place, state, PAN
        // and BIC fields below are read-only in every mode because they are filled from the
        // selected bank.
        kontoNrField      = new TextInputField( 20 );
        ibanNrField       = new TextInputField( 34 );
        blzField          = new TextInputField( 8 );
        kreditinstitutNameField  = new FWTextField();
        kreditinstitutNameField.setEditable(false);
        kreditinstitutOrtField = new FWTextField();
        kreditinstitutOrtField.setEditable(false);
        kreditinstitutStaatField = new FWTextField();
        kreditinstitutStaatField.setEditable(false);
        panField          = new FWTextField();
        panField.setEditable(false);
        bicField          = new FWTextField();
        bicField.setEditable(false);
        kontoNrField
               .setEditable( iWantEdit );
        ibanNrField
               .setEditable( iWantEdit );
        blzField
               .setEditable( iWantEdit );
    }

    @Deprecated
    protected
    void initBankverbindungPanelLabels()
    {
        kontoNrLabel         = new JLabel( "Konto-Nr.:" );
        blzLabel             = new JLabel( "Bankleitzahl:" );
        kreditinstitutNameLabel     = new JLabel( "Kreditinstitut:" );
        kreditinstitutOrtLabel      = new JLabel();
        kreditinstitutStaatLabel    = new JLabel();
        panLabel             = new JLabel( "PAN:" );
        bicLabel             = new JLabel( "BIC:" );
        ibanNrLabel          = new JLabel( "IBAN:" );
    }

    @Deprecated
    public
    JPanel createBankverbindungPanel()
    {
        initBankverbindungPanelFields();
        initBankverbindungPanelLabels();

        // The search button triggers performBlzSuche; it shares one row with the BLZ field through
        // a nested panel placed in the field column, and it is disabled when the view is
        // read-only.
        kreditinstitutSuchenButton = new JButton( getBlzSucheAction() );
        var blzInputPanel = new JPanel( new LabeledPairLayout(-1));
        blzInputPanel.add( blzField,"label" );
        blzInputPanel.add( kreditinstitutSuchenButton,"field" );
        kreditinstitutSuchenButton.setEnabled( iWantEdit );

        bankverbindungPanel = new JPanel();
        bankverbindungPanel.setLayout( new LabeledPairLayout( 3 ) );
        bankverbindungPanel.add( kontoNrLabel,"label" );
        bankverbindungPanel.add( kontoNrField,"field" );
        bankverbindungPanel.add( ibanNrLabel,"label" );
        bankverbindungPanel.add( ibanNrField,"field" );
        bankverbindungPanel.add( new JLabel(),"field" );
        bankverbindungPanel.add( new JLabel(),"label" );
        bankverbindungPanel.add( blzLabel,"label" );
        bankverbindungPanel.add( blzInputPanel,"field" );
        bankverbindungPanel.add( kreditinstitutNameLabel,"label" );
        bankverbindungPanel.add( kreditinstitutNameField,"field" );
        bankverbindungPanel.add( kreditinstitutOrtLabel,"label" );
        bankverbindungPanel.add( kreditinstitutOrtField,"field" );
        bankverbindungPanel.add( kreditinstitutStaatLabel,"label" );
        bankverbindungPanel.add( kreditinstitutStaatField,"field" );
        bankverbindungPanel.add( panLabel,"label" );
        bankverbindungPanel.add( panField,"field" );
        bankverbindungPanel.add( bicLabel,"label" );
        bankverbindungPanel.add( bicField,"field" );

        // Both listeners are created and registered here, after their fields exist;
        // loadBankverbindung later calls their reset, which works only because load reaches it
        // solely when this panel was built.
        mKontoNrListener = new KontoNrListener( this,kontoNrField );
        mKontoNrListener.register();
        mBLZListener = new BLZListener( this,blzField ) {
            @Override
            protected
            void onSuccess()
            {
                bicField.transferFocus();  // BIC anspringen
            }
        };
        mBLZListener.register();

        return bankverbindungPanel;
    }

    @Deprecated
    protected
    Action getBlzSucheAction()
    {
        // The action's text is the button label; each click opens a fresh bank search dialog.
        return new AbstractAction( "Suchen..." ) {
            private static final long serialVersionUID = 8684180821412710815L;

            @Override
            public
            void actionPerformed( final ActionEvent e )
            {
                // The component that fired the event positions the dialog and supplies its parent
                // frame.
                performBlzSuche( Functions.getComponent( e ) );
            }
        };
    }

    @Deprecated
    protected
    void performBlzSuche( final Component caller )
    {
        // After the dialog is shown, its selection is read; if no bank was chosen (null) the BLZ
        // field stays as it is.
        var dialog = new KreditinstitutStandardSucheDialog( Functions.getFrame( caller ),
                                                true );
        dialog.pack();
        dialog.setLocationRelativeTo( caller );
        dialog.setVisible( true );

        var k = dialog.getSelectedKreditinstitut();
        if ( null != k ) {
            // The selected bank's BLZ is written as text and then the BLZ listener's handle is
            // invoked directly, since this code-driven setText is processed through that call.
            setValue( blzField, String.valueOf(  k.getBLZ() ) );
            mBLZListener.handle();
        }
    }

    protected
    void initSuchbegriffPanelFields()
    {
        // The list shows the Suchbegriff key list, so its selected values are the Suchbegriff
        // objects that doSave later stores.
        var suchbegriffSchluesselliste =
                SchluessellisteProvider.getInstance()
                .getSchluesselliste(
                        SuchbegriffSchluesselliste.class );

        var list = new SchluessellisteList( suchbegriffSchluesselliste );

        // Mehrfachauswahl ermoeglichen
        list.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        // Display-only mode makes the list read-only in a non-editable view.
        list.setDisplayOnlyMode( !iWantEdit );
        suchbegriffeList = list;
    }

    protected
    void initSuchbegriffPanelLabels()
    {
        suchbegriffeLabel
                = new JLabel( "Suchbegriffe:" );
    }

    public
    JPanel createSuchbegriffPanel()
    {
        initSuchbegriffPanelFields();
        initSuchbegriffPanelLabels();

        // The scroll pane is what enters the layout, keeping a long key list inside its cell.
        var suchbegriffeScrollPane = new JScrollPane( suchbegriffeList );
        suchbegriffeScrollPane.setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );

        suchbegriffPanel = new JPanel( new LabeledPairLayout( 3 ) );
        suchbegriffPanel.add( suchbegriffeLabel,"label" );
        suchbegriffPanel.add( suchbegriffeScrollPane,"field" );

        return suchbegriffPanel;
    }

    protected
    void initSuchoptionenPanelFields()
    {
        this.considerCaseCheckBox
                = new JCheckBox( "Gro\u00DF-/Kleinschreibung" );
        this.exactMatchCheckBox
                = new JCheckBox( "Nur ganzes Wort suchen" );

        // Check boxes cannot be made read-only, so a non-editable view disables both.
        if ( !this.iWantEdit ) {
            this.considerCaseCheckBox.setEnabled (false);
            this.exactMatchCheckBox.setEnabled (false);
        }
    }

    public
    JPanel createSuchoptionenPanel()
    {
        initSuchoptionenPanelFields();

        this.suchoptionenPanel = new JPanel( new LabeledPairLayout( 3 ) );
        this.suchoptionenPanel.add( new JLabel(),"label" );
        this.suchoptionenPanel.add( considerCaseCheckBox,"field" );
        this.suchoptionenPanel.add( new JLabel(),"label" );
        this.suchoptionenPanel.add( exactMatchCheckBox,"field" );

        return this.suchoptionenPanel;
    }

    protected
    void initVerwaltungsinfoPanelFields()
    {
        anlageuserField = new TextInputField( 80 );
        anlagedatumField = new DateTimeInputField();
        aenderungsuserField = new TextInputField( 80 );
        aenderungsdatumField = new DateTimeInputField();
        idField = new LongInputField( 14 );
        var dstsl = SchluessellisteProvider.getInstance()
                .getSchluesselliste(
                        DienststelleSchluesselliste.class );
        // dstCB and verfahrenCB are kept as locals while their modes are set and assigned to the
        // fields at the end.
        var dstCB = new SchluessellisteComboBox( dstsl,true );
        var vsl = SchluessellisteProvider.getInstance()
                .getSchluesselliste(
                        VerfahrenSchluesselliste.class );
        var verfahrenCB = new SchluessellisteComboBox( vsl,iFuerSuche );
		currentUserField = new FWTextField();
		currentVerfahrenField = new FWTextField();

		verfahrenCB.setDisplayOnlyMode( !iWantEdit );
        // forSuche is true only for an editable search form: wantEdit = true with fuerSuche =
        // false gives false, so creator, changer, Dienststelle and ID are read-only while editing
        // a record and accept input only as search criteria.
        var forSuche = iFuerSuche && iWantEdit;
		anlageuserField.setEditable( forSuche );
        aenderungsuserField.setEditable( forSuche );
		dstCB.setDisplayOnlyMode( !forSuche );
		idField.setEditable( forSuche );
		// Creation and change dates and the current-user fields are read-only in every mode.
		anlagedatumField.setEditable(false);
        aenderungsdatumField.setEditable(false);
        currentUserField.setEditable(false);
		currentVerfahrenField.setEditable(false);
		this.dienststelleComboBox = dstCB;
        this.verfahrenComboBox = verfahrenCB;
    }

    protected
    void initVerwaltungsinfoPanelLabels()
    {
        anlageuserLabel = new JLabel( "angelegt von:" );
        anlagedatumLabel = new JLabel( "angelegt am:" );
        aenderungsuserLabel = new JLabel( "ge\u00E4ndert von:" );
        aenderungsdatumLabel = new JLabel( "ge\u00E4ndert am:" );
        idLabel = new JLabel( "Adress-ID:" );
        dienststelleLabel = new JLabel( "Dienststelle:" );
        verfahrenLabel = new JLabel( "EDV-Verfahren:" );
        currentUserLabel = new JLabel( "aktueller Benutzer:" );
        currentVerfahrenLabel = new JLabel( "aktuelles EDV-Verfahren:" );
    }

    public
    JPanel createVerwaltungsinfoPanel()
    {
        initVerwaltungsinfoPanelFields();
        initVerwaltungsinfoPanelLabels();

        // Rows are added in display order; this inner panel is later stacked into the outer panel.
        var upperPanel = new JPanel( new LabeledPairLayout( 3 ) );
        upperPanel.add( anlageuserLabel,"label" );
        upperPanel.add( anlageuserField,"field" );
        // In search mode the date rows are left out, but the date fields are still created, so
        // load and doSave keep reading and writing them.
        if ( !iFuerSuche ) {
            upperPanel.add( anlagedatumLabel,"label" );
            upperPanel.add( anlagedatumField,"field" );
        }
        upperPanel.add( aenderungsuserLabel,"label" );
        upperPanel.add( aenderungsuserField,"field" );
        if ( !iFuerSuche ) {
            upperPanel.add( aenderungsdatumLabel,"label" );
            upperPanel.add( aenderungsdatumField,"field" );
        }
        upperPanel.add( idLabel,"label" );
        upperPanel.add( idField,"field" );
        upperPanel.add( dienststelleLabel,"label" );
        upperPanel.add( dienststelleComboBox,"field" );
        upperPanel.add( verfahrenLabel,"label" );
        upperPanel.add( verfahrenComboBox,"field" );
        // AlignedLayout stacks the upper part, the separator and the extension part inside one
        // outer panel.
        verwaltungsinfoPanel = new JPanel( new AlignedLayout() );
        verwaltungsinfoPanel.add( upperPanel );

        if ( !iFuerSuche ) {
            // The separator is created together with the extension panel because load shows or
            // hides both together; in search mode both stay null and load skips that section.
            verwaltungsinfoSep = GUIUtils.createSeparator(20, 20);
            verwaltungsinfoPanel.add( verwaltungsinfoSep );
	        var lowerPanel = createVerwaltungsinfoExtPanel();
	        verwaltungsinfoPanel.add( lowerPanel );
        }

        return verwaltungsinfoPanel;
    }

    public
    JPanel createVerwaltungsinfoExtPanel()
    {
        // Builds only the current-user rows; it reuses the fields and labels created by the
        // Verwaltungsinfo init methods, so those must have run first.
        verwaltungsinfoExtPanel = new JPanel( new LabeledPairLayout( 3 ) );
        verwaltungsinfoExtPanel.add( currentUserLabel,"label" );
        verwaltungsinfoExtPanel.add( currentUserField,"field" );
        verwaltungsinfoExtPanel.add( currentVerfahrenLabel,"label" );
        verwaltungsinfoExtPanel.add( currentVerfahrenField,"field" );
        return verwaltungsinfoExtPanel;
    }

    // Schnellsuche Bereich
    protected
    void initSchnellsuchePanelFields()
    {
        // Create the widgets:
        this.schnellsucheField = new JTextField( 40 );
        // The quick-search field is a plain JTextField, and doSave passes its text through
        // getValue like every other field.
        this.aehnlichkeitssucheCheckBox =
                new JCheckBox( "\u00C4hnlichkeitssuche" );

        // Read-only mode disables both widgets because neither gets a display-only flag here.
        if ( !this.iWantEdit ) {
            this.schnellsucheField.setEnabled (false);
            this.aehnlichkeitssucheCheckBox.setEnabled (false);
        }
    }

    protected
    void initSchnellsuchePanelLabels()
    {
        this.schnellsucheLabel = new JLabel( "Schnellsuche:" );
    }

    public
    JPanel createSchnellsuchePanel()
    {
        initSchnellsuchePanelFields();
        initSchnellsuchePanelLabels();

        this.schnellsuchePanel = new JPanel( new LabeledPairLayout( 3 ) );
        this.schnellsuchePanel.add( this.schnellsucheLabel,"label" );
        this.schnellsuchePanel.add( this.schnellsucheField,"field" );

        // The hint row appears only when the resource "schnellsucheHinweis" is non-null and
        // non-empty; a single-space label fills the label column.
        String hinweis = Resources.getResourceString( "schnellsucheHinweis" );
        if ( hinweis != null && !hinweis.isEmpty() ) {
            this.schnellsuchePanel.add( new JLabel( " " ),"label" );
            this.schnellsuchePanel.add( new JLabel( hinweis ),"field" );
        }

        String aehnlichkeitssucheSupport = Resources.getResourceString( "aehnlichkeitssucheSupport" );
        // The similarity check box is shown only when the resource equals "true" ignoring case,
        // e.g. "TRUE" shows it, "yes" or null hide it; the box still exists either way, so load
        // and doSave keep using it.
        if ( "true".equalsIgnoreCase(aehnlichkeitssucheSupport) ) {
            this.schnellsuchePanel.add( new JLabel( " " ),"label" );
            this.schnellsuchePanel.add( this.aehnlichkeitssucheCheckBox,"field" );
        }

        return this.schnellsuchePanel;
    }

    /**
     * Copies model values into every section whose panel exists and skips the others, so a dialog
     * can build any subset of panels and still load safely.
     */
    protected
    void load( final AdresseAttr adresse )
    {
        // Laden von Stammdaten:
        if ( namePanel != null ) {
            setValue( this.firmaField,    adresse.getFirma() );
            setValue( this.abteilungField,   adresse.getAbteilung() );
            setValue( this.anredeField,   adresse.getAnrede() );
            setValue( this.titelField,    adresse.getTitel() );
            setValue( this.vornameField,  adresse.getVorname() );
            setValue( this.nachnameField, adresse.getNachname() );
            setValue( this.kuerzelField,  adresse.getKuerzel() );
            setValue( this.anmerkungenField, adresse.getAnmerkungen() );
            // Moves the caret to the start so a long comment is shown from its first line.
            anmerkungenField.setCaretPosition( 0 );
        }

        if ( anschriftPanel != null ) {
            setValue( this.strasseField,  adresse.getStrasse() );
            setValue( this.plzField,      adresse.getPostleitzahl() );
            setValue( this.pfField,       adresse.getPostfach() );
            setValue( this.plzpfField,    adresse.getPlzPf() );
            setValue( this.ortField,      adresse.getOrt() );
            // initSubVE false fills only the Staat box; the lower boxes are set by loadGemeinde if
            // the extension panel exists.
            loadStaat( adresse.getStaat(),false );
        }
        if ( anschriftErweiterungPanel != null ) {
            // Runs after loadStaat, so a Gemeinde can refine the Staat path set just before.
            loadGemeinde( adresse.getGemeinde());
        }

        if ( kontaktPanel != null ) {
            // Bounded by both 6 and the array length, so the loop never indexes past either the
            // widgets or the model's six slots.
            for ( int i = 0; i < 6 && i < tkAnschlussTyp.length; i++ ) {
                // filterText turns a blank number into null, e.g. "  " gives null.
                var nr = filterText( adresse.getTkAnschlussNr( i ) );
                if ( nr != null ) {
                    // The type is applied only when the number is non-blank; for a blank number
                    // the box keeps its current or default selection while the number field is
                    // cleared.
                    tkAnschlussTyp[i].setSelectedItem( adresse.getTkAnschlussTyp( i ) );
                    }
                setValue( this.tkAnschlussNr[i], nr );
                // Caret to the start so long numbers show their beginning.
                tkAnschlussNr[i].setCaretPosition( 0 );
            }
        }

        if ( bankverbindungPanel != null ) {
            loadBankverbindung( adresse );
        }

        if ( suchbegriffPanel != null ) {
            // Selection is cleared first, so a model without Suchbegriffe leaves nothing selected
            // from a previous load.
            suchbegriffeList.clearSelection();
            var values = adresse.getSuchbegriff();
            var listModel = suchbegriffeList.getModel();
            if ( values != null ) {
                var indices = new int[values.length];
                for ( int i = 0; i < values.length; i++ ) {
                    // Each model Suchbegriff is mapped to its index in the list model, and all
                    // indices are selected in one call.
                    indices[i] = GUIUtils.findInList( listModel,values[i] );
                }
                suchbegriffeList.setSelectedIndices( indices );
            }
        }

        if ( null != suchoptionenPanel ) {
            // Both search options come straight from the model's boolean getters.
            this.considerCaseCheckBox.setSelected( adresse.getGrossKleinSchreibung() );
            this.exactMatchCheckBox.setSelected( adresse.getNurGanzesWortSuchen() );
        }

        // Laden von Verwaltungsinformationen:
        if ( verwaltungsinfoPanel != null ) {
            setValue( this.anlageuserField,      adresse.getAnlageuser() );
            setValue( this.aenderungsuserField,  adresse.getAenderungsuser() );
            // The date fields take the model value through setValue, not through the text helper
            // used for the user fields.
            anlagedatumField.setValue( adresse.getAnlagedatum() );
            aenderungsdatumField.setValue( adresse.getAenderungsdatum() );
            this.dienststelleComboBox.setSelectedItem( adresse.getDienststelle() );
            // The ID goes through the long accessor of LongInputField rather than text.
            idField.setLongValue( adresse.getID() );
            var v = adresse.getVerfahren();
            verfahrenComboBox.setSelectedItem( v );
        }

        // Laden von Verwaltungsinformationserweiterungen:
        if ( this.verwaltungsinfoExtPanel != null ) {
            // The current-user context may be missing; then the text fields are not cleared and
            // keep earlier values.
            var bk = adresse.getBenutzerKontext();
            if ( bk != null ) {
                setValue( this.currentUserField,      bk.getBenutzer() );
                var v = bk.getVerfahren();
                setValue( this.currentVerfahrenField, v == null ? null : v.getLangname() );
            }
			// gleichschalten mit separator
			var haveBK = bk != null;
			// Panel and separator visibility both follow whether a user context exists, so without
			// one neither the rows nor the separator remain visible.
			this.verwaltungsinfoExtPanel.setVisible( haveBK );
			this.verwaltungsinfoSep.setVisible( haveBK );
        }

        if ( this.schnellsuchePanel != null ) {
            // Quick-search text and the similarity flag are loaded even if the flag's check box
            // was not added to the panel.
            setValue( this.schnellsucheField, adresse.getSchnellsuche() );
            this.aehnlichkeitssucheCheckBox.setSelected( adresse.getAehnlichkeitssuche() );
        }
    }

    @Deprecated
    private
    void loadBankverbindung( final AdresseAttr adresse )
    {
        // Account and IBAN come from the model as text; the BLZ arrives as a bank object and is
        // shown by loadKreditinstitut.
        setValue( this.kontoNrField,adresse.getKontoNr() );
        setValue( this.ibanNrField,adresse.getIBANNr() );
        loadKreditinstitut( adresse.getBlz() );
        // The listeners are reset after the fields are filled, so the values just loaded start as
        // their reference state.
        mKontoNrListener.reset();
        mBLZListener.reset();
    }
    /**
     * @param staat der Staat oder <TT>null</TT>, falls nicht bekannt
     * @param initSubVE ob die untergeordneten Verwaltungseinheiten
     *                  initialisiert werden
     */
    protected
    void loadStaat( final Staat staat,
                    final boolean initSubVE)
    {
        // A single-element path holding the Staat fills the top box; initSubVE decides whether the
        // lower boxes are initialised below it.
        if ( staat != null ) {
            veProvider.setContentsForPath( new Object[] {
                            staat },
                    initSubVE );
        }
        else {
            // setze alles auf leer
            veComboBox[0].setSelectedItem(null);
        }
    }
    /**
     * @param gemeinde die Gemeinde oder <TT>null</TT>, falls nicht bekannt
     */
    protected
    void loadGemeinde( final Gemeinde gemeinde)
    {
        // The tree model supplies the path from the root down to the Gemeinde, which the provider
        // uses to fill the boxes level by level, and the check box is ticked so doSave keeps this
        // Gemeinde.
        if ( gemeinde != null ) {
            gemeindeCheckBox.setSelected( true );
            var pathToRoot = veTreeModel.getPathToRoot( gemeinde );
            veProvider.setContentsForPath( pathToRoot );
        }
        else {
            // Without a Gemeinde only the check box is cleared; the boxes keep whatever loadStaat
            // left, and doSave then stores a null Gemeinde.
            gemeindeCheckBox.setSelected( false );
            // die boxen bleiben wie sie sind
        }
    }

    /** Lade und zeige die Daten zu einem Kreditinstitut. */
    @Deprecated(forRemoval = true, since = "2022")
    protected
    void loadKreditinstitut( final Kreditinstitut k )
    {
        // The field is set first because saveBankverbindung and calculateIBAN read it later; null
        // clears every bank field.
        kreditinstitut = k;
        if ( kreditinstitut == null ) {
            setValue( blzField,         null );
            setValue( kreditinstitutNameField,  "" );
            setValue( kreditinstitutOrtField,   "" );
            setValue( kreditinstitutStaatField, "" );
            setValue( panField,         null );
            setValue( bicField,         null );
        }
        else {
            var staat = kreditinstitut.getStaat();
            setValue( blzField,         String.valueOf( kreditinstitut.getBLZ() ) );
            setValue( kreditinstitutNameField,  kreditinstitut.getLangname() );
            setValue( kreditinstitutOrtField,   kreditinstitut.getOrtsname() );
            // A bank without a state shows an empty text.
            setValue( kreditinstitutStaatField, staat == null ? "" : staat.getLangname() );
            // The PAN may be null; otherwise concatenation with "" turns it into text.
            setValue( panField,         kreditinstitut.getPAN() == null ? null : kreditinstitut.getPAN() + "" );
            setValue( bicField,         kreditinstitut.getBIC() );
        }
    }

    /** Lade und zeige die Daten aus dem Adressmodell. */
    public
    void doLoad()
    {
        // Loads from the current model; a model passed to setModel is shown only after this call.
        load( iAdresse );
    }

    /** Filtere den uebergebenen Text und entferne Whitespace am Anfang und Ende. */
    protected static
    String filterText( String text )
    {
        // The assignment inside the condition trims before testing, so "  abc " returns "abc",
        // while null, "" and "   " all return null.
        if ( text == null || (text = text.trim()).length() == 0) {
            text = null;
        }
        return text;
    }

    /** Speichere die UI Daten im Adressmodell. */
    public
    void doSave()
    {
        // Mirrors load: each section is written only if its panel exists, so absent sections leave
        // the model's values untouched.
        if ( namePanel != null ) {
            iAdresse.setFirma( getValue( firmaField ) );
            iAdresse.setAbteilung( getValue( abteilungField ) );
            iAdresse.setAnrede( getValue( anredeField ) );
            iAdresse.setTitel( getValue( titelField ) );
            iAdresse.setVorname( getValue( vornameField ) );
            iAdresse.setNachname( getValue( nachnameField ) );
            iAdresse.setKuerzel( getValue( kuerzelField ) );
            iAdresse.setAnmerkungen( getValue( anmerkungenField ) );
        }

        if ( anschriftPanel != null ) {
            iAdresse.setStrasse( getValue( strasseField ) );
            iAdresse.setPostleitzahl( getValue( plzField ) );
            iAdresse.setPostfach( getValue( pfField ) );
            iAdresse.setPlzPf( getValue( plzpfField ) );
            iAdresse.setOrt( getValue( ortField ) );
            // The Staat box's selection is cast, so it must be a Staat or null.
            iAdresse.setStaat( (Staat) veComboBox[0].getSelectedItem() );
        }
        if ( anschriftErweiterungPanel != null ) {
            // Only a ticked check box stores the Gemeinde box's selection; unticked clears the
            // model's Gemeinde.
            if ( gemeindeCheckBox.isSelected()) {
                iAdresse.setGemeinde( (Gemeinde) veComboBox[3].getSelectedItem() );
            }
            else {
                iAdresse.setGemeinde( null );
            }
        }

        if ( kontaktPanel != null ) {
            for ( int i = 0; i < 6 && i < tkAnschlussTyp.length; i++ ) {
                // Every row is written, including rows with a blank number, which are stored as
                // null together with whatever type the box shows.
                iAdresse.setTkAnschlussTyp( i, (TkAnschlussTyp) tkAnschlussTyp[i].getSelectedItem() );
                iAdresse.setTkAnschlussNr( i, getValue( tkAnschlussNr[i] ) );
            }
        }

        if ( bankverbindungPanel != null ) {
            saveBankverbindung();
        }

        if ( suchbegriffPanel != null ) {
            // The selected values are copied into a Suchbegriff array; an empty selection stores
            // an empty array, not null.
            List<?> values = suchbegriffeList.getSelectedValuesList();
            var suchbegriffe = new Suchbegriff[values.size()];
            values.toArray( suchbegriffe );
            iAdresse.setSuchbegriff( suchbegriffe );
        }

        if ( null != suchoptionenPanel ) {
            // Both search options are taken from the check boxes even when those are disabled.
            iAdresse.setGrossKleinSchreibung( this.considerCaseCheckBox.isSelected() );
            iAdresse.setNurGanzesWortSuchen ( this.exactMatchCheckBox.isSelected() );
        }

        // Speichern von Verwaltungsinformationen:
        if ( verwaltungsinfoPanel != null ) {
            iAdresse.setAnlageuser( getValue( anlageuserField ) );
            iAdresse.setAenderungsuser( getValue( aenderungsuserField ) );
            // The date fields' values are converted with SqlUtil.dateToTimestamp before they reach
            // the model.
            iAdresse.setAnlagedatum( SqlUtil.dateToTimestamp( anlagedatumField.getValue() ) );
            iAdresse.setAenderungsdatum( SqlUtil.dateToTimestamp( aenderungsdatumField.getValue() ) );
            iAdresse.setDienststelle( (Dienststelle) dienststelleComboBox.getSelectedItem() );
            iAdresse.setVerfahren( (Verfahren) verfahrenComboBox.getSelectedItem() );
            // The ID is written last in this section, from the long accessor of idField.
            iAdresse.setID( idField.getLongValue() );
        }

        if ( this.schnellsuchePanel != null ) {
            iAdresse.setSchnellsuche( getValue( this.schnellsucheField ) );
            iAdresse.setAehnlichkeitssuche( this.aehnlichkeitssucheCheckBox.isSelected() );
        }
    }

    @Deprecated
    private
    void saveBankverbindung()
    {
        iAdresse.setKontoNr( getValue( kontoNrField ) );
        iAdresse.setIBANNr( getValue( ibanNrField ) );
        // The BLZ is stored as the bank object held in kreditinstitut, not parsed from blzField.
        iAdresse.setBlz( kreditinstitut );
    }

    /**
     * Abbrechen ohne Speichern.
     *
     * @return immer true
     */
    public
    boolean doCancel()
    {
        // Nothing needs undoing because the model is only changed in doSave.
        return true;
    }

    /** Setze die UI Daten auf den uebergebenen Status zurueck. */
    public
    void doReset( final AdresseAttr einstellung )
    {
        // Shows the given settings without replacing iAdresse; the next doSave still writes into
        // the current model.
        load( einstellung );
    }

    /**
     * Vor dem Speichern pruefen, ob alle noetigen Eingabedaten vorhanden sind.
     */
    public
    boolean doValidate()
    {
        // fuer die Suche wird nicht geprueft
        if (isFuerSuche())
            return true;
        // Mindestanforderung der Adresse:
        if ( !checkFirmaOrName() ) {
            // A failed check has already shown its message, so only the result is passed on.
            return false;
        }
        return true;
    }

    /**
     * @return false on errors.
     */
    protected
    boolean checkFirmaOrName()
    {
        // Checks only when the name panel exists; without it validation passes. Both values pass
        // through filterText, so firm "  " with an empty surname counts as missing and fails.
        if ( namePanel != null ) {
            var firma = getValue( firmaField );
            var name = getValue( nachnameField );
            if ( firma == null && name == null ) {
                // The firm field is the one revealed and focused, even though a surname would also
                // satisfy the rule.
                showValidationError( firmaField,
                                     "Bitte geben Sie eine Firma und/oder einen Nachnamen an." );
                return false;
            }
        }
        return true;
    }

    /**
     * Anzeige von Fehlern bei der Validierung. Die Komponente {@code caller}
     * wird sichtbar geschaltet und erhaelt den Fokus.
     *
     * @param caller die betroffene Komponente oder null
     * @param message Die darzustellende Fehlermeldung.
     */
    protected
    void showValidationError( final Component caller,
                              final String message )
    {
        // With a null caller no tab is switched and no focus is requested; the dialog is still
        // queued.
        if ( caller != null ) {
            // Komponente sichtbar schalten:
            displayComponent( caller );

            // Fokus auf diese Komponente
            caller.requestFocus();
        }

        // Dialog anzeigen
        var dialogTitle = getMessageDialogTitle();
        // invokeLater queues the dialog on the event thread, so this method returns at once and
        // the caller's false result is returned before the dialog appears.
        SwingUtilities.invokeLater(
                () -> JOptionPane.showMessageDialog( Functions.getWindow( caller ),
                        message,
                        dialogTitle,
                        JOptionPane.WARNING_MESSAGE ) );
    }

    /**
     * Schaltet verdeckte Komponenten sichtbar. Durchlaeuft dabei die Komponente
     * und alle ihre Parents; ist ein Parent ein JTabbedPane, wird der
     * entsprechende Tab ausgewaehlt.
     *
     * @param ic die sichtbar zu schaltende Komponente
     */
    protected
    void displayComponent( Component ic )
    {
        // Climbs from the component to the top of its parent chain; at every JTabbedPane ancestor
        // the tab holding the child is selected, so a field nested in a tab of pane A inside a tab
        // of pane B gets both tabs selected.
        Component parent;
        while ( ic != null ) {
            parent = ic.getParent();
            if ( parent instanceof JTabbedPane ) {
                ((JTabbedPane) parent).setSelectedComponent( ic );
                }
            ic = parent;
        }
    }

    /**
     * Berechne die IBAN Nummer aus Kontonummer und Bankleitzahl.
     *
     * @param caller ausloesende Komponente
     */
    @Deprecated(forRemoval = true, since = "2022")
    protected
    void calculateIBAN( final Component caller )
    {
        // With both an account number and a bank, the IBAN is computed; a null result or one equal
        // to the current field returns early without moving focus. Otherwise the field is updated,
        // and focus moves on also when account or bank is missing.
        try {
            var bank = kreditinstitut;
            var kontoNr = getValue( kontoNrField );
			if ( kontoNr != null && bank != null ) {
                var ibanNrNew = filterText( bank.calculateIBANNr( kontoNr ) );
                var ibanNrOld = getValue( ibanNrField );
				if ( ibanNrNew == null ||
						ibanNrNew.equals( ibanNrOld ) ) {
					return;
				}
                setValue( ibanNrField, ibanNrNew );  // IBAN ggf. neu setzen
            }
            ibanNrField.transferFocus();
            }
        catch ( Throwable t ) {
            // Any Throwable, including errors from the IBAN calculation, is reported through
            // FWErrorHandler with the caller's frame as parent.
            Component frame = Functions.getFrame( caller );
            new FWErrorHandler().doShowError(
                    "Fehler bei IBAN-Nummer-Berechnung.",
                    t,
                    frame );
        }
    }

    /** Setzt den Wert des angegebenen Feldes. */
    protected
    void setValue( final JTextComponent field,
                   final String value )
    {
        // A null value clears the field, which loadKreditinstitut uses to empty the BLZ, PAN and
        // BIC fields.
        field.setText( value );
    }

    /** Liefert den Wert des angegebenen Feldes. */
    protected
    String getValue( final JTextComponent field )
    {
        // Every read passes through filterText, so blank input reaches the model as null rather
        // than as an empty or padded string.
        return filterText( field.getText() );
    }
}
