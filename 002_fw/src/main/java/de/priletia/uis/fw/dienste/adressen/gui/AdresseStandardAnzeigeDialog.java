/*
 * Shows one address read-only in a resizable output dialog. The constructor builds an
 * AdresseStandardPanel through the GUIFactory with editing and search options off, and it loads
 * field values only when an address is given. show(Adresse) puts a new model into the same panel,
 * reloads it and makes the dialog visible. Before the panel gets a model, the user context of the
 * address service, when one is set, is copied into the address attributes. Closing hides and
 * disposes the dialog.
 */
package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.dienste.adressen.Adressdienst;
import de.priletia.uis.fw.dienste.adressen.Adresse;
import de.priletia.uis.fw.dienste.adressen.AdresseAttr;
import de.priletia.uis.fw.gui.AbstractOutputDialog;

import java.awt.Frame;

/**
 * Darstellung einer Adresse fuer die Anwendung.
 */
public class AdresseStandardAnzeigeDialog extends AbstractOutputDialog implements AdresseAnzeigenCommand {
    private static final long serialVersionUID = 780038149011268668L;

	/**
	 * May be null, in which case no user context is copied into the model. It is set before
	 * guiFactory() is first called, because the factory is looked up from it.
	 */
	private Adressdienst iDienstkontext;
    private final AdresseStandardPanel iPanel;

    /**
     * C-tor. Erzeugt leeren Dialog.
     *
     * @param einFrame Parent
     * @param modal modal oder nicht?
     * @param einDienstkontext Dienstkontext
     */
    public AdresseStandardAnzeigeDialog(Frame einFrame, boolean modal, Adressdienst einDienstkontext) {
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
    public AdresseStandardAnzeigeDialog(Frame einFrame, boolean modal, Adressdienst einDienstkontext, Adresse eineAdresse) {
        super(einFrame, "Adresse anzeigen", modal, (byte) 4, true);
        setDienstkontext(einDienstkontext);
        // Without an address a fresh empty AdresseAttr serves as model, so the three-argument
        // constructor yields an empty panel that show(Adresse) fills later.
        AdresseAttr adrKonfiguration = (eineAdresse == null ? new AdresseAttr() : eineAdresse.getAttribute());
        if (iDienstkontext != null)
        	adrKonfiguration.setBenutzerKontext(iDienstkontext.getBenutzerKontext());
        iPanel = guiFactory().createAdresseStandardPanel(iDienstkontext, adrKonfiguration, false, false);
        // Loads only when real data was passed; the panel's doLoad also selects the Name tab.
        if (eineAdresse != null)
        	iPanel.doLoad();
        setResizable(true);
        setContent(iPanel);
    }

    /**
     * The factory depends on iDienstkontext, so this must not run before setDienstkontext in the
     * constructor.
     */
    protected GUIFactory guiFactory() {
    	return GUIFactory.of(iDienstkontext);
    }


    public final void setDienstkontext(Adressdienst einDienstkontext) {
    	iDienstkontext = einDienstkontext;
    }


    @Override
	public void closeClicked() {
        setVisible(false);
        dispose();
    }


    /**
     * Reuses the panel built in the constructor: the address's attributes become the new model,
     * and doLoad fills the fields before the dialog is shown. A null address throws
     * NullPointerException at getAttribute.
     */
    @Override
	public void show(Adresse eineAdresse) {
        AdresseAttr adrKonfiguration = eineAdresse.getAttribute();
        if (iDienstkontext != null)
        	adrKonfiguration.setBenutzerKontext(iDienstkontext.getBenutzerKontext());
        iPanel.setModel(adrKonfiguration);
        iPanel.doLoad();
        setVisible(true);
    }

}
