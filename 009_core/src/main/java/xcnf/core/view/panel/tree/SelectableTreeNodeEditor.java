/*
 * Lets the user tick a LinkTreeNode's check box in place. For each edit it renders the cell with a
 * new SelectableTreeNodeRenderer and remembers the node. It then wires the renderer's check box so
 * that a click writes the box's state into the node and ends the edit.
 */
package xcnf.core.view.panel.tree;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;

/**
 * Edits the check box of a {@link LinkTreeNode}: a click checks or unchecks the node.
 */
final class SelectableTreeNodeEditor extends AbstractCellEditor implements TreeCellEditor {
    private static final long serialVersionUID = 1;

    private LinkTreeNode editedNode;

    /** Installs the editor on the tree. */
    void applyTo(JTree tree) {
        tree.setCellEditor(this);
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
            boolean leaf, int row) {
        // A new renderer for each edit gives a check box with no earlier listeners, so a click
        // reaches only this edit's listener.
        SelectableTreeNodeRenderer renderer = new SelectableTreeNodeRenderer();
        Component component = renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true);
        // For values that are not a LinkTreeNode, editedNode stays null, and a click only stops
        // editing.
        editedNode = value instanceof LinkTreeNode node ? node : null;
        JCheckBox box = renderer.getCheckBox();
        box.addActionListener(event -> {
            if (editedNode != null) {
                editedNode.setSelected(box.isSelected());
            }
            stopCellEditing();
        });
        return component;
    }

    @Override
    public Object getCellEditorValue() {
        // Returns the node's user object, not the checked state, which is stored on the node
        // itself.
        return editedNode == null ? null : editedNode.getUserObject();
    }
}
