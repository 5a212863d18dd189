package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.gui.ToolTipCtrl;

/**
 * Interface für den Mastereintrag.
 */
public interface TableMasterRow {

	/**
	 * Anzahl der anzuzeigende Spalten.
	 */
	public int getColumnCount();

	/**
	 * Liefert eine Spaltenbeschriftung column.
	 */
	public String getColumnName(int column);

	/**
	 * Liefert die bevorzugte Breite der spalte column.
	 */
	public int getPreferredColumnWidth(int column);

	/**
	 * Liefert die Anzahl der bevorzugten Zeichen in einer Spalte oder -1,  wenn
	 * {@link #getPreferredColumnWidth(int)} verwendet werden soll.
	 */
	default public float getPreferredColumnChars(int column) {
		// -1 means "use the pixel width".
		return -1;
	}

	/**
	 * true, wenn die Spalte gegenwärtig angezeigt wird, false sonst. Falls die
	 * Anzeige nicht verändert werden kann, wird die statische Information
	 * geliefert, welche Spalten anzuzeigen sind.
	 */
	public boolean isColumnVisible(int column);

	/**
	 * Liefert die Klasse der Objekte in der übergebenen Spalte.
	 */
	public Class<?> getColumnClass(int column);

	/**
	 * Liefert die maximale Anzahl angezeigter Zeilen - oder -1, wenn so
	 * viele Zeilen angezeigt werden sollen, wie der Inhalt des Containers vorsieht
	 */
	public int getMaximumAllowedNumOfRows();

	/**
	 * Liefert den Tooltip-Controller für eine ganze Spalte.
	 */
	public ToolTipCtrl getToolTipCtrl(int column);

	/**
	 * Liefert den {@link TableRowContainer} für den Mastereintrag
	 * @return der {@link TableRowContainer}
	 */
	public TableRowContainer getContainer();
}
