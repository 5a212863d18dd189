/*
 * Presents DataObjectMetaData as a Swing table model. Each attribute becomes a column with its
 * label and class, but there are no rows, so a table built on it shows only headers.
 */
package ixrevel.ui.importwizard;

import ixrevel.io.DataObjectMetaData;

import javax.swing.table.AbstractTableModel;

class DataObjectMetaDataTableModelAdapter
	extends AbstractTableModel
{
	/**
	 * Generated to remove compiler warning.
	 */
	private static final long serialVersionUID = 1L;

	protected DataObjectMetaData	metaData;

	public DataObjectMetaDataTableModelAdapter(DataObjectMetaData metadata)
	{
		metaData = metadata;
	}

	@Override
	public int getColumnCount()
	{
		return metaData.getAttributeCount();
	}

	@Override
	public int getRowCount()
	{
		// Always zero, so a JTable never asks getValueAt for a cell.
		return 0;
	}

	@Override
	public String getColumnName(int column)
	{
		return metaData.getAttributeLabel(column);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		return metaData.getAttributeClass(columnIndex);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		return null;
	}

}
