/*
 * Keeps the view context that every CellRenderer built on this class shares; it is set either at
 * construction or later through the final setter, and read back through the final getter.
 */
package xcnf.core.view.column.renderer;

import xcnf.core.context.ViewContext;

/**
 * Base of the cell renderers, holding the view context.
 */
public abstract class AbstractCellRenderer implements CellRenderer {

	private ViewContext viewContext;

	protected AbstractCellRenderer() {
	}

	protected AbstractCellRenderer(final ViewContext viewContext) {
		this.viewContext = viewContext;
	}

	@Override
	public final void setViewContext(final ViewContext viewContext) {
		this.viewContext = viewContext;
	}

	@Override
	public final ViewContext getViewContext() {
		return viewContext;
	}
}
