package de.priletia.uis.xfw.gui.tree;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This listener's implements the selection behavior of a tree node by mouse click.<br>
 * 
 * <h2>Selection Behavior</h2>
 * <p>
 * Clicking a node toggles it's selection. The selection state can be determined via
 * {@link CheckableNode#isSelected()}. Selecting a node also selects its parents.
 * 
 * <h2>Timer</h2>
 * <p>
 * Clicks on a folder node are delayed by 500 milliseconds, so that a double click on a folder
 * doesn't toggle its selection.
 * 
 * @see CheckableNode
 * @see CheckableTreeNode
 * 
 */
public class NodeSelectionListener extends MouseAdapter {
   private static final Logger logger = LoggerFactory.getLogger(NodeSelectionListener.class);

   private final JTree tree;
   private final Timer mTimer;
   private TreePath mPath;
   private int mRow;
   private boolean mPendingClick = false;

   public NodeSelectionListener(JTree tree) {
      this.tree = tree;
      // One-shot 500 ms timer. It fires on the event dispatch thread like the mouse events, so the
      // shared fields are only touched from that thread.
      mTimer = new Timer(500, this::timerPerformed);
      mTimer.setRepeats(false);
   }

   private void timerPerformed(ActionEvent event) {
      logger.trace("Timer: {}", Boolean.valueOf(mPendingClick));
      if (mPendingClick) {
         handleClick(mPath, mRow);
         mPendingClick = false;
      }
   }

   @Override
   public void mouseClicked(MouseEvent e) {
      // The second click of a double click on a folder cancels the pending toggle, so a double
      // click never changes the selection.
      if (e.getClickCount() > 1 && mPendingClick) {
         mPendingClick = false;
         mTimer.stop();
         logger.trace("Doppelklick: Timer stopped");
         return;
      }
      // stop current action if there is some
      if (mPendingClick) {
         // A new click first completes the pending folder toggle, so toggles are applied in click
         // order.
         mTimer.stop();
         logger.trace("pending Click: Timer stopped");
         handleClick(mPath, mRow);
         mPendingClick = false;
      }

      int x = e.getX();
      int y = e.getY();
      // Off any row this returns -1, getPathForRow then gives null, and the click is ignored.
      int row = tree.getRowForLocation(x, y);
      TreePath path = tree.getPathForRow(row);
      if (path != null) {
         TreeNode node = (TreeNode) path.getLastPathComponent();
         // Leaves toggle at once. Folders wait for the timer.
         if (node.isLeaf()) {
            handleClick(path, row);
         } else {
            mPath = path;
            mRow = row;
            logger.trace("Start Timer");
            mTimer.restart();
            mPendingClick = true;
         }
      }
   }

   private void handleClick(TreePath path, int row) {
      // The tree model must be a DefaultTreeModel and the clicked node a CheckableNode, otherwise
      // a ClassCastException is thrown.
      CheckableNode node = (CheckableNode) path.getLastPathComponent();
      boolean isSelected = !node.isSelected();
      node.setSelected(isSelected);
      if (isSelected) {
         // wenn etwas angehakt ist, werden Parents ebenfalls angehakt
         TreePath parents = path.getParentPath();
         // The root path has no parent, so count is 0. Otherwise the loop covers the root and
         // every ancestor up to the direct parent. Deselecting leaves all ancestors unchanged.
         int count = parents == null ? 0 : parents.getPathCount();
         for (int i = 0; i < count; i++) {
            Object p = parents.getPathComponent(i);
            if (p instanceof CheckableNode) {
               ((CheckableNode) p).setSelected(true);
            }
         }
      }
      ((DefaultTreeModel) tree.getModel()).nodeChanged((TreeNode) node);
      if (row == 0) {
         tree.revalidate();
         tree.repaint();
      }

   }
}
