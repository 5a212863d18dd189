package xcnf.core.swing;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;

/**
 * The combo box of the framework: its tool tip shows the selected item, whose text may be wider
 * than the box.
 *
 * @param <E> the type of the items
 */
public class XJComboBox<E> extends JComboBox<E> {

	private static final long serialVersionUID = 1L;

	public XJComboBox() {
		super();
	}

	public XJComboBox(E[] items) {
		super(items);
	}

	public XJComboBox(Vector<E> items) {
		super(items);
	}

	public XJComboBox(ComboBoxModel<E> model) {
		super(model);
	}

	/**
	 * @return the renderer, typed for the items of this box (renderers are set for them)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ListCellRenderer<E> getRenderer() {
		// This cast is unchecked. It holds only while every renderer set on this box renders items
		// of type E.
		return (ListCellRenderer<E>) super.getRenderer();
	}

	@Override
	public String getToolTipText() {
		final Object selected = getSelectedItem();
		final String own = super.getToolTipText();
		// An explicitly set tool tip wins. Otherwise the selected item's text is shown, and there
		// is no tool tip while nothing is selected.
		return own != null ? own : (selected == null ? null : selected.toString());
	}
}
