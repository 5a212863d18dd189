package xcnf.core.view.generator;

import java.util.NoSuchElementException;

import xcnf.core.context.ViewContext;
import xcnf.core.view.SimpleViewDescModifier;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.SimpleColumnDescModifier;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.LinkDescs;
import xcnf.core.view.model.ViewModel;

/**
 * Shortcuts to generate the view model of a view with the {@link ViewModelGenerator} of a context.
 */
public final class ViewModelGenerators {

    private ViewModelGenerators() {
    }

    /**
     * @return the model of the view with all rows.
     */
    public static ViewModel generateViewModel(final ViewContext ctx, final String viewName) throws ViewGeneratorException {
        // Neither a where term nor noData is set, so all rows are read.
        return ViewModelGenerator.generator(ctx).viewName(viewName).generateViewModel();
    }

    /**
     * @param whereTerm the condition the rows must meet, SQL without "where".
     * @return the model of the view with the rows that meet the condition.
     */
    public static ViewModel generateViewModel(final ViewContext ctx, final String viewName, final String whereTerm) throws ViewGeneratorException {
        return generateViewModel(ctx, viewName, whereTerm, null);
    }

    /**
     * @param whereTerm the condition the rows must meet, SQL without "where".
     * @param viewDescModifier changes the view description, may be {@code null}.
     * @return the model of the view with the rows that meet the condition.
     */
    public static ViewModel generateViewModel(final ViewContext ctx, final String viewName, final String whereTerm,
            final ViewDescModifier viewDescModifier) throws ViewGeneratorException {
        // The where term is combined through andWhere, on top of any condition the generator
        // already has.
        return ViewModelGenerator.generator(ctx).viewName(viewName).viewModifier(viewDescModifier).andWhere(whereTerm).generateViewModel();
    }

    /**
     * @param noData whether the model is generated without rows.
     * @return the model of the view.
     */
    public static ViewModel generateViewModel(final ViewContext ctx, final String viewName, final boolean noData) throws ViewGeneratorException {
        return generateViewModel(ctx, viewName, noData, null);
    }

    /**
     * @param noData whether the model is generated without rows.
     * @param viewDescModifier changes the view description, may be {@code null}.
     * @return the model of the view.
     */
    public static ViewModel generateViewModel(final ViewContext ctx, final String viewName, final boolean noData,
            final ViewDescModifier viewDescModifier) throws ViewGeneratorException {
        return ViewModelGenerator.generator(ctx).viewName(viewName).viewModifier(viewDescModifier).noData(noData).generateViewModel();
    }

    /**
     * Generates the model of the detail view of a link, without rows: the caller sets its master
     * rows and refreshes it.
     *
     * @param masterModel the model of the master view.
     * @param linkDesc the link.
     * @return the model of the detail view.
     */
    public static ViewModel generateViewModel(final ViewContext ctx, final ViewModel masterModel, final LinkDesc linkDesc) throws ViewGeneratorException {
        final ViewModelGenerator<?> generator = ViewModelGenerator.generator(ctx);
        // The link's own view and column modifiers apply to the detail view, and only when the
        // link defines them.
        linkDesc.getViewModifier().ifPresent(viewModifier -> generator.viewModifier(new SimpleViewDescModifier(viewModifier)));
        linkDesc.getColumnModifier().ifPresent(columnModifier -> generator.columnModifier(new SimpleColumnDescModifier(columnModifier)));
        // The master model and link are passed together, and noData leaves the detail empty until
        // the caller sets its master rows.
        return generator.viewName(linkDesc.detailView).masterModel(masterModel, linkDesc).noData().generateViewModel();
    }

    /**
     * Generates the model of the detail view of a link, without rows: the caller sets its master
     * rows and refreshes it.
     *
     * @param masterModel the model of the master view.
     * @param linkName the name of a link of the master view.
     * @return the model of the detail view.
     * @throws ViewGeneratorException if the master view has no such link.
     */
    public static ViewModel generateViewModel(final ViewContext ctx, final ViewModel masterModel, final String linkName) throws ViewGeneratorException {
        // Looks only among the master description's links for this context. A missing link fails
        // with a NoSuchElementException cause that carries the link name.
        final LinkDesc linkDesc = LinkDescs.getOptionalLinkDesc(masterModel.getViewDesc().getLinkDescs(ctx), linkName)
                .orElseThrow(() -> new ViewGeneratorException("view " + masterModel.getViewDesc().getViewName() + " has no link " + linkName,
                        new NoSuchElementException(linkName)));
        return generateViewModel(ctx, masterModel, linkDesc);
    }
}
