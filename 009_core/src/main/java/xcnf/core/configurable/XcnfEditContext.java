package xcnf.core.configurable;

import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import xcnf.core.context.ViewContext;

/**
 * The edit context of configurable fields and editors of a view context: it creates the instances
 * that configurable specifications name, through the context.
 */
public final class XcnfEditContext implements ConfigurableFactory {

    private final ViewContext viewContext;
    private final ConfigurableFactory factory;

    public XcnfEditContext(final ViewContext viewContext) {
        this.viewContext = viewContext;
        // One factory for the lifetime of this edit context, made from the view context; all
        // creation and loading go through it.
        this.factory = Configurables.newConfigurableFactory(viewContext);
    }

    public ViewContext getViewContext() {
        return viewContext;
    }

    @Override
    public Object instantiate(final String className, final JsonElement config, final Object runtimeContext,
            final Object editContext) throws ConfigurationException {
        // The editContext argument is passed on as given, not replaced by this object.
        return factory.instantiate(className, config, runtimeContext, editContext);
    }

    @Override
    public Class<?> loadClass(final String name) throws ClassNotFoundException {
        return factory.loadClass(name);
    }
}
