package xcnf.core.configurable;

import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorSubclass;

import java.util.Optional;

import xcnf.core.context.ViewContext;

/**
 * A kind of object that the XCNF tables may give as configurable specification instead of a class
 * name with plain parameters: view panels, command panels, models, updaters, ... Each kind names
 * the type its instances must have.
 *
 * @param <T> the type of the instances
 */
public abstract class AbstractConfigType<T> {

    private final Class<T> type;
    private final String label;
    private final String description;

    /**
     * @param type the type the instances must have
     * @param label the name of the kind
     * @param description what the instances are for
     */
    protected AbstractConfigType(final Class<T> type, final String label, final String description) {
        this.type = type;
        this.label = label;
        this.description = description;
    }

    public final Class<T> getType() {
        return type;
    }

    /**
     * @return the editor of a specification of this kind
     */
    public final EditorSubclass<Object, ConfigurableFactory, T> newEditor(final Object runtimeContext,
            final ConfigurableFactory factory) {
        return new EditorSubclass<>(runtimeContext, factory, type, label, description);
    }

    /**
     * Creates the instance a specification of this kind gives, with the view context as runtime
     * context.
     *
     * @param configType the kind
     * @param viewContext the context
     * @param params the parameters of the XCNF table
     * @return the configured instance, empty if the parameters are no configurable specification
     * @throws ConfigTypeException if the instance can't be created
     */
    public static <T> Optional<T> initFrom(final AbstractConfigType<T> configType, final ViewContext viewContext,
            final String params) {
        // The view context serves both as the runtime context of the instance and as the source of
        // its factory.
        return configType.instantiate(viewContext, viewContext, params);
    }

    /**
     * @param runtimeContext the runtime context the instance is created and configured with
     * @param viewContext the context whose instance factory creates the instance
     * @param params the parameters of the XCNF table
     * @return the configured instance, empty if the parameters are no configurable specification
     *         or name no class
     * @throws ConfigTypeException if the instance can't be created
     */
    protected final Optional<T> instantiate(final Object runtimeContext, final ViewContext viewContext, final String params) {
        // Plain parameters give empty here rather than an exception.
        Optional<JsonElement> specification = Configurables.parseConfigurableSpecification(params);
        if (specification.isEmpty()) {
            return Optional.empty();
        }
        // A new factory is made on each call from the view context; it decides how the named class
        // is built.
        EditorSubclass<Object, ConfigurableFactory, T> editor =
                newEditor(runtimeContext, Configurables.newConfigurableFactory(viewContext));
        editor.setConfig(specification.get());
        try {
            // A null value also gives empty. Failures of getValue, checked or runtime, become a
            // ConfigTypeException naming the kind and the parameters.
            return Optional.ofNullable(editor.getValue());
        } catch (ConfigurationException | RuntimeException exc) {
            throw new ConfigTypeException("can't create " + label + " from " + params, exc);
        }
    }
}
