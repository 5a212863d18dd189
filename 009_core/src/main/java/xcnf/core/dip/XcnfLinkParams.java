package xcnf.core.dip;

import xcnf.core.view.model.ViewModel;

/**
 * Parameters of a link condition over the rows of the master model. Unlike {@link XcnfParams} a
 * column that the master model doesn't hold reads as null, so the condition is false for it instead
 * of failing the panel.
 */
public final class XcnfLinkParams extends XcnfParams {

    public XcnfLinkParams(final ViewModel masterModel) {
        super(masterModel);
    }

    @Override
    public int resolveHandle(final char escape, final int src, final String name) throws DipException {
        if (escape == ' ') {
            // An unknown column gives -1 here instead of an error, and cellValue reads -1 as null.
            // A model is required while parsing.
            return getModel().findColumn(name);
        }
        return super.resolveHandle(escape, src, name);
    }
}
