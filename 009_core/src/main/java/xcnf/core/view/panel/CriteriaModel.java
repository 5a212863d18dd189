package xcnf.core.view.panel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.SelectorDesc;

/**
 * The placement of the selectors of a view in its select masks (MASK_PANE, MASK_POSITION of
 * XCNF_SELECT); column 2 is CRITERIA_NAME, the name of the selector.
 */
public final class CriteriaModel extends MaskLayoutModel {

    private static final long serialVersionUID = 1L;

    /**
     * @param selectorDescs the selectors of the view
     * @param ctx the context
     */
    public CriteriaModel(SelectorDesc[] selectorDescs, ViewContext ctx) {
        super(ctx, selectorDescs, "CRITERIA_NAME");
        load();
    }

    @Override
    protected String paneOf(EditDesc editDesc) {
        return ((SelectorDesc) editDesc).getMaskPane();
    }

    @Override
    protected int positionOf(EditDesc editDesc) {
        return ((SelectorDesc) editDesc).getMaskPosition();
    }

    @Override
    protected void setPane(EditDesc editDesc, String pane) {
        ((SelectorDesc) editDesc).setMaskPane(pane);
    }

    @Override
    protected void setPosition(EditDesc editDesc, int position) {
        ((SelectorDesc) editDesc).setMaskPosition(position);
    }

    @Override
    protected void saveDescs(EditDesc[] descs) throws Exception {
        SelectorDesc[] selectorDescs = new SelectorDesc[descs.length];
        for (int i = 0; i < descs.length; i++) {
            selectorDescs[i] = (SelectorDesc) descs[i];
        }
        SelectorDesc.save(getViewContext(), selectorDescs);
    }
}
