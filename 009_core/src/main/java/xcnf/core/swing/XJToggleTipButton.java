/*
 * Toggle button whose tooltip is looked up from its edit description's view context, view name and
 * column name on first hover.
 */
package xcnf.core.swing;

import java.awt.event.MouseEvent;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;

/**
 * Toggle button with tooltip
 * 
 */
public final class XJToggleTipButton extends XJToggleButton {

	private static final long serialVersionUID = 1L;

	private EditDesc editDesc;

	private String toolTipText;

	/**
	 * Set column description
	 * 
	 * @param editDesc Column edit description
	 */
	public void setEditDesc(EditDesc editDesc) {
		this.editDesc = editDesc;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#getToolTipText(java.awt.event.MouseEvent)
	 */
	@Override
	public String getToolTipText(MouseEvent event) {
		// Only a non-null result is cached, so a missing tooltip is looked up again on each hover,
		// and a later setEditDesc does not replace a cached one.
		if (toolTipText == null && editDesc != null) {
			toolTipText = AbstractColumnDesc.getToolTip(editDesc.getViewContext(), editDesc.viewName, editDesc.columnName);
		}
		return toolTipText;
	}

}
