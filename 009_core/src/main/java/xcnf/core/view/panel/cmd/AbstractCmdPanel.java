package xcnf.core.view.panel.cmd;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JTable;

import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.awt.VerticalFlowLayoutCmdLeft;
import xcnf.core.context.ViewContext;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.table.DataModel;

/**
 * Base of the command panels attached to a ViewPanel; the lifecycle hooks are empty by default so
 * that subclasses override only what they need.
 */
public abstract class AbstractCmdPanel extends JPanel {

    /**
     * use same UID for all!.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until setViewPanel is called and again after close; getViewContext fails while it is
     * null.
     */
    private ViewPanel viewPanel;

    /**
     * the editing table.
     */
    protected JTable editingTable;

    /**
     * the data model.
     */
    protected DataModel dataModel;

    /**
     * the row index.
     */
    protected int rowIndex = -1;

    /**
     * create an AbstractCmdPanel.
     */
    protected AbstractCmdPanel() {
    }

    /**
     * create an AbstractCmdPanel.
     *
     * @param layout to use for the panel
     */
    protected AbstractCmdPanel(LayoutManager layout) {
        super(layout);
    }

    /**
     * parses a customized set of parameters.
     *
     * @param params the params to parse
     */
    public void parseParams(Object params) {
        // default AbstractCmdPanels do not take any parameters.
    }

    /**
     * return the ViewContext this AbstractCmdPanel works in.
     *
     * @return the ViewContext the ViewPanel is working in
     */
    public final ViewContext getViewContext() {
        return getViewPanel().getViewContext();
    }

    /**
     * simple initialization after constructor call to set the content.
     */
    public abstract void init();


    /**
     * returns the ViewPanel the command panel gets driven by.
     *
     * @return the associated ViewPanel
     */
    public final ViewPanel getViewPanel() {
        return viewPanel;
    }

    /**
     * set the view panel for the command panel.
     *
     * @param viewPanel the ViewPanel to set
     */
    public void setViewPanel(ViewPanel viewPanel) {
        // Null is rejected so that getViewContext cannot fail later with a less clear error.
        this.viewPanel = Objects.requireNonNull(viewPanel, "viewPanel must not be null");
    }


    /**
     * initialize editing.
     *
     * @param table     table that calls editing
     * @param dataModel containing the rows
     * @param row       the row being edited
     * @param column    the column being edited
     */
    public void setEditingTable(JTable table, DataModel dataModel, int row, int column) {
        this.editingTable = table;
        this.dataModel = dataModel;
        // The column is accepted but not stored; only the table, the model and the row are kept.
        rowIndex = row;
    }

    /**
     * cal this during start();.
     */
    public void start() {

    }

    /**
     * callback in case of double click in the table.
     */
    public void doubleClick() {

    }

    /**
     * cal this during close();.
     */
    public void close() {
        // Drops the references at close; the editing table is kept.
        this.viewPanel = null;
        dataModel = null;
    }

    /**
     * called as method from the table listener in ViewTable.
     *
     * @param rows selected rows
     */
    public void selectionChanged(int[] rows) {

    }

    /**
     * determine if the command panel reacts on an enter key.
     *
     * @return true if enter key is reacted upon
     */
    public boolean reactsOnEnter() {
        return false;
    }

    /**
     * processes the enter key. The KeyAdapter determines, if enter was pushed, this does the action
     */
    public void processEnter() {

    }

    /**
     * called after table commit().
     */
    public void afterCommit() {

    }

    /**
     * get the data model.
     *
     * @return the dataModel
     */
    public DataModel getDataModel() {
        return dataModel;
    }

    /**
     * get the currently being edited table.
     *
     * @return the editingTable
     */
    public JTable getEditingTable() {
        return editingTable;
    }

    /**
     * called from Frame.windowClosed().
     */
    public void frameClosed() {

    }

    /**
     * get the current row being edited in GUI.
     *
     * @return the rowIndex
     */
    public int getRow() {
        return rowIndex;
    }


    // /////////////////////////////////////////////////////////////
    // ////// methods that are not relevant for Embedded panels
    // /////////////////////////////////////////////////////////////

    /**
     * scans the panels for all elements.
     *
     * @param cont       top level container holding the elements
     * @param components the list of scanned elements
     * @return the list of retrieved elements
     */
    private static final List<Component> retrieveElements(Container cont, List<Component> components) {
        // A panel with the VerticalFlowLayoutCmdLeft layout is kept out of the flattening, and
        // none of its children are collected.
        LayoutManager layout = cont.getLayout();
        if (layout instanceof VerticalFlowLayoutCmdLeft) {
            return components;
        }
        Component[] comps = cont.getComponents();
        for (Component comp : comps) {
            // Nested JPanels are unwrapped recursively, so only the leaf components end up in the
            // list, in depth-first order.
            if (comp instanceof JPanel) {
                retrieveElements((Container)comp, components);
            } else {
                components.add(comp);
            }
        }
        return components;
    }

    /**
     * rebuild the layout to use a {@link xcnf.core.awt.VerticalFlowLayout}.
     *
     * @param cmdPanel the command panel to rebuild
     */
    public static void rebuildCmdPanel(AbstractCmdPanel cmdPanel) {
        List<Component> comps = retrieveElements(cmdPanel, new ArrayList<Component>());
        // With nothing collected the panel is left as it is instead of being cleared.
        if (comps.isEmpty()) {
            return;
        }
        // Components must be removed before they are re-added, because a component can have only
        // one parent.
        cmdPanel.removeAll();
        cmdPanel.setLayout(new VerticalFlowLayout());
        for (Component comp : comps) {
            cmdPanel.add(comp);
        }
    }
}
