package xcnf.core.view.importer.wizard;

import ixrevel.io.DataObjectMetaData;

import java.util.Arrays;
import java.util.function.Predicate;

import org.apache.commons.collections4.Transformer;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

/**
 * The target attributes of the import wizard: the columns of a view model that can be imported,
 * by default those flagged importable. An attribute's name is the column's name, its label the
 * column's label.
 */
public final class SimpleViewModelDataObjectMetaData implements DataObjectMetaData {

    private static final long serialVersionUID = 1L;

    /**
     * transient: the model and the columns aren't serialized, so after deserialization both are
     * null.
     */
    private final transient ViewModel viewModel;
    /**
     * Attribute indexes are positions in this filtered array, not column indexes of the model.
     */
    private final transient AbstractColumnDesc[] columnDescs;

    public SimpleViewModelDataObjectMetaData(final ViewModel viewModel) {
        this(viewModel, AbstractColumnDesc::isImportable);
    }

    /**
     * @param viewModel the model
     * @param importableColumnPredicate selects the columns that can be imported
     */
    public SimpleViewModelDataObjectMetaData(final ViewModel viewModel,
            final Predicate<? super AbstractColumnDesc> importableColumnPredicate) {
        this.viewModel = viewModel;
        // The columns are chosen once; columns added later, or flags changed later, aren't seen.
        this.columnDescs = Arrays.stream(viewModel.getAllColumnDescs()).filter(importableColumnPredicate)
                .toArray(AbstractColumnDesc[]::new);
    }

    public ViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public Object getType() {
        // The type of the imported objects is the view's name.
        return viewModel.getViewDesc().getViewName();
    }

    @Override
    public int getAttributeCount() {
        return columnDescs.length;
    }

    @Override
    public String getAttributeName(final int attributeIndex) {
        return columnDescs[attributeIndex].columnName;
    }

    @Override
    public String getAttributeLabel(final int attributeIndex) {
        String label = columnDescs[attributeIndex].getColumnLabel();
        // Line breaks become spaces, e.g. "Order\nDate" gives "Order Date"; a column without a
        // label shows its name.
        return label == null ? getAttributeName(attributeIndex) : label.replace('\n', ' ').trim();
    }

    @Override
    public Class<?> getAttributeClass(final int attributeIndex) {
        return columnDescs[attributeIndex].getColumnClass();
    }

    @Override
    public boolean isMandatory(final int attributeIndex) {
        return columnDescs[attributeIndex].isNotNull();
    }

    /**
     * @return the conversion of an imported value into a value of the column, as for pasted values
     */
    @Override
    public Transformer<Object, Object> getTransformer(final int attributeIndex) {
        // The column description itself converts the values.
        return columnDescs[attributeIndex];
    }
}
