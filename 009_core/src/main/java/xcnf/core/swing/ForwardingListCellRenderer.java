package xcnf.core.swing;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A {@link ListCellRenderer} that hands the rendering on to another renderer; subclasses change
 * the rendered component.
 *
 * @param <E> the type of the list items
 */
public abstract class ForwardingListCellRenderer<E> implements ListCellRenderer<E> {

	/**
	 * @return the renderer the rendering is handed on to
	 */
	protected abstract ListCellRenderer<E> delegate();

	@Override
	public Component getListCellRendererComponent(JList<? extends E> list, E value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// The delegate is asked for on every call, so a subclass may switch delegates between
		// renderings.
		return delegate().getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	}

	/**
	 * A forwarding renderer with a fixed delegate.
	 *
	 * @param <E> the type of the list items
	 */
	public static class SimpleForwardingListCellRenderer<E> extends ForwardingListCellRenderer<E> {

		private final ListCellRenderer<E> delegate;

		/**
		 * @param delegate the renderer the rendering is handed on to
		 */
		protected SimpleForwardingListCellRenderer(ListCellRenderer<E> delegate) {
			// The delegate is fixed for the renderer's lifetime. The constructor is protected, so
			// instances come from subclasses.
			this.delegate = delegate;
		}

		@Override
		protected final ListCellRenderer<E> delegate() {
			return delegate;
		}
	}
}
