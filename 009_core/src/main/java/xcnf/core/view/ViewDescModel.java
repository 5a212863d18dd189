package xcnf.core.view;

import java.util.Objects;
import java.util.function.Consumer;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.Dbi;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.model.AbstractInMemoryViewModel;
import xcnf.core.view.select.SimpleSelectDialogPanel;

/**
 * Sub model for view description dialog panel.
 */
public final class ViewDescModel extends AbstractInMemoryViewModel
{
    //~ Static fields ****************************************************************************************

    /** Serialisierungskonstanten. */
    private static final long serialVersionUID = 1L;

    /** Case difference. */
    public static final int CASE_DIFF = 0;

    /** Intervall for select confirmation question. */
    public static final int SELECT_INTERVAL = 1;

    /** Max entity count. */
    public static final int SELECT_MAX = 2;

    /** Default data precision. */
    private static final Integer DEFAULT_DATA_PRECISION = Integer.valueOf(8);

    /** Proper label for case difference. */
    private static final String CASE_DIFF_LABEL = "Groß-/Kleinschr. unterscheiden";

    /** Proper label for select intervall. */
    private static final String SELECT_INTERVAL_LABEL = "Bestätigung nach";

    /** Proper label for select max. */
    private static final String SELECT_MAX_LABEL = "max. Anzahl Datensätze";

    //~ Instance fields **************************************************************************************

    /** Underlying view description. */
    private final ViewDesc myViewDesc;

    /** Actual select dialog view panel. */
    private final SimpleSelectDialogPanel mySdp;

    /** Columns. */
    private AbstractColumnDesc[] myCds = new AbstractColumnDesc[0];

    /** Edit mode indication flag. */
    private boolean editing;

    /** Modification indication flag. */
    private boolean modified;

    /** Case sensitive search flag. */
    private boolean caseSenistiveSearch;

    //~ Constructors *****************************************************************************************

    /**
     * Class constructor.
     * 
     * @param viewDesc
     *                 Underlying view description.
     * @param sdp
     *                 Actual select dialog view panel.
     */
    public ViewDescModel(ViewDesc viewDesc, SimpleSelectDialogPanel sdp)
    {
        super();
        myViewDesc = viewDesc;
        mySdp = sdp;
    }

    //~ Methods **********************************************************************************************

    /**
     * Returns the sql adapter.
     * 
     * @return sql adapter.
     */
    @Override
    public Dbi getDbi()
    {
        // The sql adapter and the view context are not stored here; they are passed on to the view
        // model of the select dialog panel.
        return mySdp.getViewDescModel().getDbi();
    }

