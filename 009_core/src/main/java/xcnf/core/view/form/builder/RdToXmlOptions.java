package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayout;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.swing.JPanel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.panel.ViewPanel;

/**
 * What the mask builder writes a form description with: the layout whose places the elements
 * take, the defaults, the numbering of the nets of keys, and the elements already written (an
 * element with label and field is reached twice).
 */
final class RdToXmlOptions {

    private final Defaults defaults;
    private final ViewContext context;
    private JPanel panel;
    private TableLayout tableLayout;
    private ViewPanel itemPanel;
    private boolean copyPaste;
    private NetSourceDesc nsd;
    /**
     * Each options object starts with its own numbering of the nets of keys.
     */
    private RdNetSourceDesc rdNetSourceDesc = new RdNetSourceDesc();
    /**
     * Compared by identity, not equals, so an element reached through both its label and its field
     * cell is written once, and two distinct elements that compare equal are each still written.
     */
    private final Set<RdTableNode> written = Collections.newSetFromMap(new IdentityHashMap<>());

    RdToXmlOptions(Defaults defaults, ViewContext context) {
        // A null is replaced, so getDefaults never returns null.
        this.defaults = defaults == null ? new Defaults() : defaults;
        this.context = context;
    }

    Defaults getDefaults() {
        return defaults;
    }

    ViewContext getContext() {
        return context;
    }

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

    ViewPanel getItemPanel() {
        return itemPanel;
    }

    void setItemPanel(ViewPanel itemPanel) {
        this.itemPanel = itemPanel;
    }

    /** @return true if only marked elements are written, for copying */
    boolean isCopyPaste() {
        return copyPaste;
    }

    void setCopyPaste(boolean copyPaste) {
        this.copyPaste = copyPaste;
    }

    NetSourceDesc getNsd() {
        return nsd;
    }

    void setNsd(NetSourceDesc nsd) {
        this.nsd = nsd;
    }

    RdNetSourceDesc getRdNetSourceDesc() {
        return rdNetSourceDesc;
    }

    void setRdNetSourceDesc(RdNetSourceDesc rdNetSourceDesc) {
        this.rdNetSourceDesc = rdNetSourceDesc;
    }

    /**
     * @return true if the element is written now, false if it was written already
     */
    boolean addTableNode(RdTableNode node) {
        // Set.add returns false for an element already in the set; only a true result should lead
        // to writing it.
        return written.add(node);
    }
}
