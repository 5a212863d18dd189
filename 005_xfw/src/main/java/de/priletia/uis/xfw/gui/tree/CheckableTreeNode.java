package de.priletia.uis.xfw.gui.tree;

import javax.swing.tree.TreeNode;

/**
 * The Interface CheckableTreeNode.
 */
public interface CheckableTreeNode
extends
TreeNode,
CheckableNode {

}
