/*
 * Provides a non-leaf filter item whose children are kept in insertion order in a Vector, which
 * backs the TreeNode methods that the base class walks via iterator. addChild links each child
 * back to this item as its parent. clone replaces the shallowly copied child list with clones of
 * each child, and serialization appends the child vector after the base fields.
 */
package de.priletia.uis.xfw.gui.tree;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public class ConstructedFilterItem extends AbstractFilterItem {

	static final long serialVersionUID = 1730783102571650491L;
	/**
	 * This order is the order that iterator, fillWith, hasEqualStructure and the leaf name lists
	 * see.
	 */
	private Vector<FilterItem> children = new Vector<FilterItem>();
	
	public ConstructedFilterItem() {
		super();
	}
	
	public ConstructedFilterItem(String name) {
		super(name);
	}
	
	public ConstructedFilterItem(String name, String displayName) {
		super(name, displayName);
	}
	
	/**
	 * Sets the back-link before adding, so getParent and getRootFilterItem reach this item;
	 * returns this for chaining.
	 */
	public ConstructedFilterItem addChild(AbstractFilterItem child) {
		child.setParent(this);
		children.addElement(child);
		return this;
	}
	
	@Override
	public Enumeration<FilterItem> children() {
		return children.elements();
	}
	
	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public TreeNode getChildAt(int childIndex) {
		return children.elementAt(childIndex);
	}

	@Override
	public int getChildCount() {
		return children.size();
	}

	@Override
	public int getIndex(TreeNode node) {
		return children.indexOf(node);
	}

	/**
	 * Always a non-leaf, even with no children: such an item counts as one non-leaf and has
	 * elemsize 0.
	 */
	@Override
	public boolean isLeaf() {
		return false;
	}
	
	// --------------------------------------------------------------------------------------------------------------
	// clone
	// --------------------------------------------------------------------------------------------------------------

	@Override
	public synchronized FilterItem clone() {
		ConstructedFilterItem clone = (ConstructedFilterItem) super.clone();
		// super.clone shares the child vector, so a fresh one is filled with clones; addChild also
		// points each cloned child's parent at the clone.
		clone.children = new Vector<FilterItem>();
		for (FilterItem filterItem : this) {
			AbstractFilterItem child = (AbstractFilterItem) filterItem;
			AbstractFilterItem childclone = (AbstractFilterItem) child.clone();
			clone.addChild(childclone);
		}
		return clone;
	}

	// --------------------------------------------------------------------------------------------------------------
	// Serialization using Externalizable
	// --------------------------------------------------------------------------------------------------------------

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Children follow the base fields, so readExternal must read them after
		// super.readExternal.
		super.writeExternal(out);

		// Children
		out.writeObject(this.children);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		// Read children
		this.children = (Vector<FilterItem>) in.readObject();
	}
}
