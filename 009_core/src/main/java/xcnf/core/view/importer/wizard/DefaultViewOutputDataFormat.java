package xcnf.core.view.importer.wizard;

import ixrevel.io.DataObject;

/**
 * Default output data format for use with view importer wizard
 */
public final class DefaultViewOutputDataFormat<T extends ViewDataFormatContext>
        extends AbstractViewOutputDataFormat<T> {

    /**
     * Creates a new instance.
     *
     * @param ctx data format context
     */
    public DefaultViewOutputDataFormat(T ctx) {
        super(ctx);
    }

    /**
     * Each data object is appended as a new model row. Nothing is matched against existing rows.
     */
    @Override
    public void write(DataObject dob) {
        writeToRow(dob, getViewOutputDataFormatContext().getViewModel().insertRow());
    }
}
