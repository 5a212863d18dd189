package xcnf.core.awt;

/**
 * The {@link VerticalFlowLayout} of a command panel standing at the left: its buttons keep their
 * preferred width. Command panels with this layout keep their own arrangement when the command
 * panels are rebuilt.
 */
public class VerticalFlowLayoutCmdLeft extends VerticalFlowLayout {

	private static final long serialVersionUID = 1L;

	/**
	 * A column at the top, gaps of 5, components in their preferred width.
	 */
	public VerticalFlowLayoutCmdLeft() {
		// Both gaps are 5; with the two false flags the buttons keep their preferred width instead
		// of being stretched.
		super(TOP, 5, 5, false, false);
	}
}
