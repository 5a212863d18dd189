/*
 * Base tree node that adds an enabled flag and bulk selection of direct children. Subclasses must
 * implement how selection is stored. Enabled starts as true.
 */
package de.priletia.uis.xfw.gui.tree;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class AbstractCheckableTreeNode extends DefaultMutableTreeNode implements CheckableTreeNode {

    private static final long serialVersionUID = -3472216278888635219L;

    /**
     * Plain flag with no effect on selection here; any reaction to it belongs to users of
     * isEnabled.
     */
    protected boolean enabled = true;

    public AbstractCheckableTreeNode(Object userObject, boolean allowsChildren) {
        super(userObject, allowsChildren);
    }

    /**
     * Sets the selection state of all direct children of this node
     */
    public void setSelectedChildren(boolean isSelected) {
        Enumeration<?> e = children();
        while (e.hasMoreElements()) {
            // Every child must implement CheckableNode, or the cast throws ClassCastException.
            // Grandchildren are reached only if a child's setSelected itself cascades.
            CheckableNode node = (CheckableNode) e.nextElement();
            node.setSelected(isSelected);
        }
    }

    @Override
    abstract public void setSelected(boolean selected);

    @Override
    abstract public boolean isSelected();

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

}
