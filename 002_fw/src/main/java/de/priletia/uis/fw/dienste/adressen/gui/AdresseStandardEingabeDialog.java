/*
 * Collects a new address in an editable panel and creates it through the address service when OK
 * is pressed. The constructor and every setVisible(true) reset the panel to the default address
 * from Resources, with administration info set for the current user, so each showing starts from
 * the same defaults. OK validates, saves the panel through doPanelSave and passes
 * iAdrKonfiguration, the model the panel was built on, to erstelleAdresse. A failure shows an
 * error and keeps the dialog open. Cancel closes only when the panel agrees.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.FWErrorHandler;
import de.priletia.uis.fw.dienste.adressen.Adressdienst;
import de.priletia.uis.fw.dienste.adressen.AdresseAttr;
import de.priletia.uis.fw.gui.AbstractInputDialog;

import java.awt.Frame;

/**
 * Eingabe einer Adresse fuer die Anwendung.
 */
public class AdresseStandardEingabeDialog extends AbstractInputDialog {
    private static final long serialVersionUID = 6378854192422310962L;

	protected final Adressdienst iDienstkontext;
    protected final AdresseAttr iAdrKonfiguration;
    private final AdresseStandardPanel iPanel;


    /**
	 * C-tor
	 *
     * @param einFrame	Parent
	 * @param modal		modal oder nicht?
	 * @param einDienstkontext Dienstkontext
	 */
    public AdresseStandardEingabeDialog(Frame einFrame, boolean modal, Adressdienst einDienstkontext) {
        super(einFrame, "Neue Adresse eingeben", modal, (byte) 3, true);
        iDienstkontext = einDienstkontext;
        iAdrKonfiguration = new AdresseAttr();
        // Dereferences einDienstkontext, so a null service throws here rather than later.
        iAdrKonfiguration.initVerwInfo(einDienstkontext.getBenutzerKontext());
        iPanel = guiFactory().createAdresseStandardPanel(iDienstkontext, iAdrKonfiguration, true, false);
        setContent(iPanel);
        setResizable(true);
        // Fills the panel with defaults; iAdrKonfiguration stays the object that okClicked hands
        // to the service.
        initAdresse();
    }

    protected GUIFactory guiFactory() {
    	return GUIFactory.of(iDienstkontext);
    }

    /**
     * Order matters: invalid input returns before anything is saved, and the model is written from
     * the panel only after validation succeeds. On success the dialog is hidden and disposed; on
     * any Throwable it stays open for correction.
     */
    @Override
	public void okClicked() {
        // Pruefungen und Aktualisierung
        if (iPanel.doValidate() == false)
        	return;
        doPanelSave();
        // Anlegen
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


    /**
     * Aktualisiere das Modell aus dem Panel.
     */
    protected void doPanelSave() {
        iPanel.doSave();
    }


    /**
     * Aktualisiere das Panel aus dem Modell.
     */
    protected void doPanelReset(AdresseAttr attr) {
        iPanel.doReset(attr);
    }


    @Override
	public void cancelClicked() {
        if (iPanel.doCancel()) {
	        setVisible(false);
	        dispose();
        }
    }


    /**
     * Resets on every showing so a reused dialog does not keep the previous entry; hiding skips
     * the reset.
     */
    @Override
	public void setVisible(boolean visible) {
        if (visible) {
            initAdresse();
        }
        super.setVisible(visible);
    }


    /**
     * Called from the constructor and from every setVisible(true); the panel's doReset also
     * switches back to the Name tab.
     */
    private void initAdresse() {
        // Adressdatensatz ohne InitVerwInfo erzeugen
        AdresseAttr attr = Resources.getDefaultAdresse();
        // und dann die entspr. Felder im Trait setzen
        attr.initVerwInfo(iDienstkontext.getBenutzerKontext());
        iPanel.doReset(attr);
    }
}
