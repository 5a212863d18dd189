package xcnf.core.context;

import javax.sql.DataSource;

import xcnf.core.view.generator.ViewCache;

/**
 * The view context of a login: it holds the data source on the given target data source, the
 * properties, the instance factory, the view generator factory, the view cache and the context
 * supplier with its background executor. The objects of the logged in user (login, variables,
 * keylists) are registered by the login.
 */
public final class SimpleViewContext extends AbstractViewContext {

    private SimpleViewContext(final String name) {
        super(name);
    }

    /**
     * Creates an open view context.
     *
     * @param name the name of the context.
     * @param targetDataSource the data source of the database, closed with the context if it is a
     *            pool.
     * @param properties the properties of the context.
     * @return the new context.
     */
    public static SimpleViewContext open(final String name, final DataSource targetDataSource, final XCNFProperties properties) {
        final SimpleViewContext ctx = new SimpleViewContext(name);
        // One object serves as both the transactional and the content data source, so reads of
        // view content go through the open transaction.
        final SimpleXCNFDataSource dataSource = new SimpleXCNFDataSource(ctx, targetDataSource);
        ctx.register(XCNFDataSource.class, dataSource);
        ctx.register(XCNFContentDataSource.class, dataSource);
        ctx.register(XCNFProperties.class, properties);
        ctx.register(XCNFInstanceFactory.class, new XCNFInstanceFactory());
        ctx.register(ViewGeneratorFactoryReference.class, new ViewGeneratorFactoryReference());
        ctx.register(ViewCache.class, new ViewCache(ctx));
        // The supplier's constructor enters this context in the shared map of open contexts, so
        // after open the context can be found by its name.
        ctx.register(ViewContextSupplier.class, new ViewContextSupplier(ctx));
        return ctx;
    }
}
