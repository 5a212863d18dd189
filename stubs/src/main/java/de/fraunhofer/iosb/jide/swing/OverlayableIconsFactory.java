/*
 * Stand-in for the overlay icon factory of the outside de.fraunhofer.iosb.jide.swing library,
 * which can't be had here; the icons are the predefined ones of the served jide-oss library.
 */
package de.fraunhofer.iosb.jide.swing;

/**
 * The predefined overlay icons.
 */
public final class OverlayableIconsFactory {

	/**
	 * A predefined overlay icon, named by its resource in jide-oss.
	 */
	public enum OverlayableIcon {
		ATTENTION(com.jidesoft.swing.OverlayableIconsFactory.ATTENTION),
		CORRECT(com.jidesoft.swing.OverlayableIconsFactory.CORRECT),
		ERROR(com.jidesoft.swing.OverlayableIconsFactory.ERROR),
		INFO(com.jidesoft.swing.OverlayableIconsFactory.INFO),
		QUESTION(com.jidesoft.swing.OverlayableIconsFactory.QUESTION);

		private final String resourceName;

		OverlayableIcon(final String resourceName) {
			this.resourceName = resourceName;
		}

		String getResourceName() {
			return resourceName;
		}
	}

	private OverlayableIconsFactory() {
	}
}
