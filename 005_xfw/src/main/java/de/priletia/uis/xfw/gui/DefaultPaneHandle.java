package de.priletia.uis.xfw.gui;

/**
 * No-op base for panes that don't need to override every hook.
 */
public class DefaultPaneHandle extends AbstractPaneHandle {
	
	@Override
	public void makePane() {}
	
	public void load(boolean modelChanged) {}

    /**
     * Detach all data locks or listener.
     */
    public void detach() {}

	public void save() {}

	/**
	 * Switch into edit mode.
	 * @param t whether not only show but also modify data
	 */
	public void setEditable(boolean t) {}

    /**
     * Default: no pending input, so leaving the pane is never blocked.
     */
    public boolean isInputTerminated(StringBuilder input_candidate) {return true;}
}
