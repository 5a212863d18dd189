/*
 * Stand-in for the overlay utilities of the outside de.fraunhofer.iosb.jide.swing library, which
 * can't be had here; they hand on to the utilities of the served jide-oss library.
 */
package de.fraunhofer.iosb.jide.swing;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Helpers for overlayable components.
 */
public final class OverlayableUtils {

	private OverlayableUtils() {
	}

	/**
	 * @return the predefined icon, null if it can't be loaded
	 */
	public static Icon getPredefinedOverlayIcon(final OverlayableIconsFactory.OverlayableIcon icon) {
		return icon == null ? null : com.jidesoft.swing.OverlayableUtils.getPredefinedOverlayIcon(icon.getResourceName());
	}

	/**
	 * Repaints the overlay components of the overlayable holding the component.
	 */
	public static void repaintOverlayable(final JComponent component) {
		com.jidesoft.swing.OverlayableUtils.repaintOverlayable(component);
	}
}
