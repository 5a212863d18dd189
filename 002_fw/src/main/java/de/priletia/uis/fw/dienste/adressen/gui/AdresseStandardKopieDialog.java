/*
 * Creates a new address prefilled from an existing one. The attributes returned by the source
 * address become the panel model and get administration info for the current user through
 * initVerwInfo; after the user edits and confirms, they go to erstelleAdresse. show(Adresse)
 * replaces the model and reloads the panel, so the dialog can be reused. Unlike the input dialog,
 * showing does not reset the fields. A failed validation or a service error keeps the dialog open,
 * and cancel closes only if the panel's doCancel returns true.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.FWErrorHandler;
import de.priletia.uis.fw.dienste.adressen.Adressdienst;
import de.priletia.uis.fw.dienste.adressen.Adresse;
import de.priletia.uis.fw.dienste.adressen.AdresseAttr;
import de.priletia.uis.fw.gui.AbstractInputDialog;

import java.awt.Frame;

/**
 * Kopieren einer Adresse fuer die Anwendung.
 */
public class AdresseStandardKopieDialog extends AbstractInputDialog {
    private static final long serialVersionUID = -2808787650725452173L;

	private final Adressdienst iDienstkontext;
    /**
     * Not final because show(Adresse) replaces it; okClicked sends whichever object is current.
     */
    private AdresseAttr iAdrKonfiguration;
    private final AdresseStandardPanel iPanel;


    /**
     * C-tor. Erzeugt leeren Dialog.
     *
     * @param einFrame Parent
     * @param modal modal oder nicht?
     * @param einDienstkontext Dienstkontext
     */
    public AdresseStandardKopieDialog(Frame einFrame, boolean modal, Adressdienst einDienstkontext) {
        this(einFrame, modal, einDienstkontext, null);
    }


    /**
     * C-tor.
     *
     * @param einFrame Parent
     * @param modal modal oder nicht?
     * @param einDienstkontext Dienstkontext
     * @param eineAdresse Adresse, die angezeigt werden soll.
     */
    public AdresseStandardKopieDialog(Frame einFrame, boolean modal, Adressdienst einDienstkontext, Adresse eineAdresse) {
        super(einFrame, "Adresse kopieren", modal, (byte) 3, true);
        iDienstkontext = einDienstkontext;
        iAdrKonfiguration = (eineAdresse == null ? new AdresseAttr() : eineAdresse.getAttribute());
        // Runs before the panel exists, so the panel shows the administration info for the current
        // user; a null einDienstkontext throws here.
        iAdrKonfiguration.initVerwInfo(einDienstkontext.getBenutzerKontext());
        iPanel = guiFactory().createAdresseStandardPanel(iDienstkontext, iAdrKonfiguration, true, false);
        if (eineAdresse != null)
        	iPanel.doLoad();
        setContent(iPanel);
        setResizable(true);
    }

    protected GUIFactory guiFactory() {
    	return GUIFactory.of(iDienstkontext);
    }


    /**
     * Validation comes first, so invalid input never reaches the model or the service.
     */
    @Override
	public void okClicked() {
        if (iPanel.doValidate() == false)
        	return;
        // Aktualisierung und Anlegen
        iPanel.doSave();
        try {
        	iDienstkontext.erstelleAdresse(iAdrKonfiguration);
        } catch (Throwable e) {
            FWErrorHandler handler = new FWErrorHandler();
            handler.doShowError("Beim Anlegen der Adresse ist ein Fehler aufgetreten.", e, this);
            return;
        }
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
     * The same object becomes both iAdrKonfiguration and the panel model, so the values that
     * doSave writes in okClicked are the ones sent to erstelleAdresse. A null address throws at
     * getAttribute.
     */
    public void show(Adresse eineAdresse) {
        iAdrKonfiguration = eineAdresse.getAttribute();
        iAdrKonfiguration.initVerwInfo(iDienstkontext.getBenutzerKontext());
        iPanel.setModel(iAdrKonfiguration);
        iPanel.doLoad();
        setVisible(true);
    }
}
