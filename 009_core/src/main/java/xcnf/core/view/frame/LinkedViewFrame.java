package xcnf.core.view.frame;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkDescs;
import xcnf.core.view.panel.ViewPanel;

/**
 * A frame of its own kind showing the view named in its parameters ({@code VIEW_NAME [LINK_NAME]}):
 * with a link of the master's view, for the master row the frame is opened for.
 */
public final class LinkedViewFrame extends AbstractSpecialViewFrame {

    private static final long serialVersionUID = 1L;

    public LinkedViewFrame(ViewContext viewContext) {
        super(viewContext);
    }

    /**
     * @param parameters the name of the view shown
     */
    @Override
    public void parseParams(String parameters) {
        if (parameters == null || parameters.isBlank()) {
            throw new IllegalArgumentException("no view named for the frame");
        }
        // Split at whitespace: "ORDERS ITEMS" gives view ORDERS and link ITEMS; further names are
        // ignored.
        String[] names = parameters.trim().split("\\s+");
        ViewPanelGenerator<?> generator = ViewPanelGenerator.generator(getViewContext());
        generator.viewName(names[0]);
        // The link is used only with a master; without one the view opens alone and a link name is
        // ignored.
        if (masterModel != null && names.length > 1) {
            LinkDesc linkDesc = LinkDescs.getlLinkDesc(masterModel.getViewDesc().getLinkDescs(getViewContext()), names[1]);
            // An unknown link name is refused rather than opening the view without master.
            if (linkDesc == null) {
                throw new IllegalArgumentException("view " + masterModel.getName() + " has no link " + names[1]);
            }
            generator.setMasterModel(masterModel, masterRow, linkDesc);
        }
        try {
            ViewPanel viewPanel = generator.generateViewPanel();
            setViewPanel(viewPanel);
            setTitle(viewPanel.getViewModel().getCurrentTitle());
            viewPanel.init();
        } catch (ViewGeneratorException exc) {
            // Generator failures become unchecked, like the other parameter errors.
            throw new IllegalArgumentException("can't show view " + names[0] + " in a frame", exc);
        }
    }
}
