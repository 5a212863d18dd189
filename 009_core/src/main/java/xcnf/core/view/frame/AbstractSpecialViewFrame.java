package xcnf.core.view.frame;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

/**
 * A frame of its own kind that the frame generator opens instead of a view panel's frame; it is
 * made from its class name with the view context and configured by its parameters.
 */
public abstract class AbstractSpecialViewFrame extends ViewFrame {
    private static final long serialVersionUID = 1L;

    /** The model of the master view, null if the frame has no master. */
    protected ViewModel masterModel;
    /** The row of the master, -1 if none. */
    protected int masterRow = -1;

    /**
     * Subclasses are made from their class name with the view context, so they keep this
     * constructor form.
     */
    protected AbstractSpecialViewFrame(ViewContext viewContext) {
        super(viewContext, AbstractSpecialViewFrame.class.getName());
    }

    /** Sets the master row the frame is opened for; called before {@link #parseParams(String)}. */
    public void setMasterModel(ViewModel masterModel, int masterRow) {
        this.masterModel = masterModel;
        this.masterRow = masterRow;
    }

    /** Configures the frame. */
    public abstract void parseParams(String parameters);
}
