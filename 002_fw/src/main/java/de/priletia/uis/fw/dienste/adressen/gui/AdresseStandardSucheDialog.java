/*
 * Lets the user enter search criteria in the address form in search mode, runs findeAdressen with
 * them and passes the result to an AdressenAnzeigenCommand. OK saves the panel, flushes the
 * service cache and searches; on failure it shows an error and stays open. Extra buttons reset the
 * form to an empty address, load criteria from a serialized file and save them to one.
 * lastDirectory is static, so every instance's file choosers start in the last folder used. Each
 * setVisible(true) resets the criteria.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.FWErrorHandler;
import de.priletia.uis.fw.dienste.adressen.Adressdienst;
import de.priletia.uis.fw.dienste.adressen.Adresse;
import de.priletia.uis.fw.dienste.adressen.AdresseAttr;
import de.priletia.uis.fw.gui.AbstractInputDialog;
import de.priletia.uis.fw.gui.Functions;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Suche Adressen.
 */
public class AdresseStandardSucheDialog extends AbstractInputDialog {
    private static final long serialVersionUID = 669973692474049819L;
	private static final Logger logger = LoggerFactory.getLogger(AdresseStandardSucheDialog.class);

	private final Adressdienst iDienstkontext;
    /**
     * Not final: AnfrageOeffnen replaces it with the loaded object and also makes it the panel
     * model, so later searches and saves use the loaded criteria.
     */
    private AdresseAttr iAdrKonfiguration;
    private final AdresseStandardPanel iPanel;
    /**
     * Receives the search result; the three-argument constructor creates a standard command with
     * the same parent frame and modality.
     */
    private final AdressenAnzeigenCommand iAnzeigeKommando;


    /**
     * C-tor
     */
    public AdresseStandardSucheDialog(Frame einFrame, boolean modal, Adressdienst einDienstkontext) {
        this(einFrame, modal, einDienstkontext, new AdressenAnzeigenStandardCommand(einFrame, modal));
    }


