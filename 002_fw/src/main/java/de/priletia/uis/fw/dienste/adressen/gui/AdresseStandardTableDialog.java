package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.dienste.adressen.Adresse;
import de.priletia.uis.fw.gui.AbstractOutputDialog;

import java.awt.Frame;
import java.util.Vector;

/**
 * Dialog, der eine <code>AdresseStandardTablePanel</code>-Instanz zeigt
 * und einen <code>Schliessen</code>-Knopf enthält.
 */
public class AdresseStandardTableDialog extends AbstractOutputDialog {
	
    /** */
    private static final long serialVersionUID = -8400787028656212769L;
	
    /**
     * Konstruktor.
     * 
     * @param parent <code>Frame</code>, von dem aus der Dialog aufgerufen wurde.
     * @param modal <code>true</code>, falls der Dialog modal angezeigt werden soll.
     * @param adressen Liste der anzuzeigenden Adressen.
     */
    public AdresseStandardTableDialog(Frame parent, boolean modal, Vector<Adresse> adressen) {
        // The same title, flags and size are used in both constructors, so any change has to be
        // made in both places.
        super(parent, "Adressen anzeigen", modal, (byte) 4, true);
        setResizable(true);
        setContent(new AdresseStandardTablePanel(adressen));
        // The size is set after the content is added, so this fixed size overrides any size packed
        // from the content.
        setSize(680, 480);
    }
    
    /**
     * Konstruktor.
     * 
     * @param parent <code>Frame</code>, von dem aus der Dialog aufgerufen wurde.
     * @param modal <code>true</code>, falls der Dialog modal angezeigt werden soll.
     * @param table Tabelle mit den anzuzeigenden Adressen.
     */
    public AdresseStandardTableDialog(Frame parent, boolean modal, AdresseStandardTable table) {
        super(parent, "Adressen anzeigen", modal, (byte) 4, true);
        setResizable(true);
        setContent(new AdresseStandardTablePanel(table));
        setSize(680, 480);
    }

    /** 
     * {@inheritDoc}
     *
     * @see de.priletia.uis.fw.gui.AbstractOutputDialog#closeClicked()
     */
    @Override
	public void closeClicked() {
        setVisible(false);
        // The dialog is hidden before dispose releases its native resources.
        dispose();
    }
    
}
