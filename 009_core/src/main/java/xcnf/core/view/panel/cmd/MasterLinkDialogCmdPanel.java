package xcnf.core.view.panel.cmd;

import xcnf.core.view.panel.ViewPanel;

/**
 * @spec.microdoc Link dialog source is masters viewtab panel.
 */
public final class MasterLinkDialogCmdPanel extends LinkDialogCmdPanel {

	/**
	 * SerialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	@Override
	protected ViewPanel getCopyViewPanel() {
		// The link dialog copies from the master's own view panel.
		return getViewPanel();
	}

}
