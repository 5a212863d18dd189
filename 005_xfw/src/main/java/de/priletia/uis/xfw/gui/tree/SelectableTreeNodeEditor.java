package de.priletia.uis.xfw.gui.tree;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * This node editor shows the renderer component and passes the state of its checkbox
 * to the node.<br>
 * The node itself knows its internal state and is responsible to fix it.
 * 
 * using:
 * 
 * <pre>
 * SelectableTreeNodeEditor editor = new SelectableTreeNodeEditor();
 * editor.applyTo(tree);
 * tree.setEditable(true);
 * </pre>
 * 
 */
public class SelectableTreeNodeEditor extends AbstractCellEditor implements TreeCellEditor {

   private static final long serialVersionUID = -9049436897364817969L;
   private JTree mTree;

   /**
    * must be applied to the tree.
    */
   public void applyTo(JTree tree) {
      // Each call sets this editor and adds another mouse listener to the tree.
      mTree = tree;
      mTree.setCellEditor(this);
      installListener();
   }

   /**
    * Returns the renderer component, whose checkbox forwards its state to {@link #selection(CheckableTreeNode, boolean)}.
    */
   @Override
   public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
         boolean leaf, int row) {
      // A fresh renderer for every edit, so the action listener added below belongs only to this
      // box.
      SelectableTreeNodeRenderer renderer = createRenderer();
      // Passes selected and focus as true whatever isSelected is, so the edited cell is always
      // drawn selected.
      Component comp = renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true);
      final JCheckBox box = renderer.getCheckBox();
      // value must be a CheckableTreeNode. Every action pushes the box's current state to the
      // node.
      box.addActionListener(event -> selection((CheckableTreeNode) value, box.isSelected()));
      return comp;
   }

   /**
    * not needed since no check state will saved.
    */
   @Override
   public Object getCellEditorValue() {
      // State goes straight to the node in selection, so there is no value to hand back.
      return null;
   }

   /**
    * @return {@link SelectableTreeNodeRenderer}
    */
   protected SelectableTreeNodeRenderer createRenderer() {
      return new SelectableTreeNodeRenderer() {
         private static final long serialVersionUID = 3180753613699350290L;

         @Override
         public void revalidate() {
            // Lays out the component directly instead of queuing a revalidation.
            validate();
         }
      };
   }

   /**
    * Will set the select state to underlying data.<br>
    * default implementation calls {@link CheckableTreeNode#setSelected(boolean)}.
    */
   protected void selection(CheckableTreeNode node, boolean isSelected) {
      node.setSelected(isSelected);
   }

   /**
    * Installs listener necessary for particular kind of node editing.
    * this listener collapses or expands a node whether a double click occurs.
    */
   protected void installListener() {
      mTree.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            // A single click only takes focus. Any higher click count toggles the expansion of the
            // clicked path.
            if (e.getClickCount() == 1) {
               mTree.requestFocus();
               return;
            }
            final TreePath path = mTree.getPathForLocation(e.getX(), e.getY());
            if (mTree.isExpanded(path)) {
               mTree.collapsePath(path);
            } else {
               mTree.expandPath(path);
            }
         }
      });
   }
}
