package de.priletia.uis.xfw.gui.tree;

/**
 * A simple Implementation of AbstractCheckableTreeNode.
 */
public class DefaultCheckableTreeNode
extends
AbstractCheckableTreeNode {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 92351581049135206L;

	/** storage is selected. */
	private boolean mSelected;

	/**
	 * Instantiates a new default checkable tree node.
	 * 
	 * @param userObject
	 *          the user object
	 * @param allowsChildren
	 *          the allows children
	 */
	public DefaultCheckableTreeNode(Object userObject, boolean allowsChildren) {
		super(userObject, allowsChildren);
	}

	// ================================================================================================================
	// Interface CheckableNode
	// ================================================================================================================

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.priletia.uis.xfw.gui.tree.CheckableNode#isSelected()
	 */
	@Override
	public boolean isSelected() {
		return mSelected;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.priletia.uis.xfw.gui.tree.CheckableNode#setSelected(boolean)
	 */
	@Override
	public void setSelected(boolean isSelected) {
		// Only the selection is stored here; the enabled state comes from the superclass.
		mSelected = isSelected;
	}

}
