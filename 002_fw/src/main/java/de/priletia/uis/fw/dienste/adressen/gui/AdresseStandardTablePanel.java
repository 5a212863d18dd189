package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.dienste.adressen.Adresse;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel mit einer Tabelle für Adressen.
 */
public class AdresseStandardTablePanel extends JPanel {
	
	/** */
	private static final long serialVersionUID = 8563420073658336434L;

	private final AdresseStandardTable iTable;
	
	/**
	 * Konstruktor.
	 */
	public AdresseStandardTablePanel() {
		this(new Vector<Adresse>());
	}

	/**
	 * Konstruktor.
	 * 
	 * @param adressen Liste von Adressen, die in der Tabelle angezeigt werden.
	 */
	public AdresseStandardTablePanel(Vector<Adresse> adressen) {
		this(new AdresseStandardTable(adressen));
	}

	/**
	 * Konstruktor.
	 * 
	 * @param table Die Tabelle mit den Adressen
	 */
	public AdresseStandardTablePanel(AdresseStandardTable table) {
		setLayout(new BorderLayout());
		iTable = table;
		final JScrollPane scrollPane = new JScrollPane(iTable) {
			/** */
			private static final long serialVersionUID = 1106099247718339206L;
			
			// The flag ensures that the table widths are adjusted only on the first layout in
			// which the width is positive. Later resizes leave the user's column widths as they
			// are.
			private boolean adjusted = false;

			/** 
			 * {@inheritDoc}
			 *
			 * @see javax.swing.JScrollPane#doLayout()
			 */
			@Override
			public void doLayout() {
				int width = getWidth();
				if (!adjusted && width > 0) {
					// This runs before super.doLayout so that the viewport lays out the widened
					// columns in the same pass.
					iTable.adjustWidth(width, true, false);
					adjusted = true;
				}
				super.doLayout();
			}
			
		};
		add(scrollPane, BorderLayout.CENTER);
	}
	
	/**
	 * Liefert die Tabelle, die das <code>Panel</code> enthält.
	 * 
	 * @return Tabelle.
	 */
	public AdresseStandardTable getTable() {
		return iTable;
	}
}
