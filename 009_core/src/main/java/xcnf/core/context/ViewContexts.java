package xcnf.core.context;

import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import java.sql.SQLException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionException;

import xcnf.auth.util.PropertyUtils;
import xcnf.core.ProfileType;
import xcnf.core.app.XCNFSettings;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.ExpertLevel;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.swing.Cancellable;
import xcnf.core.util.BiFunctionThatThrows;
import xcnf.core.util.ClassLoaderUtils;
import xcnf.core.util.FunctionThatThrows;
import xcnf.core.util.UncheckedFunctionException;
import xcnf.core.view.generator.ViewCache;
import xcnf.core.view.generator.ViewGeneratorFactory;

/**
 * Collection of static helpers for conveniently
 * getting some instance or configuration information from the context.
 */
public final class ViewContexts {

    private static final Logger LOGGER = LoggerFactory.getLogger(ViewContexts.class);

    // prevent instantiation
    private ViewContexts() {
    }

    public static ConfigurableFactory newConfigurableFactoryFrom(final ViewContext viewContext) {
        return new ConfigurableFactory() {
            @Override
            public Object instantiate(
                    final String className,
                    final JsonElement config,
                    final Object runtimeContext,
                    final Object editContext) throws ConfigurationException {
                try {
                    final Object newInstance = newInstanceOf(
                            viewContext,
                            className,
                            Object.class);
                    // Only Configurable instances receive the configuration. The edit-context
                    // argument passed as null is the library's fourth parameter.
                    if (newInstance instanceof Configurable configurableInstance) {
                        configurableInstance.configure(config, runtimeContext, editContext, null);
                    }
                    return newInstance;
                } catch (InstantiationException | IllegalAccessException | ClassNotFoundException failure) {
                    throw new ConfigurationException(failure);
                }
            }

            @Override
            public Class<?> loadClass(final String name) throws ClassNotFoundException {
                // Legacy class names are mapped to their current names before the default loading.
                return ConfigurableFactory.super.loadClass(ClassLoaderUtils.mapLegacyClassNameToDesiredClassName(name));
            }
        };
    }

