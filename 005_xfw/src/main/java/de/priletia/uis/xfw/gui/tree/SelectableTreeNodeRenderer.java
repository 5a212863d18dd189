package de.priletia.uis.xfw.gui.tree;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders a tree node as a checkbox followed by the node's text.<br>
 * For a {@link CheckableNode} the checkbox shows its selected and enabled state; other nodes get no checkbox.
 * 
 * @see SelectableTreeNodeEditor
 */
public class SelectableTreeNodeRenderer extends JPanel implements TreeCellRenderer {

   private static final long serialVersionUID = 6526480431553426587L;

   private final JCheckBox mCheckBox = new JCheckBox();
   private final JLabel mLabel = new JLabel();

   /**
    * One panel is reused for every cell, so each call must set all shown state; nothing from the
    * previous node may remain.
    */
   public SelectableTreeNodeRenderer() {
      super(new BorderLayout());
      // The panel and checkbox are transparent and only the label is opaque, so the selection
      // background covers just the text.
      setOpaque(false);
      mCheckBox.setOpaque(false);
      mLabel.setOpaque(true);
      add(mCheckBox, BorderLayout.WEST);
      add(mLabel, BorderLayout.CENTER);
   }

   /**
    * @return the checkbox showing the selection state of the rendered node.
    */
   public JCheckBox getCheckBox() {
      return mCheckBox;
   }

   @Override
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
         boolean leaf, int row, boolean hasFocus) {
      mLabel.setText(tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus));
      mLabel.setFont(tree.getFont());
      mLabel.setForeground(UIManager.getColor(selected ? "Tree.selectionForeground" : "Tree.textForeground"));
      mLabel.setBackground(selected ? UIManager.getColor("Tree.selectionBackground") : tree.getBackground());

      if (value instanceof CheckableNode) {
         final CheckableNode node = (CheckableNode) value;
         mCheckBox.setVisible(true);
         mCheckBox.setSelected(node.isSelected());
         mCheckBox.setEnabled(tree.isEnabled() && node.isEnabled());
      } else {
         // Since the component is reused, the checkbox must be hidden again for nodes that are not
         // CheckableNode.
         mCheckBox.setVisible(false);
      }
      mLabel.setEnabled(tree.isEnabled());
      // Always the same panel, filled for this node.
      return this;
   }
}
