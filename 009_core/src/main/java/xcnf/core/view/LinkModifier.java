package xcnf.core.view;

import xcnf.core.util.Utilities;
import xcnf.core.view.model.ViewModel;

/**
 * The view modifier of a link: a {@link SimpleViewDescModifier} whose text may refer to the values
 * of the master row as {@code @COLUMN_NAME}, e.g. {@code viewTitle "Messstelle @MST_NR"}.
 */
public final class LinkModifier extends SimpleViewDescModifier {

    private final ViewModel masterModel;
    private final int masterRow;

    /**
     * @param masterModel the model of the master view.
     * @param masterRow the master row, -1 if none or several are selected (the references become
     *            empty).
     * @param params the attribute-value pairs.
     */
    public LinkModifier(final ViewModel masterModel, final int masterRow, final String params) {
        super(params);
        this.masterModel = masterModel;
        this.masterRow = masterRow;
    }

    @Override
    protected String resolve(final String text) {
        // Each @COLUMN_NAME is replaced by that column's value in the master row. With masterRow
        // -1 the references become empty, as the constructor states.
        return Utilities.buildString(text, '@', masterModel, masterRow);
    }
}
