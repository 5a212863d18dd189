package xcnf.core.context;

import java.util.NoSuchElementException;

/**
 * Context of a logged in application user: it holds the data source and the objects that belong
 * to this login (properties, variables, keylists, view cache, ...), each registered under its
 * class.
 */
public interface ViewContext {

    /**
     * Returns the object registered under the given class.
     *
     * @param type the class the object was registered under.
     * @param <T> the type of the object.
     * @return the registered object, never {@code null}.
     * @throws NoSuchElementException if no object is registered under the class.
     */
    <T> T getInstance(Class<T> type) throws NoSuchElementException;

    /**
     * @return the transactional data source of this context.
     */
    XCNFDataSource getDataSource();

    /**
     * @return the name of this context, used as qualifier of view names ("context.view").
     */
    String getName();

    /**
     * Releases the context: closes its data source and the objects registered in it. The context
     * must not be used afterwards.
     */
    void destroy();
}
