package xcnf.core.context;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.generator.ViewModelGenerator;

/**
 * Supplies the open view contexts by name, for views qualified with a context name
 * ("context.view"), and the background executor of a view context.
 */
public final class ViewContextSupplier implements ViewContextObject, AutoCloseable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ViewContextSupplier.class);

    /** The open contexts of this program by name. */
    private static final Map<String, ViewContext> OPEN_CONTEXTS = new ConcurrentHashMap<>();

    private final ViewContext viewContext;

    private final ExecutorService backgroundExecutorService;

    ViewContextSupplier(final ViewContext viewContext) {
        this.viewContext = viewContext;
        // A cached pool creates threads on demand; daemon threads do not keep the JVM alive after
        // the windows close.
        this.backgroundExecutorService = Executors.newCachedThreadPool(newDaemonThreadFactory(viewContext.getName()));
        // The first open context of a name is the one found by that name.
        OPEN_CONTEXTS.putIfAbsent(viewContext.getName(), viewContext);
    }

    private static ThreadFactory newDaemonThreadFactory(final String contextName) {
        final AtomicInteger threadNumber = new AtomicInteger();
        return runnable -> {
            // The counter is per context: for a context named "main" this gives
            // xcnf-main-background-1, -2, and so on.
            final Thread thread = new Thread(runnable, "xcnf-" + contextName + "-background-" + threadNumber.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    /**
     * @param contextName the name of the context.
     * @return the open context of that name.
     * @throws ViewContextSupplierException if no context of that name is open.
     */
    public ViewContext get(final String contextName) throws ViewContextSupplierException {
        // The own context is checked first, so a context that lost a name clash in the map still
        // finds itself.
        if (viewContext.getName().equals(contextName)) {
            return viewContext;
        }
        final ViewContext namedContext = OPEN_CONTEXTS.get(contextName);
        if (namedContext == null) {
            throw new ViewContextSupplierException("no open view context named '" + contextName + "'");
        }
        return namedContext;
    }

    /**
     * @return the executor that runs database work off the Swing event thread.
     */
    public ExecutorService getBackgroundExecutorService() {
        return backgroundExecutorService;
    }

    /**
     * Generates in the background the view models of the views marked with
     * {@link ViewProperties.ViewPropertyKey#EAGER_LOADING_ON_START}, so that their descriptions and
     * keylists are cached before the user opens them.
     *
     * @param ctx the context.
     */
    public static void executeEagerViewModelGenerationOnStart(final ViewContext ctx) {
        final List<String> viewNames;
        try {
            // PROPERTIES is read as a number and tested with ViewProperties in Java, not in SQL.
            viewNames = SqlExecutor.selectModelAsList(ctx,
                    "select VIEW_NAME,PROPERTIES from XCNF_VIEW where PROPERTIES is not null order by VIEW_NAME", 2)
                    .stream()
                    .filter(row -> hasEagerLoadingOnStart(((Number) row[1]).intValue()))
                    .map(row -> (String) row[0])
                    .toList();
        } catch (SQLException failure) {
            // The start goes on without eager loading; the failure is only logged.
            LOGGER.warn("can't determine views to load on start", failure);
            return;
        }
        final ExecutorService executorService = ctx.getInstance(ViewContextSupplier.class).getBackgroundExecutorService();
        for (String viewName : viewNames) {
            // One task per view, run in parallel; a failing view is logged and does not stop the
            // others.
            executorService.submit(() -> {
                try {
                    ViewModelGenerator.generator(ctx).viewName(viewName).generateViewModel();
                    LOGGER.debug("view {} loaded on start", viewName);
                } catch (RuntimeException failure) {
                    LOGGER.warn("can't load view {} on start", viewName, failure);
                }
            });
        }
    }

    private static boolean hasEagerLoadingOnStart(final int properties) {
        // A throwaway description only carries the value, so ViewProperties.hasProperty can test
        // it.
        final ViewDesc viewDesc = new ViewDesc();
        viewDesc.setProperties(properties);
        return ViewProperties.hasProperty(viewDesc, ViewProperties.ViewPropertyKey.EAGER_LOADING_ON_START);
    }

    /**
     * Forgets the context and stops the background executor.
     */
    @Override
    public void close() {
        // Removes only if this context is the one registered, so closing a same-named duplicate
        // keeps the first entry.
        OPEN_CONTEXTS.remove(viewContext.getName(), viewContext);
        // Running tasks are interrupted and queued ones are dropped.
        backgroundExecutorService.shutdownNow();
    }
}