    /**
     * C-tor
     */
    public AdresseStandardSucheDialog(Frame einFrame, boolean modal, Adressdienst einDienstkontext, AdressenAnzeigenCommand einAnzeigeKommando) {
        super(einFrame, "Adressen suchen", modal, (byte) 3, true);
        this.iDienstkontext = einDienstkontext;
        this.iAnzeigeKommando = einAnzeigeKommando;
        iAdrKonfiguration = new AdresseAttr();
        // Dereferences iDienstkontext, so a null service throws here.
        iAdrKonfiguration.setBenutzerKontext(iDienstkontext.getBenutzerKontext());
        iPanel = guiFactory().createAdresseStandardPanel(iDienstkontext, iAdrKonfiguration, true, true);
        setContent(iPanel);
        setResizable(true);
        // Initialisiere Adresse
        resetAdrKonfiguration();

        // Weitere Operationen anbieten
        JButton oeffnenButton = new JButton("\u00d6ffnen...");
        JButton speichernButton = new JButton("Speichern unter...");
        JButton resetButton = new JButton("Zur\u00fccksetzen");

        oeffnenButton.setMnemonic('f');
        speichernButton.setMnemonic('n');

        // Reset is inserted at index 0 of the button pane, ahead of the standard buttons, while
        // the open and save buttons are appended through addButton.
        getButtonPane().add(resetButton, 0);
        addButton(oeffnenButton);
        addButton(speichernButton);

        // Pressing Enter triggers the search.
        getRootPane().setDefaultButton(getOkButton());

        // Listener
        oeffnenButton.addActionListener(new AnfrageOeffnen());
        speichernButton.addActionListener(new AnfrageSpeichern());
        resetButton.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent e) {
                resetAdrKonfiguration();
            }
        });
    }

    protected GUIFactory guiFactory() {
    	return GUIFactory.of(iDienstkontext);
    }


    /**
     * The wait cursor is restored on both paths: in the catch block before the error dialog, and
     * after the try on success. flushCache is called before every findeAdressen. The dialog closes
     * only after the result has been handed to the display command.
     */
    @Override
	public void okClicked() {
        try {
            Functions.mouseWait(this);
            iPanel.doSave();
            iDienstkontext.flushCache();
            Vector<Adresse> adressen = iDienstkontext.findeAdressen(iAdrKonfiguration);
            iAnzeigeKommando.show(adressen);
        } catch (Throwable e) {
            Functions.mouseDefault(this);
            FWErrorHandler handler = new FWErrorHandler();
            handler.doShowError("Beim Suchen der Adressen ist ein Fehler aufgetreten.", e, this);
            return;
        }
        Functions.mouseDefault(this);
        setVisible(false);
        dispose();
    }


    @Override
	public void cancelClicked() {
        if (iPanel.doCancel()) {
            setVisible(false);
            dispose();
        }
    }


    /**
     * Every showing starts from empty criteria, so a reopened dialog does not keep the last
     * search.
     */
    @Override
	public void setVisible(boolean visible) {
        if (visible) {
            initAdrKonfiguration();
        }
        super.setVisible(visible);
    }


    /*
     * Initialisiere Speicherung.
     */
    protected void initAdrKonfiguration() {
        // Hook called on each setVisible(true); a subclass can override it to start from other
        // criteria.
        resetAdrKonfiguration();
    }


    /**
     * Puts the null address from Resources, carrying the current user's context, into the panel;
     * called from the constructor, the reset button and setVisible(true).
     */
    public void resetAdrKonfiguration() {
        AdresseAttr attr = Resources.getNullAdresse();
        attr.setBenutzerKontext(iDienstkontext.getBenutzerKontext());
        iPanel.doReset(attr);
    }


    /**
     * Shared by all instances; while it is null, JFileChooser opens in its default folder.
     */
    static protected File lastDirectory = null;

    /**
     * Eine gespeicherte Anfrage darf nur Klassen aus java.lang, java.util, java.math und
     * de.priletia enthalten, auch als Arrays.
     */
    private static final ObjectInputFilter ERLAUBTE_KLASSEN = ObjectInputFilter.Config
            .createFilter("java.lang.**;java.util.**;java.math.**;de.priletia.**;!*");

    /**
     * Reads one AdresseAttr from the chosen file, makes it both iAdrKonfiguration and the panel
     * model, and reloads the panel. If reading or the cast fails, the exception is logged and
     * reported in a message box, and the previous criteria stay in place.
     */
    class AnfrageOeffnen implements ActionListener {

        @Override
		public void actionPerformed(ActionEvent evt) {
            JFileChooser chooser = new JFileChooser(lastDirectory);
            chooser.setDialogTitle("Suchanfrage \u00f6ffnen");
            int retval = chooser.showOpenDialog(AdresseStandardSucheDialog.this);
            if (retval == JFileChooser.APPROVE_OPTION) {
                File    theFile = chooser.getSelectedFile();
                // Updated only when the user confirms a file.
                lastDirectory = chooser.getCurrentDirectory();
                if (theFile != null) {
                    ObjectInputStream in = null;
                    try {
                        FileInputStream istream = new FileInputStream(theFile);
                        in = new ObjectInputStream(istream);
                        // Must be set before the first readObject, so the filter applies to the
                        // whole object graph read from the file.
                        in.setObjectInputFilter(ERLAUBTE_KLASSEN);
                        // Lies Adressattribute
                        iAdrKonfiguration = (AdresseAttr)in.readObject();
                        iPanel.setModel(iAdrKonfiguration);
                        iPanel.doLoad();
                    } catch (Exception e) {
                        logger.error("", e);
                        JOptionPane.showMessageDialog(AdresseStandardSucheDialog.this, "Adressdienst kann die Suchanfrage nicht \u00f6ffnen.", "Adressdienst", JOptionPane.INFORMATION_MESSAGE);
                    } finally {
                        if (in != null) {
                            // Closing the object stream also closes the file stream beneath it.
                            try { in.close(); } catch(IOException e) {}
                        }
                    }
                }
            }
        }
    }


    /**
     * Writes the panel into the model with doSave and serializes iAdrKonfiguration to the chosen
     * file; FileOutputStream replaces any earlier content. Errors are logged and reported in a
     * message box.
     */
    class AnfrageSpeichern implements ActionListener {

        @Override
		public void actionPerformed(ActionEvent evt) {
            JFileChooser chooser = new JFileChooser(lastDirectory);
            chooser.setApproveButtonText("Speichern");
            chooser.setDialogTitle("Suchanfrage speichern");
            int retval = chooser.showOpenDialog(AdresseStandardSucheDialog.this);
            // Remembered whether or not the user confirms.
            lastDirectory = chooser.getCurrentDirectory();
            if (retval == JFileChooser.APPROVE_OPTION) {
                File    theFile = chooser.getSelectedFile();
                if (theFile != null) {
                    ObjectOutputStream out = null;
                    try {
                        FileOutputStream ostream = new FileOutputStream(theFile);
                        out = new ObjectOutputStream(ostream);
                        // Schreibe Adressattribute
                        iPanel.doSave();
                        out.writeObject(iAdrKonfiguration);
                    } catch (Exception e) {
                        logger.error("", e);
                        JOptionPane.showMessageDialog(AdresseStandardSucheDialog.this, "Adressdienst kann die Suchanfrage nicht speichern.", "Adressdienst", JOptionPane.INFORMATION_MESSAGE);
                    } finally {
                        if (out != null) {
                            try { out.close(); } catch(IOException e) {}
                        }
                    }
                }
            }
        }
    }
}