    /**
     * Allows to create a new instance of the provided class name in the providing context.
     * The designated class type also serves as the class used to bootstrap class loading.
     *
     * @param ctx the context; if {@code null}, instantiation falls back to {@link ClassLoaderUtils}.
     * @param className see {@link Class#forName(String)}.
     * @param designatedClassType the expected type of the new instance.
     * @param constructorParameters the parameters passed to the constructor.
     * @param <T> the type of the {@link Class} object.
     * @return a new instance of the named class.
     * @throws InstantiationException if the class cannot be instantiated.
     * @throws IllegalAccessException if access to the constructor is denied.
     * @throws ClassNotFoundException if the class cannot be found.
     */
    public static <T> T newInstanceOf(
            final ViewContext ctx,
            final String className,
            final Class<T> designatedClassType,
            final Object... constructorParameters
    )
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        return newInstanceOf(
                ctx,
                designatedClassType,
                className,
                designatedClassType,
                constructorParameters);
    }

    /**
     * Allows to create a new instance of the provided class name in the providing context.
     *
     * @param ctx the context; if {@code null}, instantiation falls back to {@link ClassLoaderUtils}.
     * @param genesisClassLoaderClass the class used to bootstrap class loading.
     * @param className see {@link Class#forName(String)}.
     * @param designatedClassType the expected type of the new instance.
     * @param constructorParameters the parameters passed to the constructor.
     * @param <T> the type of the {@link Class} object.
     * @return a new instance of the named class.
     * @throws InstantiationException if the class cannot be instantiated.
     * @throws IllegalAccessException if access to the constructor is denied.
     * @throws ClassNotFoundException if the class cannot be found.
     */
    public static <T> T newInstanceOf(
            final ViewContext ctx,
            final Class<?> genesisClassLoaderClass,
            final String className,
            final Class<T> designatedClassType,
            final Object... constructorParameters
    )
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // Without a context, instantiation goes through ClassLoaderUtils instead of the context's
        // XCNFInstanceFactory.
        if (ctx == null) {
            LOGGER.trace("Fallback to old-style instantiation:-(");
            return ClassLoaderUtils.newInstanceOf(
                    genesisClassLoaderClass,
                    className,
                    designatedClassType,
                    constructorParameters);
        }
        return ctx.getInstance(XCNFInstanceFactory.class).newInstanceOf(
                genesisClassLoaderClass,
                className,
                designatedClassType,
                constructorParameters);
    }

    public static List<String> applicationViewsOf(final ViewContext context) throws SQLException {
        return SqlExecutor.selectList(
                context,
                "select v.VIEW_NAME from XCNF_VIEW v where RELEVANT_NR=22 order by 1",
                String.class);
    }

    public static boolean isInsertAllowed(final ViewContext context, final String viewName) throws IllegalStateException {
        try {
            // The capability row picked is the one for the highest absolute profile_nr among
            // profile 0 and the current access profile. For example, with profile 0 and 7 both
            // present, the row for 7 applies. A value of 'x' counts as 1 and a missing value as 0.
            // When no row matches, the result is false.
            final String cmd = "select coalesce(case when insert_right='x' then 1 else cast(insert_right as integer)end,0) from xcnf_view_cap_v c where view_name=? and profile_nr=(select max(abs(profile_nr)) from xcnf_view_cap cc where cc.view_name=c.view_name and profile_nr in (?,?))";
            return SqlExecutor.selectOptionalValue(
                    context,
                    cmd,
                    Boolean.class,
                    viewName,
                    "0",
                    getAccessProfileFor(context)
            ).orElse(Boolean.FALSE);
        } catch (SQLException exc) {
            throw new IllegalStateException(exc);
        }
    }

    public static boolean isViewableAllowed(final ViewContext context, final String viewName) throws IllegalStateException {
        try {
            // Same profile selection and 'x'/null mapping as in isInsertAllowed, applied to the
            // viewable column.
            final String cmd = "select coalesce(case when viewable='x' then 1 else cast(viewable as integer)end,0) from xcnf_view_cap_v c where view_name=? and profile_nr=(select max(abs(profile_nr)) from xcnf_view_cap cc where cc.view_name=c.view_name and profile_nr in (?,?))";
            return SqlExecutor.selectOptionalValue(
                    context,
                    cmd,
                    Boolean.class,
                    viewName,
                    "0",
                    getAccessProfileFor(context)
            ).orElse(Boolean.FALSE);
        } catch (SQLException exc) {
            throw new IllegalStateException(exc);
        }
    }

    public static int getAppIdFor(ViewContext ctx) {
        final String appId = ctx.getInstance(XCNFProperties.class).getProperty("app");
        LOGGER.trace("Resolved app id for view context {}: {}", ctx, appId);
        // Throws NumberFormatException when the "app" property is missing or not numeric.
        return Integer.parseInt(appId);
    }

    public static int getUserIdFor(ViewContext ctx) {
        final String userId = ctx.getInstance(XCNFProperties.class).getProperty("userid");
        LOGGER.trace("Resolved user id for view context {}: {}", ctx, userId);
        return Integer.parseInt(userId);
    }

    public static String getUserNameFor(ViewContext ctx) {
        return ctx.getInstance(XCNFProperties.class).getProperty("user");
    }

    public static String getUserPasswordFor(ViewContext ctx) {
        return ctx.getInstance(XCNFProperties.class).getProperty("password");
    }

    public static void setAccessProfileFor(ViewContext ctx, String accessProfile) {
        // first step: do not set if unchanged
        if (!getAccessProfileFor(ctx).equals(accessProfile)) {
            // second step: set.
            ctx.getInstance(XCNFProperties.class).setProperty("user.access.id", accessProfile);
            // The expert level is looked up after the profile id is stored and before the cache is
            // cleared, so views that are rebuilt see both new values. A non-numeric profile throws
            // NumberFormatException from Integer.valueOf.
            ctx.getInstance(XCNFProperties.class).setProperty("expertlevel", getExpertLevelForAccessProfil(ctx, accessProfile));
            // Cached views were built for the old profile and must be regenerated.
            ctx.getInstance(ViewCache.class).clear();
            if (XCNFSettings.getInstance().isRepeatEagerLoadingOnStartOnAccessProfileChange()) {
                ViewContextSupplier.executeEagerViewModelGenerationOnStart(ctx);
            }
        }
    }

    private static String getExpertLevelForAccessProfil(ViewContext ctx, String accessProfile) {
        try {
            return SqlExecutor.selectSingleValue(
                    ctx,
                    "select EXPERT_LEVEL from XCNF_APP_USR_V where USR_ID=? and APP_ID=? and PROFILE_NR=? and TYPE=?",
                    String.class,
                    getUserIdFor(ctx),
                    getAppIdFor(ctx),
                    Integer.valueOf(accessProfile),
                    ProfileType.ACCESS.getType());
        } catch (SQLException exc) {
            throw new IllegalStateException(exc);
        }
    }

    public static String getAccessProfileFor(ViewContext ctx) {
        return ctx.getInstance(XCNFProperties.class)
                .getProperty("user.access.id", "0");
    }

    public static boolean isAccessProfileAnyOf(ViewContext ctx, int... accessProfiles) {
        final String accessProfileString = ViewContexts.getAccessProfileFor(ctx);
        // Compares as strings, so "07" does not match 7.
        return IntStream.of(accessProfiles).mapToObj(Integer::toString).anyMatch(accessProfileString::equals);
    }

    public static int getDienststelleNrFor(ViewContext ctx) {
        final String dienststelleId = ctx.getInstance(XCNFProperties.class).getProperty("dstid");
        LOGGER.trace("Resolved 'Dienststelle' id from view context {}: {}", ctx, dienststelleId);
        return Integer.parseInt(dienststelleId);
    }

    public static void setLayoutProfileFor(ViewContext ctx, String layoutProfileId) {
        // first step: do not set if unchanged
        if (!getLayoutProfileFor(ctx).equals(layoutProfileId)) {
            // second step: set.
            ctx.getInstance(XCNFProperties.class).setProperty("layout", layoutProfileId);
            ctx.getInstance(ViewCache.class).clear();
        }
    }

    public static String getLayoutProfileFor(ViewContext ctx) {
        String layoutProfile = ctx.getInstance(XCNFProperties.class).getProperty("layout");
        // A missing session layout falls back to the user layout, which itself defaults to "0".
        return (layoutProfile == null) ? getUserLayoutProfileFor(ctx) : layoutProfile;
    }

    public static void setUserLayoutProfileFor(ViewContext ctx, String layoutProfileId) {
        // first step: do not set if unchanged
        if (!getUserLayoutProfileFor(ctx).equals(layoutProfileId)) {
            // second step: set.
            ctx.getInstance(XCNFProperties.class).setProperty("user.layout.id", layoutProfileId);
            ctx.getInstance(ViewCache.class).clear();
        }
    }

    public static String getUserLayoutProfileFor(ViewContext ctx) {
        return ctx.getInstance(XCNFProperties.class)
                .getProperty("user.layout.id", "0");
    }

    public static void setSuperUser(final ViewContext ctx, final boolean isSuperUser) {
        ctx.getInstance(XCNFProperties.class).setProperty("superuser", String.valueOf(isSuperUser));
    }

    public static boolean isSuperUser(final ViewContext ctx) {
        String superUser = ctx.getInstance(XCNFProperties.class).getProperty("superuser");
        return superUser != null && Boolean.parseBoolean(superUser);
    }

    public static int getExpertLevelFor(ViewContext ctx) {
        String expertLevel = ctx.getInstance(XCNFProperties.class).getProperty("expertlevel");
        // When no expert level is stored, the default level's bit mask is used.
        return (expertLevel == null) ? ExpertLevel.Level.DEFAULT.getBitMask() : Integer.parseInt(expertLevel);
    }

    public static String expandProperty(final ViewContext ctx, final String value) {
        return PropertyUtils.replaceProperties(value, ctx.getInstance(XCNFProperties.class));
    }

    public static <K, V> Keylist<K, V> getKeylist(final ViewContext ctx, final String keylistName) throws NoSuchElementException {
        return ctx.getInstance(KeylistManager.class).getKeylist(keylistName);
    }

    public static String getVariableValueFor(final ViewContext ctx, String variableName) {
        return ctx.getInstance(VariableManager.class).getValue(variableName);
    }

    public static ViewGeneratorFactory getViewGeneratorFactory(final ViewContext ctx) {
        return ctx.getInstance(ViewGeneratorFactoryReference.class).get();
    }

    public static void setViewGeneratorFactory(final ViewContext ctx, final ViewGeneratorFactory viewGeneratorFactory) {
        // Rejects null, so the reference always keeps a factory once one has been set.
        ctx.getInstance(ViewGeneratorFactoryReference.class).getAndSet(
                Objects.requireNonNull(viewGeneratorFactory)
        );
    }

    /*-------------------------------------------------------------------------------------------------------
                                  support for transactional invocations
    -------------------------------------------------------------------------------------------------------*/

    public static abstract class TransactionalFunction<T, R> implements FunctionThatThrows<T, R, Exception> {

        private final XCNFDataSource xcnfDataSource;

        protected TransactionalFunction(final ViewContext viewContext) {
            this(viewContext.getDataSource());
        }

        protected TransactionalFunction(final XCNFDataSource xcnfDataSource) {
            this.xcnfDataSource = xcnfDataSource;
        }

        public final XCNFDataSource getDataSource() {
            return xcnfDataSource;
        }

        @Override
        public final R apply(final T input) {
            // Goes through the FunctionThatThrows default, which handles checked exceptions thrown
            // by applyThrows. Being final, it cannot bypass the commit and rollback handling.
            return FunctionThatThrows.super.apply(input);
        }

        @Override
        public final R applyThrows(final T input) throws Exception {
            // Nesting is not supported: when a transaction is already open, no new one is begun,
            // yet the commit or rollback below still runs on it and so also ends the outer
            // caller's transaction.
            if (xcnfDataSource.hasTransaction()) {
                LOGGER.warn("Potential unsupported nested transaction encountered.");
            } else {
                xcnfDataSource.beginTransaction();
            }
            // Any exception from the body or from commit leads to a rollback. A rollback failure
            // is attached as suppressed, so the original cause stays the one thrown.
            try {
                R result = applyInTransaction(input);
                xcnfDataSource.commit();
                // Runs only after a successful commit. An exception thrown here is caught below
                // and triggers a rollback of an already committed transaction.
                return applyOnSuccess(input, result);
            } catch (Exception exc) {
                try {
                    xcnfDataSource.rollback();
                } catch (TransactionException rollbackFailure) {
                    exc.addSuppressed(rollbackFailure);
                }
                // Subclasses may wrap or replace the failure here. Whatever applyOnFailure returns
                // is thrown, so it must not return null.
                throw applyOnFailure(input, exc);
            }
        }

        public abstract R applyInTransaction(final T input) throws Exception;

        public R applyOnSuccess(final T input, final R result) {
            return result;
        }

        public Exception applyOnFailure(final T input, final Exception failure) {
            return failure;
        }
    }

    public interface TransactionalTask<R> extends FunctionThatThrows<XCNFDataSource, R, Exception> {
        @Override
        R applyThrows(XCNFDataSource ds) throws Exception;
    }

    /**
     * Convenience method, that supports transactional processing with implicit commit
     * or rollback including suppression of the rollback exception.
     * It internally calls {@code ViewContexts.newTransactionalFunctionOf(ctx, transactionalTask).applyThrows(null);}
     * while the latter can be reused or further decorated.
     *
     * @param ctx the context to be used.
     * @param transactionalTask the task to be executed within a transaction.
     * @param <R> the result type of the transactional task.
     * @return the result of the transactional task
     * @throws Exception any exception thrown by the transactional task.
     */
    public static <R> R applyInTransaction(
            final ViewContext ctx,
            final TransactionalTask<R> transactionalTask
    ) throws Exception {
        try {
            // The task is invoked through apply, not applyThrows, so its checked exceptions arrive
            // wrapped in UncheckedFunctionException and are unwrapped below.
            return newTransactionalFunctionOf(ctx, transactionalTask).applyThrows(null);
        } catch (UncheckedFunctionException uncheckedFunctionException) {
            LOGGER.debug("unwrap", uncheckedFunctionException);
            // Rethrows the task's original exception, so callers of this method see the same
            // exception the task threw.
            throw uncheckedFunctionException.getCause();
        }
    }

    /**
     * Convenience method, that supports transactional processing with implicit commit
     * or rollback including suppression of the rollback exception.
     * The input of the returned function is ignored.
     *
     * @param ctx the context to be used.
     * @param transactionalTask the task to be executed within a transaction.
     * @param <R> the result type of the transactional task.
     * @return a function executing the task within a transaction
     */
    public static <R> TransactionalFunction<Void, R> newTransactionalFunctionOf(
            final ViewContext ctx,
            final TransactionalTask<R> transactionalTask
    ) {
        // The Void input is ignored, so callers pass null. The task receives this function's data
        // source.
        return new TransactionalFunction<>(ctx) {
            @Override
            public R applyInTransaction(Void input) {
                return transactionalTask.apply(getDataSource());
            }
        };
    }

    public interface CancellableTransactionalTask<R> extends BiFunctionThatThrows<XCNFDataSource, Cancellable, R, Exception> {
        @Override
        R applyThrows(XCNFDataSource ds, Cancellable cancellable) throws Exception;
    }

    /**
     * Convenience method, that supports transactional processing with implicit commit
     * or rollback including suppression of the rollback exception.
     * Additionally, the task receives the {@link Cancellable} passed as input of the returned function.
     *
     * @param ctx the context to be used.
     * @param transactionalTask the task to be executed within a transaction.
     * @param <R> the result type of the transaction.
     * @return a function executing the task within a transaction
     */
    public static <R> TransactionalFunction<Cancellable, R> newCancellableTransactionalFunctionOf(
            final ViewContext ctx,
            final CancellableTransactionalTask<R> transactionalTask
    ) {
        // The Cancellable input of the returned function is passed straight through to the task
        // together with the data source.
        return new TransactionalFunction<>(ctx) {
            @Override
            public R applyInTransaction(final Cancellable cancellable) {
                return transactionalTask.apply(getDataSource(), cancellable);
            }
        };
    }
}
