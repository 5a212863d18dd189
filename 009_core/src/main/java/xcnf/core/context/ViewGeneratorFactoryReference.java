package xcnf.core.context;

import java.util.concurrent.atomic.AtomicReference;

import xcnf.core.view.generator.DefaultViewGeneratorFactory;
import xcnf.core.view.generator.ViewGeneratorFactory;

/**
 * Holds the {@link ViewGeneratorFactory} of a {@link ViewContext}; it starts with the
 * {@link DefaultViewGeneratorFactory}.
 */
public final class ViewGeneratorFactoryReference extends AtomicReference<ViewGeneratorFactory> implements ViewContextObject {

    private static final long serialVersionUID = 1L;

    /**
     * Never starts empty; the factory can be replaced at runtime with set or compareAndSet, and
     * the change is visible to all threads.
     */
    public ViewGeneratorFactoryReference() {
        super(new DefaultViewGeneratorFactory());
    }
}
