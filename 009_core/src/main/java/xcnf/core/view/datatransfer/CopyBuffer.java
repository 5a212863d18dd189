package xcnf.core.view.datatransfer;

import xcnf.core.view.table.ExtendedTableModel;

/**
 * Rows copied from a view for pasting into another: the copied rows, the copy tag of the source
 * view (its paste description selects the columns by it) and the source they came from.
 */
public final class CopyBuffer {

    private final Object source;
    private final String tag;
    private final ExtendedTableModel model;

    /**
     * Nothing is checked here; a null model is allowed and makes the buffer count as empty.
     */
    public CopyBuffer(Object source, String tag, ExtendedTableModel model) {
        this.source = source;
        this.tag = tag;
        this.model = model;
    }

    /** The same rows under another copy tag. */
    public CopyBuffer copyWithTag(String newTag) {
        // Shares the source and the model with this buffer; only the tag differs.
        return new CopyBuffer(source, newTag, model);
    }

    public String getTag() {
        return tag;
    }

    public ExtendedTableModel getModel() {
        return model;
    }

    /** @return true if no rows were copied */
    public boolean isEmpty() {
        // A null model and a model without rows both count as empty.
        return model == null || model.getRowCount() == 0;
    }
}
