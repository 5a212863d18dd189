package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.dienste.adressen.Adresse;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;

/**
 * Adapter für Doppelklicks auf die Tabelle der Adressen. <br>
 * Ist eine <code>Action</code> angegeben, wird diese ausgeführt; ansonsten
 * wird die ausgewählte <code>Adresse</code> mit dem
 * <code>AdresseAnzeigenCommand</code> angezeigt.
 */
public final class AdresseStandardTableMouseAdapter extends MouseAdapter {

	// An was sich der Klick bezieht
	private AdresseStandardTable table;

	// Anzuwendende Aktion
	private AdresseAnzeigenCommand cmd;

	// Anzuwendende Aktion
	private Action act;

	
	
	
	/**
	 * Konstruktor.
	 * 
	 * @param table Tabelle, an der der Doppelklick stattgefunden hat.
	 * @param cmd Command, der angewendet werden soll
	 */
	public AdresseStandardTableMouseAdapter(AdresseStandardTable table, 
											AdresseAnzeigenCommand cmd) {
		this.table = table;
		this.cmd = cmd;
	}

	/**
	 * Konstruktor. Wird anstatt einem Command eine Action angegeben, wird die
	 * Table NICHT mehr berücksichtigt und stattdessen nur die Action
	 * aufgerufen.
	 * 
	 * @param table Tabelle, an der der Doppelklick stattgefunden hat.
	 * @param act Action, die beim Doppelklick ausgeführt werden soll.
	 */
	public AdresseStandardTableMouseAdapter(AdresseStandardTable table, Action act) {
		this.table = table;
		this.act = act;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see java.awt.event.MouseAdapter#mouseClicked(MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// Only double clicks count. A triple click has a click count of 3, so it does nothing.
		if (e.getClickCount() == 2) {
			// When an Action is given it always takes precedence, and the selection is ignored. In
			// that case cmd is null, so the else branch must only be reached when an Adresse
			// command was given.
			if (act != null) {
				act.actionPerformed(new ActionEvent(e.getComponent(), 
													ActionEvent.ACTION_PERFORMED, 
													null));
			} else {
				final Adresse adr = table.getSelectedAdresse();
				// A double click with no row selected does nothing.
				if (adr == null) return;
				cmd.show(adr);
			}
		}
	}
}
