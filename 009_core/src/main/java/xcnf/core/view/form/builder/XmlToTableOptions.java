package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.form.pane.DataPanel;
import xcnf.core.view.form.pane.SimpleLinkPane;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.select.SelectDialogPanel;
import xcnf.core.view.table.DataModel;

/**
 * What a form description is read into and with: the panel and layout of the (inner) form, the
 * model whose fields it shows, what it is built for, its defaults, and the lists of the items,
 * link panes and link select panes made.
 */
class XmlToTableOptions {

    private final Defaults defaults;
    private final DataPanel.Mode tableMode;
    private final ViewPanel viewPanel;
    private final DataModel dataModel;
    private final ViewContext context;
    /**
     * Null until the table element sets it; nodes add their components to it, so they can only be
     * read inside a table.
     */
    private JPanel panel;
    private TableLayout tableLayout;
    /**
     * Mutable and returned without a copy, since nodes add to it directly; a setter replaces the
     * list, and the form copies whichever list is current when reading ends.
     */
    private List<MaskItem> maskItemList = new ArrayList<>();
    private List<SimpleLinkPane> linkItemList = new ArrayList<>();
    /**
     * Final and only ever added to.
     */
    private final List<XtLinkSelectPane> linkSelectPanels = new ArrayList<>();
    private SelectDialogPanel dialogPanel;
    private boolean allNew;
    /**
     * May be null; it is passed unchanged to the making of each field.
     */
    private boolean[] modified;
    /**
     * False by default, so a form shown for data leaves out elements whose column the model lacks.
     */
    private boolean mustUse;
    /**
     * Starts empty; key elements look up their net here by index, so a net must be read before the
     * keys that refer to it.
     */
    private NetSourceDesc nsd = new NetSourceDesc();

    /**
     * @param defaults the defaults of the form, null for none
     * @param tableMode what the form is built for
     * @param viewPanel the panel whose rows the form shows, may be null
     * @param dataModel the model whose fields the form shows
     * @param context the context
     */
    XmlToTableOptions(Defaults defaults, DataPanel.Mode tableMode, ViewPanel viewPanel, DataModel dataModel,
            ViewContext context) {
        // Never null afterwards, so nodes can read and set defaults without a check.
        this.defaults = defaults == null ? new Defaults() : defaults;
        this.tableMode = tableMode;
        this.viewPanel = viewPanel;
        this.dataModel = dataModel;
        this.context = context;
    }

    Defaults getDefaults() {
        return defaults;
    }

    DataPanel.Mode getTableMode() {
        return tableMode;
    }

    ViewPanel getViewPanel() {
        return viewPanel;
    }

    DataModel getDataModel() {
        return dataModel;
    }

    ViewContext getContext() {
        return context;
    }

    /** The panel of the form read, null until its table was read. */
    JPanel getPanel() {
        return panel;
    }

    void setPanel(JPanel panel) {
        this.panel = panel;
    }

    TableLayout getTableLayout() {
        return tableLayout;
    }

    void setTableLayout(TableLayout tableLayout) {
        this.tableLayout = tableLayout;
    }

    List<MaskItem> getMaskItemList() {
        return maskItemList;
    }

    void setMaskItemList(List<MaskItem> maskItemList) {
        this.maskItemList = maskItemList;
    }

    List<SimpleLinkPane> getLinkItemList() {
        return linkItemList;
    }

    void setLinkItemList(List<SimpleLinkPane> linkItemList) {
        this.linkItemList = linkItemList;
    }

    void addLinkSelectPanel(XtLinkSelectPane linkSelectPane) {
        linkSelectPanels.add(linkSelectPane);
    }

    List<XtLinkSelectPane> getLinkSelectPanels() {
        return linkSelectPanels;
    }

    SelectDialogPanel getDialogPanel() {
        return dialogPanel;
    }

    void setDialogPanel(SelectDialogPanel dialogPanel) {
        this.dialogPanel = dialogPanel;
    }

    /** For several rows edited at once: whether all new rows are edited. */
    boolean isAllNew() {
        return allNew;
    }

    void setAllNew(boolean allNew) {
        this.allNew = allNew;
    }

    /** For several rows edited at once: which columns are in the edit. */
    boolean[] getModified() {
        return modified;
    }

    void setModified(boolean[] modified) {
        this.modified = modified;
    }

    /**
     * @return true if elements whose column is not in the model are kept as empty places (in the
     *         mask builder), false if they are left out
     */
    boolean isMustUse() {
        return mustUse;
    }

    void setMustUse(boolean mustUse) {
        this.mustUse = mustUse;
    }

    /** The nets of keys of the form, which its key elements refer to by their index. */
    NetSourceDesc getNsd() {
        return nsd;
    }

    void setNsd(NetSourceDesc nsd) {
        this.nsd = nsd;
    }
}
