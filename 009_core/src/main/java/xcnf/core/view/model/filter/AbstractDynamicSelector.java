package xcnf.core.view.model.filter;

import xcnf.core.view.model.ViewModel;

/**
 * A selector of a keylist filter whose decision depends on the row being edited: the edit model,
 * its column and row are set by the editor before the rows are filtered.
 */
public abstract class AbstractDynamicSelector extends AbstractSelector {

    /** The model being edited, null if none has been set. */
    protected ViewModel myEditModel;
    /** The column being edited. */
    protected int myEditColumn = -1;
    /** The row being edited. */
    protected int myEditRow = -1;

    protected AbstractDynamicSelector() {
        super();
    }

    protected AbstractDynamicSelector(ViewModel model, int columnIndex) {
        super(model, columnIndex);
    }

    /** Configures the selector. */
    public abstract void parseParams(String params);

    /** The value the filter column must have. */
    public abstract Object getFilterValue();

    /** The name of the column the selector filters on. */
    public abstract String getFilterColumn();

    public final ViewModel getEditModel() {
        return myEditModel;
    }

    /**
     * Nothing is checked here; the editor sets the model, column and row before the rows are
     * filtered.
     */
    public final void setEditModel(ViewModel editModel) {
        myEditModel = editModel;
    }

    /**
     * -1, the initial value, means no column has been set; the same holds for the row.
     */
    public final void setEditColumn(int editColumn) {
        myEditColumn = editColumn;
    }

    public final void setEditRow(int editRow) {
        myEditRow = editRow;
    }
}
