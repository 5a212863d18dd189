package de.priletia.uis.xfw.gui.tree;

/**
 * The Interface CheckableNode.
 */
public interface CheckableNode {

	/**
	 * set Node selected.
	 * 
	 * @param isSelected
	 *          the is selected
	 */
	public void setSelected(boolean isSelected);

	/**
	 * is Node selected.
	 * 
	 * @return true, if is selected
	 */
	public boolean isSelected();

	/**
	 * set Node Enabled.
	 * 
	 * @param isEnabled
	 *          the is enabled
	 */
	public void setEnabled(boolean isEnabled);

	/**
	 * is Node Enabled.
	 * 
	 * @return true, if is enabled
	 */
	public boolean isEnabled();
}
