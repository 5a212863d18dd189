/*
 * Builds a Swing tree model whose root, carrying no object, holds one child per given user object.
 * Each child is expanded recursively into the objects that BenutzerobjektVerwalter reports as its
 * dependencies. The nested Node class does the building: the list constructor adds the top-level
 * nodes and calls createSubTree on each, which clears and refills that node's children.
 * hasDependencies then checks whether any top-level node received children.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;

import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class BdoDependencyTreeModel extends DefaultTreeModel {

    private static final long serialVersionUID = 4183243733387710127L;

    public BdoDependencyTreeModel(final List<? extends Benutzerobjekt> bdoList) {
        super(new Node(bdoList));
    }

    /**
     * Liefert true, wenn mindestens eines der Objekte der obersten Ebene
     * abhaengige Benutzerobjekte hat; ansonsten false.
     */
    public boolean hasDependencies() {
        final BdoDependencyNode node = (BdoDependencyNode) getRoot();
        @SuppressWarnings("unchecked")
        final Enumeration<BdoDependencyNode> e = (Enumeration<BdoDependencyNode>) node.children();
        while (e.hasMoreElements()) {
            final BdoDependencyNode child = e.nextElement();
            if (child.getChildCount() > 0) {
                return true;
            }
        }
        return false;
    }

    // ===================================================================
    // Node
    // ===================================================================

    public static class Node extends DefaultMutableTreeNode implements BdoDependencyNode {
        private static final long serialVersionUID = 3982195085886553012L;

        public Node(final List<? extends Benutzerobjekt> bdoList) {
            // An empty list leaves the root without children, so hasDependencies returns false.
            for (final Object element : bdoList) {
                final Benutzerobjekt bdo = (Benutzerobjekt) element;
                final Node node = new Node(bdo);
                add(node);
                node.createSubTree();
            }
        }

        public Node(final Benutzerobjekt bdo) {
            super(bdo);
        }

        @Override
        public Benutzerobjekt getBdo() {
            return (Benutzerobjekt) getUserObject();
        }

        @Override
        public void createSubTree() {
            // Clearing first makes repeated calls rebuild the children instead of appending
            // duplicates.
            removeAllChildren();
            final Benutzerobjekt bdo = getBdo();
            if (bdo == null) {
                return;
            }
            try {
                // Recurses into each dependency; an object already on the path from the root is
                // added but not expanded again, so cyclic dependencies end there.
                final List<Benutzerobjekt> dependencies = BenutzerobjektVerwalter.getInstance().findDependencies(bdo);
                for (final Object element : dependencies) {
                    final Benutzerobjekt sub = (Benutzerobjekt) element;
                    final Node node = new Node(sub);
                    // Adding before recursing links the new node to this one, so its own isOnPath
                    // checks can climb past it to the root.
                    add(node);
                    if (!isOnPath(sub)) {
                        node.createSubTree();
                    }
                }
            } catch (final FWException e) {
                // ignore
            }
        }

        /**
         * Example: if A depends on B and B on A, the tree is A, B, A; the inner A is checked from
         * B upward, matches the top A and gets no children.
         */
        private boolean isOnPath(final Benutzerobjekt sub) {
            for (TreeNode n = this; n != null; n = n.getParent()) {
                if (n instanceof Node && sub.equals(((Node) n).getBdo())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String toString() {
            final Benutzerobjekt bdo = getBdo();
            if (bdo == null) {
                return null;
            }
            final String owner = bdo.getBenutzer();
            // Example: an owner "u1" gives "<art and name> [u1]"; without an owner the text ends
            // with a single space.
            final String ownerDisplay = owner == null ? "" : "[" + owner + "]";
            return bdo.getArtAndName() + " " + ownerDisplay;
        }

    }

}
