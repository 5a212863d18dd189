/*
 * Stand-in for the overlay interface of the outside de.fraunhofer.iosb.jide.swing library, which
 * can't be had here; it is the interface of the served jide-oss library.
 */
package de.fraunhofer.iosb.jide.swing;

/**
 * A component that shows overlay components (e.g. an error icon) over its actual component.
 */
public interface Overlayable extends com.jidesoft.swing.Overlayable {
}
