/*
 * Shows a label whose tooltip is looked up on first hover from the column its mask item is bound
 * to, through the view model's edit description and view name, then kept for the label's lifetime.
 */
package xcnf.core.swing;

import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.form.MaskItem;
import xcnf.core.view.model.ViewModel;

/**
 * Custom JLabel
 * 
 */
public class XJLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	private MaskItem item;

	private String fetchedToolTipText;

	public XJLabel() {
		super();
	}

	public XJLabel(String text) {
		super(text);
	}

	/**
	 * Label whose tooltip is looked up lazily from the item's column
	 * 
	 * @param item Mask item
	 */
	public XJLabel(MaskItem item) {
		super();
		this.item = item;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#getToolTipText(java.awt.event.MouseEvent)
	 */
	@Override
	public String getToolTipText(MouseEvent event) {
		if (fetchedToolTipText != null) {
			return fetchedToolTipText;
		}
		// Labels made without a mask item, or whose item's data model is not a view model, show no
		// tooltip.
		if ((item == null) || !(item.getDataModel() instanceof ViewModel viewModel)) {
			return null;
		}

		if (viewModel.getViewDesc() == null) {
			return null;
		}
		String viewName = viewModel.getViewDesc().getViewName();
		EditDesc editDesc = viewModel.getEditDesc(item.getColumn());
		String columnName = editDesc.columnName;

		fetchedToolTipText = AbstractColumnDesc.getToolTip(editDesc.getViewContext(), viewName, columnName);

		// Dropping the item after one lookup means a null result is not retried: later calls stop
		// at the null-item check.
		item = null;

		return fetchedToolTipText;
	}

}
