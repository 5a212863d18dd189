package xcnf.core.view.panel.cmd;

/**
 * An empty panel without any commands.
 */
public 
	final class EmptyCmdPanel extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * initialize empty panel.
	 */
	@Override
	public 
	void init() {
		// nop
	}
}
