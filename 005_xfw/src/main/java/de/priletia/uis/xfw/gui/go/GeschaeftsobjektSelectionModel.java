package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;

/**
 * 
 * Ein <code>GeschaeftsobjektSelectionModel</code> haelt eine Auswahl aus einer
 * {@link GeschaeftsobjektSetView}.
 */
public interface GeschaeftsobjektSelectionModel {

	/**
	 * Liefert das ausgewaehlte Geschaeftsobjekt.
	 * 
	 * @return das ausgewaehlte Geschaeftsobjekt, ansonsten <code>null</code>
	 */
	Geschaeftsobjekt getSelectedGeschaeftsobjekt();
}
