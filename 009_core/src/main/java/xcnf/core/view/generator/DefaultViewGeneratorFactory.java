/*
 * Hands out generators bound to a view context; every call makes a new generator and shares
 * nothing. The model and panel generators are private subclasses that name themselves as the type
 * parameter and only pass the context on.
 */
package xcnf.core.view.generator;

import xcnf.core.context.ViewContext;

/**
 * Creates the framework's own generators.
 */
public final class DefaultViewGeneratorFactory implements ViewGeneratorFactory {

    private static final class DefaultViewModelGenerator extends ViewModelGenerator<DefaultViewModelGenerator> {
        DefaultViewModelGenerator(ViewContext ctx) {
            super(ctx);
        }
    }

    private static final class DefaultViewPanelGenerator extends ViewPanelGenerator<DefaultViewPanelGenerator> {
        DefaultViewPanelGenerator(ViewContext ctx) {
            super(ctx);
        }
    }

    @Override
    public ViewModelGenerator<?> createViewModelGenerator(ViewContext ctx) {
        return new DefaultViewModelGenerator(ctx);
    }

    @Override
    public ViewPanelGenerator<? extends ViewPanelGenerator<?>> createViewPanelGenerator(ViewContext ctx) {
        return new DefaultViewPanelGenerator(ctx);
    }

    @Override
    public ViewFrameGenerator createViewFrameGenerator(ViewContext ctx) {
        // The frame generator is created directly, without a subclass of its own.
        return new ViewFrameGenerator(ctx);
    }
}
