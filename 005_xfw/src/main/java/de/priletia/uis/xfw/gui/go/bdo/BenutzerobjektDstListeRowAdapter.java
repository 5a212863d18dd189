package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.xfw.go.Geschaeftsobjekt;

/**
 * Eine {@link GeschaeftsobjektRowAdapter}-Implementierung, die als Erweiterung zu
 * {@link BenutzerobjektListeRowAdapter} noch die Dienststelle mit anzeigt.
 * <br>
 * Bei Bedarf muss {@link BdoSetSelectionComponent#getRowAdapter(Class)} angepasst werden.
 */
public final class BenutzerobjektDstListeRowAdapter extends BenutzerobjektListeRowAdapter {

	private static final String[] TITLES_ADD;
	private static final int COL_DST;
	private static final String[] TITLES;

	static {
			TITLES_ADD = new String[] { "Dienststelle" };
			// The Dienststelle column is appended after all base columns, so its index equals the
			// base column count.
			COL_DST = BenutzerobjektListeRowAdapter.TITLES.length;
			TITLES = insertColumnNames(BenutzerobjektListeRowAdapter.TITLES, TITLES_ADD, COL_DST);
	}

// Konstruktor ---------------------------------------------------------------

	/**
	 * Erzeuge ein neues <code>BenutzerobjektDstListeRowAdapter</code>-Objekt.
	 *
	 * @param go das darzustellende Geschaeftsobjekt.
	 * @param initParameter der Initialisierungsparameter.
	 */
	public BenutzerobjektDstListeRowAdapter(final Geschaeftsobjekt go, final Object initParameter) {
		super(go, initParameter);
	}

	// CSOFF: DesignForExtensionCheck

// Methoden ------------------------------------------------------------------

	@Override
	public final Object getObjectAt(final int column) {
	// Base columns are delegated unchanged; indices past the Dienststelle column yield null.
	if (column < COL_DST) {
		return super.getObjectAt(column);
	} else if (column == COL_DST) {
		final Dienststelle dst = getGeschaeftsobjekt().getDienststelle();
		if (dst == null) {
			return null;
		}
		String name = dst.getKurzname();
		// Falls back to the long name when the short name is null or empty; the long name may
		// itself be empty.
		if (name == null || name.length() == 0) {
			name = dst.getLangname();
		}
		return name;
	}
	return null;
}

	@Override
	public String getColumnName(final int column) {
		return TITLES[column];
	}

	@Override
	public int getColumnCount() {
		return TITLES.length;
	}

	@Override
	public int getPreferredColumnWidth(final int column) {
		switch (column) {
			// Column 0 is 200 wide, columns 1 and 2 are 100, every later column, including the
			// Dienststelle, is 80.
			case 0: return 200;
			case 1:	// Kein break, siehe case 2
			case 2:
				return 100;
			default: return 80;
		}
	}

// Hilfsmethoden -------------------------------------------------------------

	public static String[] insertColumnNames(final String[] toInsert, final int at) {
		// Inserts into this class's titles, which already contain the Dienststelle column.
		return insertColumnNames(TITLES, toInsert, at);
	}
}
