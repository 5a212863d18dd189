package xcnf.core.view.column.renderer;

import xcnf.core.context.ViewContext;

/**
 * Renderer of a sum of bit keys held in a long column.
 */
public final class MultipleChoiceLongRenderer extends MultipleChoiceRenderer {

	public MultipleChoiceLongRenderer(final ViewContext viewContext) {
		super(viewContext);
	}

	private MultipleChoiceLongRenderer(final MultipleChoiceLongRenderer original) {
		super(original);
	}

	@Override
	public CellRenderer makeClone() {
		// Overridden so that a clone keeps this subclass instead of becoming a
		// MultipleChoiceRenderer.
		return new MultipleChoiceLongRenderer(this);
	}
}
