package xcnf.core.awt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

/**
 * A {@link BorderLayout} that keeps one component per region: a component added to a region that
 * is already taken replaces the former one in the container as well, so no stale component stays
 * behind in it.
 */
public class XBorderLayout extends BorderLayout {

	private static final long serialVersionUID = 1L;

	/**
	 * A border layout without gaps.
	 */
	public XBorderLayout() {
		super();
	}

	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
		synchronized (comp.getTreeLock()) {
			// A null constraint means the center, as in BorderLayout.
			final Object region = constraints == null ? BorderLayout.CENTER : constraints;
			final Container parent = comp.getParent();
			// Only string regions can be looked up; any other constraint goes straight to
			// BorderLayout, which rejects it.
			final Component former = region instanceof String ? getLayoutComponent(region) : null;
			// The former component is removed only while it still sits in this parent, and
			// re-adding the same component replaces nothing. The parent is null when the layout is
			// fed directly rather than through Container.add, and then nothing is removed.
			if (former != null && former != comp && parent != null && former.getParent() == parent) {
				parent.remove(former);
			}
			super.addLayoutComponent(comp, constraints);
		}
	}
}
