/*
 * Shows the rows of a keylist's base view model as a hierarchy, where each row's value in a parent
 * column holds the key of its parent row. make creates one KeylistTreeNode per row, links them
 * through KeylistTreeNode.setModel, prunes and sorts them, and keeps the row-indexed node array so
 * keys and rows can later be mapped back to nodes. setValue selects the node for a key after
 * restoring the children of its ancestors, which text filtering through select may have detached.
 * getValue reads the key of the selected node. select passes filter text to the selected node, or
 * to the hidden root, and then tells the model the structure changed.
 */
package xcnf.core.view.panel.tree;

import java.util.Objects;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import xcnf.core.Global;
import xcnf.core.keylist.Keylist;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class KeylistTree extends JTree {

    private static final long serialVersionUID = 1;


    private final Keylist myKeylist;
    private final KeylistTreeNode myRoot;
    /**
     * One node per base model row, indexed by row number; a node stays in this array even while
     * filtering has detached it from the tree.
     */
    private final KeylistTreeNode[] myNodes;
    /**
     * Base model column holding each row's parent key, found once in make and read again by
     * checkExistence.
     */
    private final int myParentIndex;

    private KeylistTree(final TreeModel model, final Keylist keylist, final KeylistTreeNode root, final KeylistTreeNode[] nodes, final int parentIndex) {
        super(model);
        myKeylist = keylist;
        myRoot = root;
        myNodes = nodes;
        myParentIndex = parentIndex;
    }

    /**
     * levels limits the depth: -1 keeps every node, any other value detaches nodes whose level is
     * greater.
     */
    public static KeylistTree make(final Keylist keylist, final String parentColumn, final int levels) {

        final ViewModel viewModel = keylist.getBaseModel();

        // get parentColumn index
        final int parentIndex = ViewModels.findColumn(viewModel, parentColumn);
        // get key and valid index
        final int keyIndex = keylist.getKeyIndex();
        final int validIndex = keylist.getValidIndex();

        // create root structure
        final KeylistTreeNode root = new KeylistTreeNode("", null, true);

        // create model
        final DefaultTreeModel treeModel = new DefaultTreeModel(root);

        // read all viewModel records
        final int rows = viewModel.getRowCount();
        final KeylistTreeNode[] nodes = new KeylistTreeNode[rows];
        for (int i = 0; i < rows; i++) {
            // only nodes not yet created as a parent
            if (nodes[i] == null) {
                final Object key = viewModel.getValueAt(i, keyIndex);
                nodes[i] = new KeylistTreeNode(keylist.getValue(key), key, true);
                // add node to node structure, top level nodes go to the root
                if (nodes[i].setModel(root, nodes, keylist, viewModel, i, parentIndex, validIndex)) {
                    root.add(nodes[i]);
                }
            }
        }

        // remove invalid leaf nodes and nodes below the allowed level
        for (int i = 0; i < rows; i++) {
            // Only leaves are removed, so an invalid node that still has children keeps its
            // descendants reachable.
            if (!nodes[i].isValid() && nodes[i].isLeaf()) {
                nodes[i].removeFromParent();
            }
            if (levels != -1 && nodes[i].getLevel() > levels) {
                nodes[i].removeFromParent();
                treeModel.nodeStructureChanged(nodes[i].getParent());
            }
        }

        // Each node sorts at most once because of its sorted flag; sorting also caches every
        // parent's full child list, which KeylistTreeNode.select needs for filtering.
        root.sort();
        for (int i = 0; i < rows; i++) {
            nodes[i].sort();
        }

        // create tree view
        final KeylistTree tree = new KeylistTree(treeModel, keylist, root, nodes, parentIndex);
        // set properties
        tree.setRootVisible(false);
        // The root is hidden, so top-level rows form the first visible level.
        tree.setCellRenderer(new KeylistTreeNodeRenderer());
        tree.setExpandsSelectedPaths(true);
        tree.setScrollsOnExpand(true);

        // return KeylistTree
        return tree;
    }

    // point to the current key
    public void setValue(final Object key) {

        // A null key, or a key that matches no node, ends in an empty selection.
        if (key != null) {
            // search all nodes
            for (KeylistTreeNode myNode : myNodes) {
                final Object value = myNode.getKey();
                // chech if key is the same
                if (Objects.equals(value, key)) {
                    // select the node
                    TreePath treePath;
                    TreeNode[] pathFromRoot = myNode.getPath();
                    KeylistTreeNode itemNode = (KeylistTreeNode) pathFromRoot[0];

                    checkExistence(itemNode);

                    // The path is read again because checkExistence may have re-added nodes that
                    // filtering had detached, and a detached node has no parent, so a path taken
                    // earlier would be incomplete.
                    pathFromRoot = myNode.getPath();
                    treePath = new TreePath(pathFromRoot);
                    setSelectionPath(treePath);
                    // scroll the selected node into view
                    scrollPathToVisible(treePath);
                    return;
                }
            }
        }
        clearSelection();
    }

    /**
     * Walks upward by rows: reads the parent key of the node's row, selects that parent's node and
     * calls select(null, true) so the parent reloads all of its cached children, then repeats for
     * the parent. It stops at a row with no parent key, or reports an unresolvable key through
     * Global.err.
     */
    private void checkExistence(final KeylistTreeNode keylistTreeNode) {

        final ViewModel viewModel = myKeylist.getBaseModel();

        // select parent if needed
        // read parent key
        final Object parentKey = viewModel.getValueAt(keylistTreeNode.getRow(), myParentIndex);
        // check if parent key exists
        if (parentKey != null) {
            // read key index
            final int parentRow = myKeylist.getRow(parentKey);
            if (parentRow == -1) {
                Global.err(viewModel.getViewContext(), "can't resolve key " + parentKey);
                return;
            }
            // restore all children of the parent
            final KeylistTreeNode parentNode = myNodes[parentRow];
            parentNode.setSelected(false);
            setSelectionPath(new TreePath(parentNode.getPath()));
            // With null text the selected parent restores its full child list, and the model is
            // notified of the change.
            select(null, true);
            // go to parent, maybe high one
            checkExistence(parentNode);
        }

    }

    // get current key
    public Object getValue() {
        final TreePath pathToFristSelectedNode = getSelectionPath();
        if (pathToFristSelectedNode == null) {
            return null;
        }
        final KeylistTreeNode treeNode = (KeylistTreeNode) pathToFristSelectedNode.getLastPathComponent();
        return treeNode.getKey();
    }

    /**
     * Without a selection the filter is applied to the hidden root, which means to the top-level
     * rows.
     */
    void select(final String text, final boolean stateChanged) {

        final KeylistTreeNode selectedNode;
        final TreePath pathToFirstSelectedNode = getSelectionPath();
        if (pathToFirstSelectedNode == null) {
            selectedNode = myRoot;
        }
        else {
            selectedNode = (KeylistTreeNode) pathToFirstSelectedNode.getLastPathComponent();
        }

        // Leaf state is taken before filtering: if the node gains children through the call, its
        // path is expanded so they show.
        final boolean isLeaf = selectedNode.isLeaf();
        selectedNode.select(text, stateChanged);
        if (isLeaf && !selectedNode.isLeaf()) {
            setExpandedState(new TreePath(selectedNode.getPath()), true);
        }
        ((DefaultTreeModel) getModel()).nodeStructureChanged(selectedNode);

    }

}