    /**
     * Sets the sql adapter.
     * 
     * @param dbi
     *            sql adapter.
     */
    @Override
    public void setDbi(Dbi dbi)
    {
        mySdp.getViewDescModel().setDbi(dbi);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init()
    {
        // Case difference switch for text search.
        AbstractColumnDesc cds0 = new ColumnDescBoolean("$CASE_DIFF");
        cds0.columnLabel = CASE_DIFF_LABEL;
        cds0.maskLabel = CASE_DIFF_LABEL;
        // An editable value of 2 is what isCellEditable checks for.
        cds0.editable = 2;
        cds0.viewName = myViewDesc.getViewName();

        // Select Intervall.
        AbstractColumnDesc cds1 = new ColumnDescInteger("$SELECT_INTERVAL");
        cds1.columnLabel = SELECT_INTERVAL_LABEL;
        cds1.maskLabel = SELECT_INTERVAL_LABEL;
        cds1.setDataPrecision(DEFAULT_DATA_PRECISION);
        cds1.editable = 2;
        cds1.viewName = myViewDesc.getViewName();

        // Select max.
        AbstractColumnDesc cds2 = new ColumnDescInteger("$SELECT_MAX");
        cds2.columnLabel = SELECT_MAX_LABEL;
        cds2.maskLabel = SELECT_MAX_LABEL;
        cds2.setDataPrecision(DEFAULT_DATA_PRECISION);
        cds2.editable = 2;
        cds2.viewName = myViewDesc.getViewName();

        // Store columns.
        myCds = new AbstractColumnDesc[] { cds0, cds1, cds2 };
    }

    /**
     * Returns the column description.
     *
     * @param columnIndex
     *                    Good old column index.
     * @return column description.
     */
    @Override
    public EditDesc getEditDesc(int columnIndex)
    {
        // Throws ArrayIndexOutOfBoundsException before init has run, because the column array is
        // empty until then.
        return myCds[columnIndex];
    }

    /**
     * Returns the column description.
     *
     * @param columnIndex
     *                    Good old column index.
     * @return column description.
     */
    @Override
    public AbstractColumnDesc getColumnDesc(int columnIndex)
    {
        return myCds[columnIndex];
    }

    /**
     * Gets all column descriptions.
     * 
     * @return An array that contains column descriptions.
     */
    @Override
    public AbstractColumnDesc[] getAllColumnDescs()
    {
        return myCds.clone();
    }

    /**
     * Sets the edit mode.
     *
     * @param editing
     *                Edit mode indication flag.
     * @param fire
     *                Fire change event if <var>true</var>.
     */
    @Override
    public void setEditing(boolean editing, boolean fire)
    {
        this.editing = editing;
        if(fire) fireTableDataChanged();
    }

    /**
     * Queries modification indication.
     *
     * @param  rowIndex
     *                  Good old row index.
     * @param  columnIndex
     *                  Good old column index.
     * @return <var>true</var> if modified.
     */
    @Override
    public boolean isModified(int rowIndex, int columnIndex)
    {
        // Any cell counts as modified while editing is on, whatever its value.
        return modified || editing;
    }

    /**
     * Queries modification indication.
     *
     * @return <var>true</var> if modified.
     */
    @Override
    public boolean isModified()
    {
        return modified || editing;
    }

    /**
     * Queries edit mode.
     *
     * @return <var>true</var> if edit mode is enabled.
     */
    @Override
    public boolean isEditing()
    {
        return editing;
    }

    /**
     * Gets the number of columns in the model.
     *
     * @return Number of columns in the model.
     */
    @Override
    public int getColumnCount()
    {
        return myCds.length;
    }

    /**
     * Gets the number of rows.
     *
     * @return Number of rows.
     */
    @Override
    public int getRowCount()
    {
        // The model always has exactly one row; the options live in fields and in the view
        // description, not in row data.
        return 1;
    }

    /**
     * Returns a default name for the column.
     *
     * @param  columnIndex
     *                     Good old index.
     * @return Default name for the column.
     */
    @Override
    public String getColumnName(int columnIndex)
    {
        return myCds[columnIndex].columnName;
    }

    /**
     * Queries the class of the column.
     *
     * @param  columnIndex
     *                     Good old index.
     * @return Class of the column.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        return myCds[columnIndex].getClass();
    }

    /**
     * Returns a value for a given row and column.
     * 
     * @param  rowIndex
     *                  Current row index.
     * @param  columnIndex
     *                  Current column index.
     * @return The value on the given row on the given column.
     */
    @Override
    public Comparable<?> getValueAt(int rowIndex, int columnIndex)
    {
        switch(columnIndex)
        {
            case CASE_DIFF:
                return Boolean.valueOf(caseSenistiveSearch);
            case SELECT_INTERVAL:
                // A select interval of 0 and a select max of -1 are shown as empty cells;
                // setValueAt maps null back to these same values.
                return myViewDesc.getSelectInterval() == 0 ? null : Integer.valueOf(myViewDesc.getSelectInterval());
            case SELECT_MAX:
                return myViewDesc.getSelectMax() == -1 ? null : Integer.valueOf(myViewDesc.getSelectMax());
            default:
                return null;
        }
    }

    /**
     * Sets a value back into the given row and column.
     * 
     * @param aValue
     *               New value.
     * @param rowIndex
     *               Current row index.
     * @param columnIndex
     *               Current column index.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        Object oldValue = getValueAt(rowIndex, columnIndex);
        // Returns early when nothing changed, so no event is fired and the modified flag stays as
        // it was.
        if(Objects.equals(oldValue, aValue)) return;
        switch(columnIndex)
        {
            case CASE_DIFF:
                {
                    // Casts assume the editors deliver Boolean or Integer values; any other type
                    // throws ClassCastException.
                    caseSenistiveSearch = aValue == null ? false : ((Boolean)aValue).booleanValue();
                    modified = true;
                    break;
                }
            case SELECT_INTERVAL:
                {
                    myViewDesc.setSelectInterval(aValue == null ? 0 : ((Integer)aValue).intValue());
                    modified = true;
                    break;
                }
            case SELECT_MAX:
                {
                    myViewDesc.setSelectMax(aValue == null ? -1 : ((Integer)aValue).intValue());
                    modified = true;
                    break;
                }
        }
        // The panel's options are filled again even for an unknown column index, after the switch
        // matched nothing.
        mySdp.fillOptions();
        fireTableDataChanged();
    }

    /**
     * Answers whether a cell is editable.
     *
     * @param  rowIndex
     *                  Good old row index.
     * @param  columnIndex
     *                  Good old column index.
     * @return <var>true</var> if cell is editable.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // Only row 0 exists, so any other row index is read-only.
        if(rowIndex != 0) return false;
        return myCds[columnIndex].editable == 2;
    }

    /**
     * Sets modification indication.
     */
    @Override
    public void resetModified()
    {
        modified = false;
    }

    /**
     * Confirms the editing.
     * 
     * @param onConfirmBeforeFireConsumer
     *                                   Called before the modification flag is reset.
     */
    @Override
    public void confirm(Consumer<Void> onConfirmBeforeFireConsumer)
    {
        // The consumer runs before the flag is cleared, so it still sees the model as modified.
        onConfirmBeforeFireConsumer.accept(null);
        modified = false;
    }

    /**
     * Returns the view context.
     * 
     * @return view context.
     */
    @Override
    public ViewContext getViewContext()
    {
        return mySdp.getViewDescModel().getViewContext();
    }

    /**
     * Sets the view context.
     * 
     * @param ctx
     *            view context.
     */
    @Override
    public void setViewContext(ViewContext ctx)
    {
        mySdp.getViewDescModel().setViewContext(ctx);
    }
}
