package xcnf.core.view.generator;

import xcnf.core.context.ViewContext;

/**
 * Creates the generators of a {@link ViewContext}; an application may register its own factory
 * to have its own generator subclasses used.
 */
public interface ViewGeneratorFactory {

    ViewModelGenerator<?> createViewModelGenerator(ViewContext ctx);

    /**
     * The wildcard self type lets a factory return any subclass of the fluent panel generator.
     */
    ViewPanelGenerator<? extends ViewPanelGenerator<?>> createViewPanelGenerator(ViewContext ctx);

    ViewFrameGenerator createViewFrameGenerator(ViewContext ctx);
}
