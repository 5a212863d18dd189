package de.priletia.uis.xfw.gui.go;

/**
 * Interface für ein Tabellenmodell, das neben den echten Datenzeilen über eine
 * Masterzeile verfügt, hier z.B. die Zeilennummerspalte.
 */
public interface TableRowContainer {

	/**
	 * Liefert die Zeile row.
	 * 
	 * @param row
	 *            Nummer der zurückgelieferten Zeile, bei 0 beginnend
	 */
	public TableRow getRow(int row) throws IndexOutOfBoundsException;

	/**
	 * Anzahl der Zeilen im Container.
	 */
	public int getRowCount();

	/**
	 * Liefert die Masterzeile oder null.
	 */
	public TableMasterRow getMasterRow();

}
