package xcnf.core.view.generator;

import java.util.NoSuchElementException;

import xcnf.core.context.ViewContext;
import xcnf.core.view.SimpleViewDescModifier;
import xcnf.core.view.column.SimpleColumnDescModifier;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkDescs;
import xcnf.core.view.panel.ViewPanel;

/**
 * Shortcuts to generate the view panel of a view with the {@link ViewPanelGenerator} of a context.
 */
public final class ViewPanelGenerators {

    private ViewPanelGenerators() {
    }

    /**
     * @return the panel of the view with all rows.
     */
    public static ViewPanel generateViewPanel(final ViewContext ctx, final String viewName) throws ViewGeneratorException {
        // noData false reads all rows of the view.
        return generateViewPanel(ctx, viewName, false);
    }

    /**
     * @param noData whether the model of the panel is generated without rows.
     * @return the panel of the view.
     */
    public static ViewPanel generateViewPanel(final ViewContext ctx, final String viewName, final boolean noData) throws ViewGeneratorException {
        return ViewPanelGenerator.generator(ctx).viewName(viewName).noData(noData).generateViewPanel();
    }

    /**
     * @param noData whether the model of the panel is generated without rows.
     * @param whereTerm the condition the rows must meet, SQL without "where".
     * @return the panel of the view.
     */
    public static ViewPanel generateViewPanel(final ViewContext ctx, final String viewName, final boolean noData, final String whereTerm)
            throws ViewGeneratorException {
        return ViewPanelGenerator.generator(ctx).viewName(viewName).noData(noData).andWhere(whereTerm).generateViewPanel();
    }

    /**
     * Generates the panel of the detail view of a link, without rows: it shows the details of the
     * master rows once refreshed.
     *
     * @param masterPanel the panel of the master view.
     * @param linkName the name of a link of the master view.
     * @return the panel of the detail view.
     * @throws ViewGeneratorException if the master view has no such link.
     */
    public static ViewPanel generateLinkedViewPanel(final ViewPanel masterPanel, final String linkName) throws ViewGeneratorException {
        // The detail panel uses the master panel's context, so both see the same tables and
        // profiles.
        final ViewContext ctx = masterPanel.getViewContext();
        // A missing link fails with a NoSuchElementException cause that carries the link name.
        final LinkDesc linkDesc = LinkDescs.getOptionalLinkDesc(masterPanel.getViewDesc().getLinkDescs(ctx), linkName)
                .orElseThrow(() -> new ViewGeneratorException("view " + masterPanel.getViewName() + " has no link " + linkName,
                        new NoSuchElementException(linkName)));
        final ViewPanelGenerator<?> generator = ViewPanelGenerator.generator(ctx);
        // Only modifiers the link defines are set; otherwise the detail view is generated
        // unchanged.
        linkDesc.getViewModifier().ifPresent(viewModifier -> generator.viewModifier(new SimpleViewDescModifier(viewModifier)));
        linkDesc.getColumnModifier().ifPresent(columnModifier -> generator.columnModifier(new SimpleColumnDescModifier(columnModifier)));
        // Master panel and link are set on the generator before generating, so the panel is built
        // as a detail of that master.
        generator.setMasterPanel(masterPanel, linkDesc);
        // Without data, the detail stays empty until the master rows are refreshed.
        return generator.viewName(linkDesc.detailView).noData().generateViewPanel();
    }
}
