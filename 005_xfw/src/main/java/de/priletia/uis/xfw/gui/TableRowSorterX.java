/*
 * Row sorter for table models that shows the wait cursor on the table returned by `getTable` while
 * a header-triggered sort runs. The cursor is restored in a finally block even when sorting fails.
 */
package de.priletia.uis.xfw.gui;

import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class TableRowSorterX<T extends TableModel> extends TableRowSorter<T>
{
    private final JTable mTable;

    
    /**
     * Leaves the table and the model unset.
     */
    public TableRowSorterX()
    {
        mTable = null;
    }
    
    public TableRowSorterX(JTable table, T model)
    {
        super(model);
        mTable = table;
     }

    
    

    @Override public void toggleSortOrder(int column)
    {
        JTable table = getTable();
        Functions.mouseWait(table);
                
        try {
            super.toggleSortOrder(column);
        }
        finally {
            Functions.mouseDefault(table);
        }
    }



    /**
     * Liefere Tabelle, für die Nachsortierung notwendig wird.
     * 
     * @return JTable Objekt
     */
    protected JTable getTable()
    {
        return mTable;
    }
    
    
}
