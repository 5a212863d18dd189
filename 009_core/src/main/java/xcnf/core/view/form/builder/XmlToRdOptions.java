package xcnf.core.view.form.builder;

import xcnf.core.context.ViewContext;
import xcnf.core.view.form.pane.DataPanel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.DataModel;

/**
 * What the mask builder reads a form description into: besides the form, the model of the form's
 * elements (view XF_ITEM) with its panel, and the numbering of the nets of keys for writing.
 */
final class XmlToRdOptions extends XmlToTableOptions {

    /**
     * Null until the mask builder sets them.
     */
    private ViewModel itemModel;
    private ViewPanel itemPanel;
    /**
     * Made with the options and never replaced, so all elements of one description share this
     * numbering.
     */
    private final RdNetSourceDesc rdNetSourceDesc = new RdNetSourceDesc();

    XmlToRdOptions(Defaults defaults, DataPanel.Mode tableMode, ViewPanel viewPanel, DataModel dataModel,
            ViewContext context) {
        // Defaults may be null here; the superclass then makes fresh ones.
        super(defaults, tableMode, viewPanel, dataModel, context);
    }

    /** The model of the elements of the form, one or two rows per element. */
    ViewModel getItemModel() {
        return itemModel;
    }

    void setItemModel(ViewModel itemModel) {
        this.itemModel = itemModel;
    }

    /** The panel of the model of the elements. */
    ViewPanel getItemPanel() {
        return itemPanel;
    }

    void setItemPanel(ViewPanel itemPanel) {
        this.itemPanel = itemPanel;
    }

    RdNetSourceDesc getRdNetSourceDesc() {
        return rdNetSourceDesc;
    }
}
