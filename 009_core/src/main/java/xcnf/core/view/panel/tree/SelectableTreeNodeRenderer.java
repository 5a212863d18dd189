/*
 * Renders a tree row as a transparent panel holding one check box. The same instance is returned
 * for every call. Each call therefore resets the text, checked state, colour and enabled state
 * before returning the panel.
 */
package xcnf.core.view.panel.tree;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * Shows a {@link LinkTreeNode} as a check box with the node's text, checked if the node is
 * selected.
 */
class SelectableTreeNodeRenderer extends JPanel implements TreeCellRenderer {
    private static final long serialVersionUID = 1;

    private final JCheckBox checkBox = new JCheckBox();

    SelectableTreeNodeRenderer() {
        super(new BorderLayout());
        // Neither the panel nor the box is opaque, so the tree's own background painting shows
        // through.
        setOpaque(false);
        checkBox.setOpaque(false);
        add(checkBox, BorderLayout.CENTER);
    }

    JCheckBox getCheckBox() {
        return checkBox;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        checkBox.setText(tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus));
        // Values that are not a LinkTreeNode are always shown unchecked.
        checkBox.setSelected(value instanceof LinkTreeNode node && node.isSelected());
        // Takes the foreground from the look and feel's tree colours, using the selection colour
        // for selected rows.
        checkBox.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
        checkBox.setEnabled(tree.isEnabled());
        return this;
    }
}
