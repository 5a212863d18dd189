package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.gui.ToolTipCtrl;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Interface für Daten, die in einer Tabellenzeile angezeigt werden. Solch ein
 * Wrapper aus evtl. mehreren Daten wird auch für den Mastereintrag, hier der
 * Zeilenspalte oder Zeilennummerspalte, benötigt. Alle Methoden bekommen die
 * Spaltennummer übergeben, wenn spaltenabhängiges Verhalten implementiert
 * werden soll.
 */
public interface TableRow {

	/**
	 *
	 * Liefert das angezeigte Objekt oder null.
	 * 
	 * @return das angezeigte Objekt oder null
	 */
	public Object getObject();
	
	/**
	 * Liefert das in Spalte column anzuzeigende Objekt.
	 * 
	 * @param column Spaltennummer
	 */
	public Object getObjectAt(int column);

	/**
	 * Verändert ein Objekt in der View. Sinnvollerweise ist dann 
	 * {@link #isEditable(int)} auf true zu setzen. Die Logik dahinter ist dann
	 * zu klären - bei GO empfiehlt sich das Auslösen von 
	 * {@link GeschaeftsobjektSet#fireContainedChanged(de.priletia.uis.xfw.go.Geschaeftsobjekt)
	 *   GeschaeftsobjektSet.fireContainedChanged(e)} 
	 * an das GOSet, wenn es sich um ein Geschäftsobjekt handelt.
	 * 
	 * @param value
	 *            der Wert, der in der Spalte column eingetragen werden soll
	 * @param column
	 *            Spaltennummer
	 */
	public void setObjectAt(Object value, int column);

	/**
	 * Liefert true, wenn die Daten in Spalte column editierbar sind.
	 */
	public boolean isEditable(int column);

	/**
	 * Liefert true, wenn die Daten in Spalte column editierbar sind und
	 * gleichzeitig die Eingabe nach inEdit verlangt wird.
	 */
	public boolean isEditable(int column, boolean inEdit);

	/**
	 * Liefert einen Tabellen-Editor, mit dem in column editiert werden kann,
	 * oder null, wenn es keinen Editor gibt.
	 */
	public TableCellEditor getCellEditor(int column);

	/**
	 * Liefert einen benötigten Table-Renderer, der für die Spalte verwendet
	 * werden soll, null, wenn es einen default-Renderer gibt.
	 */
	public TableCellRenderer getCellRenderer(int column);

	/**
	 * Liefert den Tooltip-Controller für eine ganze Spalte.
	 */
	public ToolTipCtrl getToolTipCtrl(int column);
	
	/**
	 * Liefert den {@link TableRowContainer}, in dem sich diese Zeile befindet.
	 * @return der {@link TableRowContainer}
	 */
	public TableRowContainer getContainer();
}
