package xcnf.core.view.panel.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node of a {@link LinkTree}: a link of a view that can be checked for the export.
 */
final class LinkTreeNode extends DefaultMutableTreeNode {
    private static final long serialVersionUID = 1;

    /**
     * The check state of the node. It starts unchecked.
     */
    private boolean selected;
    private String linkName;
    private String viewName;

    LinkTreeNode(Object userObject, boolean allowsChildren) {
        super(userObject, allowsChildren);
    }

    boolean isSelected() {
        return selected;
    }

    /**
     * Changes only the flag. The tree model is not notified.
     */
    void setSelected(boolean selected) {
        this.selected = selected;
    }

    String getLinkName() {
        return linkName;
    }

    void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    /** The view the link leads to. */
    String getViewName() {
        return viewName;
    }

    void setViewName(String viewName) {
        this.viewName = viewName;
    }
}
