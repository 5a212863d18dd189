package xcnf.core.configurable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;

import java.util.Optional;
import java.util.stream.Stream;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;

/**
 * Helpers for configurable specifications: parameters of the XCNF tables (panel, model, updater,
 * editor params, ...) that hold a JSON object instead of plain parameters, in the form
 * {@code {"className": "...", "classConfig": {...}}}.
 */
public final class Configurables {

    /**
     * These are the keys of the specification object; defaultSpecificationOf writes both of them.
     */
    static final String CLASS_NAME = "className";
    static final String CLASS_CONFIG = "classConfig";

    private Configurables() {
    }

    /**
     * @return whether the parameters are a JSON object
     */
    public static boolean isConfigurableSpecification(final String params) {
        return parseConfigurableSpecification(params).isPresent();
    }

    /**
     * @return the JSON object of the parameters, empty if they aren't one
     */
    public static Optional<JsonElement> parseConfigurableSpecification(final String params) {
        // Cheap test first: only text that starts with a brace after trimming is parsed, so plain
        // parameters never reach the JSON parser.
        if (params == null || !params.trim().startsWith("{")) {
            return Optional.empty();
        }
        try {
            JsonElement element = JsonParser.parseString(params);
            return element.isJsonObject() ? Optional.of(element) : Optional.empty();
        } catch (JsonSyntaxException exc) {
            // Malformed JSON counts as plain parameters, not as an error.
            return Optional.empty();
        }
    }

    /**
     * @return the specification of an instance of the class with its default configuration
     */
    public static String defaultSpecificationOf(final Class<?> type) {
        // For a class a.B the result is {"className":"a.B","classConfig":{}}.
        JsonObject specification = new JsonObject();
        specification.addProperty(CLASS_NAME, type.getName());
        specification.add(CLASS_CONFIG, new JsonObject());
        return specification.toString();
    }

    /**
     * The factory that creates configured instances in a view context: classes with a configurable
     * constructor are built by it (with the runtime context as the library gives it), all others
     * through the context's instance factory; legacy class names are mapped as the context does.
     */
    static ConfigurableFactory newConfigurableFactory(final ViewContext viewContext) {
        // Made once for each factory returned; loading and all creation without a configurable
        // constructor are delegated to it.
        ConfigurableFactory contextFactory = ViewContexts.newConfigurableFactoryFrom(viewContext);
        return new ConfigurableFactory() {
            @Override
            public Object instantiate(final String className, final JsonElement config, final Object runtimeContext,
                    final Object editContext) throws ConfigurationException {
                Class<?> type;
                try {
                    // Loading goes through the context, so a legacy name is mapped before the
                    // constructor check.
                    type = loadClass(className);
                } catch (ClassNotFoundException exc) {
                    throw new ConfigurationException("unknown class " + className, exc);
                }
                // Only constructors declared by the class itself count; an annotated constructor
                // of a superclass does not.
                boolean configurableConstructor = Stream.of(type.getDeclaredConstructors())
                        .anyMatch(constructor -> constructor.isAnnotationPresent(ConfigurableConstructor.class));
                if (configurableConstructor) {
                    // The resolved name is passed on, not the given one, so a mapped legacy name
                    // isn't looked up again.
                    return ConfigurableFactory.super.instantiate(type.getName(), config, runtimeContext, editContext);
                }
                return contextFactory.instantiate(type.getName(), config, runtimeContext, editContext);
            }

            @Override
            public Class<?> loadClass(final String name) throws ClassNotFoundException {
                return contextFactory.loadClass(name);
            }
        };
    }
}
