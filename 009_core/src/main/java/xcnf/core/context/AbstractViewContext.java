package xcnf.core.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the view contexts: a registry of the context's objects by class. The data source is one
 * of them, registered under {@link XCNFDataSource}.
 */
public abstract class AbstractViewContext implements ViewContext {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractViewContext.class);

    private final String name;

    /** Registration order is kept, so destroy closes the objects in reverse order. */
    private final Map<Class<?>, Object> instances = Collections.synchronizedMap(new LinkedHashMap<>());

    protected AbstractViewContext(final String name) {
        this.name = Objects.requireNonNull(name);
    }

    /**
     * Registers an object under a class, replacing an object registered under it before.
     *
     * @param type the class the object is looked up by.
     * @param instance the object.
     * @param <T> the type of the object.
     */
    public <T> void register(final Class<T> type, final T instance) {
        // Both arguments must be non-null. The cast fails at once when the object isn't of the
        // class, even through raw calls.
        instances.put(Objects.requireNonNull(type), type.cast(Objects.requireNonNull(instance)));
    }

    @Override
    public <T> T getInstance(final Class<T> type) throws NoSuchElementException {
        // Looked up by exact class: an object registered under a subclass isn't found by its
        // superclass.
        final Object instance = instances.get(type);
        if (instance == null) {
            // Register rejects null, so a missing entry means nothing is registered; this method
            // never returns null.
            throw new NoSuchElementException("no instance of " + type.getName() + " in view context " + name);
        }
        return type.cast(instance);
    }

    @Override
    public XCNFDataSource getDataSource() {
        return getInstance(XCNFDataSource.class);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void destroy() {
        final List<Object> registered;
        // Copying and clearing under the map's lock lets no registration slip in between. Closing
        // happens outside the lock.
        synchronized (instances) {
            registered = new ArrayList<>(instances.values());
            instances.clear();
        }
        Collections.reverse(registered);
        // An object registered under several classes is closed once only.
        registered.stream().distinct().filter(AutoCloseable.class::isInstance).forEach(instance -> {
            try {
                ((AutoCloseable) instance).close();
            } catch (Exception failure) {
                // A failing close is logged, and the remaining objects are still closed.
                LOGGER.warn("can't close {} of view context {}", instance, name, failure);
            }
        });
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
