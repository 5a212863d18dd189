package xcnf.core.swing;

import javax.swing.JDesktopPane;

/**
 * Manages the desktop pane in which the application shows its view frames.
 */
public class DesktopWorkspaceManager {

	private final JDesktopPane desktop;

	/**
	 * @param desktop the desktop pane
	 */
	public DesktopWorkspaceManager(JDesktopPane desktop) {
		this.desktop = desktop;
	}

	/**
	 * @return the desktop pane
	 */
	public JDesktopPane getDesktop() {
		// Always the pane given to the constructor.
		return desktop;
	}
}
