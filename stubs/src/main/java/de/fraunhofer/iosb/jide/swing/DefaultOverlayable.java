/*
 * Stand-in for the default overlay panel of the outside de.fraunhofer.iosb.jide.swing library,
 * which can't be had here; the work is done by the panel of the served jide-oss library.
 */
package de.fraunhofer.iosb.jide.swing;

import javax.swing.JComponent;

/**
 * Panel showing an actual component with overlay components at given locations.
 */
public class DefaultOverlayable extends com.jidesoft.swing.DefaultOverlayable implements Overlayable {

	private static final long serialVersionUID = 1L;

	public DefaultOverlayable(final JComponent actualComponent, final JComponent overlayComponent,
			final int overlayLocation) {
		super(actualComponent, overlayComponent, overlayLocation);
	}
}
