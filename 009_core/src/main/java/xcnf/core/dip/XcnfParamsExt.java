package xcnf.core.dip;

import xcnf.core.view.model.ViewModel;

/**
 * Parameters that also reach a second, external model, for example the model whose cell is being
 * edited with a list of values: {@code @name} is the value of that column of the external model in
 * the external row, {@code @x} the value of the external column in the external row. Plain names
 * and {@code $name} are those of {@link XcnfParams}.
 */
public final class XcnfParamsExt extends XcnfParams {

    private ViewModel extModel;
    private int extRow = -1;
    private int extColumn = -1;

    public XcnfParamsExt(final ViewModel viewModel) {
        super(viewModel);
    }

    public void setExtModel(final ViewModel extModel) {
        this.extModel = extModel;
    }

    public void setExtRow(final int extRow) {
        this.extRow = extRow;
    }

    public void setExtColumn(final int extColumn) {
        this.extColumn = extColumn;
    }

    @Override
    public int resolveHandle(final char escape, final int src, final String name) throws DipException {
        if (escape != '@') {
            return super.resolveHandle(escape, src, name);
        }
        if ("x".equals(name)) {
            // -2 marks @x and stays distinct from -1, an unknown column.
            return -2;
        }
        // Without an external model the variable reads as null.
        return extModel == null ? -1 : extModel.findColumn(name);
    }

    @Override
    public DipValue resolveVariable(final char escape, final int src, final int handle, final DipValue res)
            throws DipException {
        if (escape != '@') {
            return super.resolveVariable(escape, src, handle, res);
        }
        // The row and column are read at evaluation time, so set them before each evaluation. @
        // variables are never static here.
        Object value = cellValue(extModel, extRow, handle == -2 ? extColumn : handle);
        res.setType(DipParser.getDipType(value));
        res.setValue(value);
        return res;
    }
}
