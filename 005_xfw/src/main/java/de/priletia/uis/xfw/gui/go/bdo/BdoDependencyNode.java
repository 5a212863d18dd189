/*
 * A mutable tree node that yields its user object and can rebuild its children.
 */
package de.priletia.uis.xfw.gui.go.bdo;

import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;

import javax.swing.tree.MutableTreeNode;

public interface BdoDependencyNode extends MutableTreeNode {

    Benutzerobjekt getBdo();

    void createSubTree();

}
