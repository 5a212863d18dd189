package xcnf.core.view.form.builder;

import java.io.IOException;
import java.util.List;

import javax.swing.JPanel;

import xcnf.core.view.form.MaskItem;
import xcnf.core.view.form.pane.DataPanel;
import xcnf.core.view.form.pane.SelectPanel;
import xcnf.core.view.form.pane.SimpleLinkPane;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.table.DataModel;

/**
 * A form built from its description (see {@link XtTableNode}): the panel of the form, its items,
 * the panels of linked views and the select panes of links it holds.
 */
public final class TableForm {

    private final JPanel panel;
    private final List<MaskItem> maskItems;
    private final List<SimpleLinkPane> linkPanes;
    private final List<XtLinkSelectPane> linkSelectPanes;

    /**
     * A form keeps only what its description made; it is not built again.
     */
    private TableForm(XmlToTableOptions options) {
        this.panel = options.getPanel();
        // The lists are copied once the description is read, so the form's lists can't be changed
        // and later additions to the options don't show in them; List.copyOf rejects null
        // elements.
        this.maskItems = List.copyOf(options.getMaskItemList());
        this.linkPanes = List.copyOf(options.getLinkItemList());
        this.linkSelectPanes = List.copyOf(options.getLinkSelectPanels());
    }

    /**
     * Builds a form.
     *
     * @param description the description, a {@code <table>} element
     * @param mode what the form is built for
     * @param viewPanel the panel whose rows the form shows, may be null
     * @param dataModel the model whose fields the form shows
     * @param dialogPanel the select dialog, for a select form
     * @param allNew for several rows edited at once: whether all new rows are edited
     * @param modified for several rows edited at once: which columns are in the edit
     * @return the form
     * @throws IOException if the description is not well formed
     */
    public static TableForm build(String description, DataPanel.Mode mode, ViewPanel viewPanel, DataModel dataModel,
            SelectDialogPanel dialogPanel, boolean allNew, boolean[] modified) throws IOException {
        // No defaults are passed, so the options start from a fresh set that elements of the
        // description may change as they are read.
        XmlToTableOptions options = new XmlToTableOptions(null, mode, viewPanel, dataModel, dataModel.getViewContext());
        options.setDialogPanel(dialogPanel);
        options.setAllNew(allNew);
        options.setModified(modified);
        // The table node sets the panel of the options and fills their lists as it reads.
        new XtTableNode().xmlToTable(XtTableNode.readerOf(description), options);
        return new TableForm(options);
    }

    public JPanel getPanel() {
        return panel;
    }

    public List<MaskItem> getMaskItems() {
        return maskItems;
    }

    /** The panels of linked views in the form (when built for editing). */
    public List<SimpleLinkPane> getLinkPanes() {
        return linkPanes;
    }

    /** The select panes of links in the form (when built for selection). */
    public List<SelectPanel> getSelectPanes() {
        // The copy turns the list of panes into a List<SelectPanel>, which the field's own type
        // could not be returned as.
        return List.copyOf(linkSelectPanes);
    }
}
