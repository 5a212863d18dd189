package xcnf.core.view.panel.tree;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows the rows of a keylist tree; rows that are no longer valid are shown disabled.
 */
final class KeylistTreeNodeRenderer extends DefaultTreeCellRenderer {
    private static final long serialVersionUID = 1;

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        Component component = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // Set on every call because the component is reused for all rows. A row is disabled if the
        // tree is disabled or the row is a keylist node that is no longer valid.
        component.setEnabled(tree.isEnabled() && !(value instanceof KeylistTreeNode node && !node.isValid()));
        return component;
    }
}
