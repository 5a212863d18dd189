package ixrevel.ui.importwizard;

import ixrevel.io.DataObject;
import ixrevel.io.DataObjectMetaData;
import ixrevel.io.InputDataFormat;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/** Ein {@link TableModel} Adapter für {@link InputDataFormat Eingabedatenformate}, welches
 * automatisch Kopfinformationen des angebotenen Eingabeformates anzeigt. Optional kann die
 * Bedeutung eines Eingabeformates für diesen Adapter geändert werden, so das automatisch die
 * Kopfzeile übersprungen wird. <p>
 * Dieses Tabellenmodell ist nicht Bearbeitbar.
 */
public class InputDataFormatPreviewTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	/** Der Spaltenindex der optionalen Zeilennummernspalte. */
	public final static int LINE_NO_COLUMN = 0;
	
	/**
	 * prevsize caps the rows loaded; lineno and headerRow are 0 or 1 and are used directly as
	 * index shifts.
	 */
	protected int prevsize;
    protected int lineno;
    protected int headerRow;
    protected final ArrayList<DataObject> list = new ArrayList<>();
	private int columnCount;

    public InputDataFormatPreviewTableModel() {
        this(50, false);
    }

    public InputDataFormatPreviewTableModel(int prevsize) {
        this(prevsize, false);
    }

    public InputDataFormatPreviewTableModel(boolean wantLineno) {
        this(50, wantLineno);
    }

    public InputDataFormatPreviewTableModel(int prevsize, boolean wantLineno) {
        this.prevsize = prevsize;
        this.setLineno(wantLineno);
    }
    
    /**
     * Legt fest, ob eine führende Spalte mit Zeilennummern angezeigt wird.
     */
    final public void setLineno(boolean wantLineno) {
        this.lineno = wantLineno ? 1 : 0;
        this.fireTableStructureChanged();
    }

    /**
     * Liefert {@code true}, sofern eine Spalte für die Nummerierung vorrätig ist, sonst {@code false}.
     *
     * @return {@code true}, sofern eine Spalte für die Nummerierung vorrätig ist, sonst {@code false}.
     */
    final public boolean hasLineno() {
        return this.lineno == 1;
    }

    /**
     * Legt fest, ob die erste Zeile als Kopfzeile gilt und nicht als Datenzeile angezeigt wird.
     *
     * @param hasHeaderRow {@code true}, sofern die Kopfzeile enthalten ist.
     */
    final public void setHeaderRow(boolean hasHeaderRow) {
        this.headerRow = hasHeaderRow ? 1 : 0;
        this.fireTableStructureChanged();
    }

    /**
     * Lädt bis zu {@code prevsize} Datenobjekte aus dem Eingabeformat.
     * 
     * @param format das Eingabeformat, aus dem gelesen wird.
     * @throws IOException sofern bereits {@link InputDataFormat#read()} hier scheitert.
     */
    public void updateData(InputDataFormat format) throws IOException {
        this.list.clear();
        this.columnCount = 0;
        DataObject dataObject;
        try {
            // The size check comes after read(), so one extra object is read and dropped once the
            // cap is reached.
            while ((dataObject = format.read()) != null && this.list.size() < this.prevsize) {
                this.list.add(dataObject);
            }
        } finally {
            // Fired in finally so views refresh even when reading fails partway through.
            this.fireTableStructureChanged();
        }
    }

    @Override
    public int getColumnCount() {
        // The column count is cached from the first object, so later rows with more attributes get
        // no extra columns.
        if (this.columnCount == 0 && !list.isEmpty()) {
            DataObject dataObject = this.list.get(0);
			this.columnCount = dataObject.size();
        }
        // For example, with line numbers and 5 attributes this gives 6 columns.
        return this.lineno + this.columnCount;
    }

    @Override
    public int getRowCount() {
        // With a header row and 1 loaded object this gives 0 rows, never -1.
        return Math.max(this.list.size() - this.headerRow, 0);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return this.lineno == 1 && columnIndex == LINE_NO_COLUMN ?
                    Integer.class : Comparable.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (this.lineno == 1 && columnIndex == LINE_NO_COLUMN) {
            // Line numbers count displayed rows from 1, not rows of the source file.
            return rowIndex + 1;
        }
        else if (columnIndex < this.getColumnCount()) {
            // Skips the header object, so displayed row 0 maps to list index 1 when there is a
            // header row.
            final int row = rowIndex + this.headerRow;
			DataObject dataObject = this.list.get(row);
			final int attributeIndex = columnIndex - this.lineno;
			return dataObject.getObject(attributeIndex);
        }
        else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex >= this.getColumnCount()) {
            throw new IllegalArgumentException();
        }
        String name = null;
        // With a header row, names come from the first object's values; otherwise from its
        // metadata labels; the line number column stays unnamed (null).
        if (this.headerRow == 1) {
            if (columnIndex >= this.lineno && !list.isEmpty()) {
                DataObject dataObject = this.list.get(0);
				final int attributeIndex = columnIndex - this.lineno;
				Object value = dataObject.getObject(attributeIndex);
				if (value != null) {
					name = value.toString();
				}
            }
        }
        else {
            if (columnIndex >= this.lineno && !list.isEmpty()) {
            	DataObject dataObject = this.list.get(0);
				DataObjectMetaData metaData = dataObject.getMetaData();
				if (metaData != null) {
					final int attributeIndex = (columnIndex - this.lineno);
					name = dataObject.getMetaData().getAttributeLabel(attributeIndex);
				}
            }
        }
        return name;
    }
}
