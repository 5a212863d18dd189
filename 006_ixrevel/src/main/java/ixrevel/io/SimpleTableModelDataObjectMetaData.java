/*
 * Presents a Swing TableModel's columns as attribute metadata. Count, names and classes are read
 * from the model on every call, so they follow changes to its columns. The label repeats the
 * column name, the type is the model's runtime class, and no attribute is mandatory.
 */
package ixrevel.io;

import javax.swing.table.TableModel;

public class SimpleTableModelDataObjectMetaData implements DataObjectMetaData
{
    private static final long serialVersionUID = 1;

    final TableModel tableModel;

    public SimpleTableModelDataObjectMetaData(TableModel tableModel) {
        this.tableModel = tableModel;
    }

    @Override
    public Object getType() {
        return tableModel.getClass();
    }

    @Override
    public final int getAttributeCount() {
        return tableModel.getColumnCount();
    }

    @Override
    public String getAttributeName(int attributeIndex) {
        return tableModel.getColumnName(attributeIndex);
    }

    @Override
    public String getAttributeLabel(int attributeIndex) {
        return getAttributeName(attributeIndex);
    }

    @Override
    public Class<?> getAttributeClass(int attributeIndex) {
        return tableModel.getColumnClass(attributeIndex);
    }

    @Override
    public boolean isMandatory(int attributeIndex) {
        return false;
    }
}
