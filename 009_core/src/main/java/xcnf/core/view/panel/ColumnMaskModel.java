package xcnf.core.view.panel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;

/**
 * The placement of the columns of a view in its masks (MASK_PANE, MASK_POSITION of XCNF_COLUMN),
 * or in its select masks (SELECT_PANE, SELECT_POSITION).
 */
final class ColumnMaskModel extends MaskLayoutModel {

    private static final long serialVersionUID = 1L;

    private final boolean selectMode;

    /**
     * @param ctx the context
     * @param columnDescs the columns of the view
     * @param selectMode true for the placement in the select masks
     */
    ColumnMaskModel(ViewContext ctx, AbstractColumnDesc[] columnDescs, boolean selectMode) {
        // COLUMN_NAME is the key column of this placement.
        super(ctx, columnDescs, "COLUMN_NAME");
        this.selectMode = selectMode;
        // load runs after selectMode is set, because paneOf and positionOf read it.
        load();
    }

    @Override
    protected String paneOf(EditDesc editDesc) {
        // The cast holds because the constructor only receives AbstractColumnDesc instances.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) editDesc;
        return selectMode ? columnDesc.selectPane : columnDesc.maskPane;
    }

    @Override
    protected int positionOf(EditDesc editDesc) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) editDesc;
        return selectMode ? columnDesc.selectPosition : columnDesc.maskPosition;
    }

    @Override
    protected void setPane(EditDesc editDesc, String pane) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) editDesc;
        if (selectMode) {
            columnDesc.setSelectPane(pane);
        } else {
            columnDesc.setMaskPane(pane);
        }
    }

    @Override
    protected void setPosition(EditDesc editDesc, int position) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc) editDesc;
        if (selectMode) {
            columnDesc.setSelectPosition(position);
        } else {
            columnDesc.setMaskPosition(position);
        }
    }

    @Override
    protected void saveDescs(EditDesc[] descs) throws Exception {
        // Each column is saved on its own. If one save throws, the columns saved before it stay
        // saved and the rest are not saved.
        for (EditDesc editDesc : descs) {
            ((AbstractColumnDesc) editDesc).save(getViewContext());
        }
    }
}
