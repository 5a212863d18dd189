package xcnf.core.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Lays the components out from top to bottom, each in its preferred height. With horizontal
 * fill the components take the full width, otherwise their preferred width at the left; with
 * vertical fill the last component takes the height left over, otherwise the column is aligned
 * at the top, the middle or the bottom.
 */
public class VerticalFlowLayout implements LayoutManager, Serializable {

	private static final long serialVersionUID = 1L;

	/** column at the top */
	public static final int TOP = 0;
	/** column in the middle */
	public static final int MIDDLE = 1;
	/** column at the bottom */
	public static final int BOTTOM = 2;

	private static final int DEFAULT_GAP = 5;

	private final int align;
	private final int hgap;
	private final int vgap;
	private final boolean hfill;
	private final boolean vfill;

	/**
	 * A column at the top, gaps of 5, filling the width.
	 */
	public VerticalFlowLayout() {
		// Gaps of 5, horizontal fill on, vertical fill off.
		this(TOP);
	}

	/**
	 * @param align {@link #TOP}, {@link #MIDDLE} or {@link #BOTTOM}
	 */
	public VerticalFlowLayout(int align) {
		this(align, DEFAULT_GAP, DEFAULT_GAP, true, false);
	}

	/**
	 * @param align {@link #TOP}, {@link #MIDDLE} or {@link #BOTTOM}
	 * @param hgap the gap at the left and the right
	 * @param vgap the gap between and around the components
	 * @param hfill true to give the components the full width
	 * @param vfill true to give the last component the height left over
	 */
	public VerticalFlowLayout(int align, int hgap, int vgap, boolean hfill, boolean vfill) {
		this.align = align;
		this.hgap = hgap;
		this.vgap = vgap;
		this.hfill = hfill;
		this.vfill = vfill;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
		// no constraints
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		// no constraints
	}

	private Dimension layoutSize(Container target, boolean preferred) {
		// Holds the AWT tree lock so the components can't change while they are measured.
		synchronized (target.getTreeLock()) {
			final Dimension size = new Dimension(0, 0);
			int visible = 0;
			for (Component component : target.getComponents()) {
				if (component.isVisible()) {
					final Dimension d = preferred ? component.getPreferredSize() : component.getMinimumSize();
					size.width = Math.max(size.width, d.width);
					size.height += d.height;
					visible++;
				}
			}
			if (visible > 0) {
				// Only visible components count, with vgap between them. Another vgap goes above
				// and below at the end: three of height 20 with vgap 5 give 60 + 10 + 10 = 80 plus
				// insets.
				size.height += (visible - 1) * vgap;
			}
			final Insets insets = target.getInsets();
			// The widest component plus hgap on each side.
			size.width += insets.left + insets.right + 2 * hgap;
			size.height += insets.top + insets.bottom + 2 * vgap;
			return size;
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container target) {
		return layoutSize(target, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container target) {
		return layoutSize(target, false);
	}

	@Override
	public void layoutContainer(Container target) {
		synchronized (target.getTreeLock()) {
			final Insets insets = target.getInsets();
			final int width = target.getWidth() - insets.left - insets.right - 2 * hgap;
			final int height = target.getHeight() - insets.top - insets.bottom - 2 * vgap;
			final Component[] components = target.getComponents();
			int used = 0;
			Component last = null;
			for (Component component : components) {
				if (component.isVisible()) {
					// Gaps are counted only between visible components. last ends as the last
					// visible one.
					used += (last == null ? 0 : vgap) + component.getPreferredSize().height;
					last = component;
				}
			}
			int y = insets.top + vgap;
			// Alignment applies only when space is left and vfill is off, so an overflowing column
			// starts at the top. MIDDLE with height 100 and used 60 moves it down 20. Other align
			// values act as TOP.
			if (!vfill && used < height) {
				if (align == MIDDLE) {
					y += (height - used) / 2;
				} else if (align == BOTTOM) {
					y += height - used;
				}
			}
			final int x = insets.left + hgap;
			for (Component component : components) {
				if (!component.isVisible()) {
					continue;
				}
				final Dimension d = component.getPreferredSize();
				int componentHeight = d.height;
				if (vfill && component == last) {
					// The last visible component reaches the bottom edge of the content area, but
					// never drops below its preferred height.
					componentHeight = Math.max(d.height, insets.top + vgap + height - y);
				}
				// Without hfill the preferred width is capped at the available width.
				component.setBounds(x, y, hfill ? width : Math.min(d.width, width), componentHeight);
				y += componentHeight + vgap;
			}
		}
	}
}
