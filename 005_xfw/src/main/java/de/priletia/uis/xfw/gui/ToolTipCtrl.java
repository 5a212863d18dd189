package de.priletia.uis.xfw.gui;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Hier kann ein Tool-Tip angegeben werden und bestimmt werden, ob er angezeigt werden soll.
 *
 */

public interface ToolTipCtrl
{
	/**
	 *
     * Liefert den entsprechenden Tool-Tip zurück. Wenn <code>null</code> zurückgegeben wird,
     * so wird kein Tool-Tip verwendet.
     *
     * @return Tool-Tip als Text oder <code>null</code>
	 */

	String getToolTipText();

	/**
	 *
     * Sollte bestimmen, ob ein Tool-Tip bei der Komponente <tt>comp</tt> und der Zelle auf
     * Zeile <tt>row</tt> in der Spalte <tt>col</tt> in der Tabelle <tt>table</tt> tatsächlich
     * angezeigt werden soll.
     *
     * @param table die Tabelle, in der der Tool-Tip angezeigt werden soll
     * @param comp Komponente, die Tipp anzeigen soll
     * @param text der anzuzeigende Tipp
     * @param row die Zeile in der Tabelle
     * @param col die Spalte in der Tabelle
     *
     * @return <code>true</code> wenn der Tipp angezeigt werden soll, <code>false</code> sonst
	 *
	 */

	boolean showToolTip(JTable table, Component comp, String text, int row, int col);
}
