package xcnf.core.view.frame;

/**
 * Changes the frame a linked detail is opened in (column frameModifier of XCNF_LINK).
 */
public interface ViewFrameModifier {

    /**
     * Changes the given frame in place.
     */
    void modifyViewFrame(ViewFrame viewFrame);
}
