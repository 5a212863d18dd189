package xcnf.core.context;

/**
 * Marks an object that belongs to exactly one {@link ViewContext} and is reached through
 * {@link ViewContext#getInstance(Class)} under its own class. When the context is destroyed, such
 * an object is closed if it is {@link AutoCloseable}.
 */
public interface ViewContextObject {
}
