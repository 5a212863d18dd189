package xcnf.core.view.panel.filter;

import java.awt.FlowLayout;
import java.awt.LayoutManager;

/**
 * The layout of a row of filters: the filters side by side from the left.
 */
final class FilterLayout {

	/**
	 * Pixels between neighbouring filters, and between the row and its top and bottom edges.
	 */
	private static final int GAP = 2;

	private FilterLayout() {
	}

	/**
	 * @return a new layout for a row of filters
	 */
	static LayoutManager newFilterLayout() {
		return new FlowLayout(FlowLayout.LEFT, GAP, GAP);
	}
}
