package ixrevel.ui.importwizard;

import ixrevel.ui.swing.table.TransformerTableModelDecorator;

import javax.swing.table.TableModel;

/**
 * Read-only transformer decorator whose column names can show the transformer descriptions instead
 * of the decorated names.
 */
final class InfoTransformerTableModelDecorator<T extends TableModel> extends TransformerTableModelDecorator<T> {
	private static final long serialVersionUID = 1L;
	private boolean infoColumnNames = true;

	/**
	 * @param infoColumnNames ob zur Laufzeit die Namen der Spalten Informationen enthalten soll oder nicht. 
	 */
	public void setInfoColumnNames(boolean infoColumnNames) {
		if (infoColumnNames != this.infoColumnNames) {
			this.infoColumnNames = infoColumnNames;
			// The structure-change event is fired only on an actual change, because it makes views
			// rebuild their headers.
			fireTableStructureChanged();
		}
	}

	/**
	 * @return {@code true}, sofern Informationen in den Spaltennamen enthalten sind, sonst {@code false}.
	 */
	public boolean isInfoColumnNames() {
		return infoColumnNames;
	}

	@Override
	public String getColumnName(int columnIndex) {
		// Column titles come from the transformer's toString, for example the date pattern or
		// "Numerisch".
		return infoColumnNames ? getTransformer(columnIndex).toString() : super.getColumnName(columnIndex);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
}
