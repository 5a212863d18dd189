/*
 * Opens a Tomcat JDBC connection pool from system properties and an optional pool file, checks the
 * user's credentials with Login, and builds a view context around that pool. Control runs from
 * doLogin through newPool, then Login.login, then openViewContext. openViewContext collects user
 * properties, picks the access profile, reads the expert level, opens the context and registers
 * its services. The pool is closed on a refused or failed login. Every failure these steps throw
 * as a RuntimeException or SQLException is logged and turned into a null result.
 */
package xcnf.core.app;

import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.DataSourceFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.auth.AuthenticationConfiguration;
import xcnf.auth.service.OptionalPoolProperties;
import xcnf.core.ProfileType;
import xcnf.core.context.Login;
import xcnf.core.context.SimpleViewContext;
import xcnf.core.context.VariableManager;
import xcnf.core.context.VariableManagerBuilder;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextSupplier;
import xcnf.core.context.XCNFProperties;
import xcnf.core.context.XCNFUserPropertyBuilder;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.keylist.KeylistManagers;

/**
 * Login of a user to an application on the database named by the system properties
 * {@code xcnf.jdbc.url}, {@code xcnf.jdbc.driver}, {@code xcnf.jdbc.user} and
 * {@code xcnf.jdbc.password}; the settings of the connection pool can be given in the file of
 * {@link OptionalPoolProperties}.
 */
public final class XLogin {

    private static final Logger LOGGER = LoggerFactory.getLogger(XLogin.class);

    private XLogin() {
    }

    /**
     * Opens the database and checks the login.
     *
     * @param application the application id.
     * @param user the user name.
     * @param password the password in plain text.
     * @return the context of the login, {@code null} if the login fails.
     */
    public static ViewContext doLogin(final int application, final String user, final String password) {
        // Declared outside the try so the pool is assigned once and can be closed by the second
        // block.
        final DataSource pool;
        try {
            pool = newPool();
        } catch (RuntimeException failure) {
            // Reached when the URL property is missing or the pool properties can't be parsed.
            LOGGER.error("can't open database", failure);
            return null;
        }
        try {
            final Optional<Login> login = Login.login(pool, application, user, password);
            if (login.isEmpty()) {
                LOGGER.info("login of user {} to application {} refused", user, application);
                // No context owns the pool after a refusal, so it is closed here.
                pool.close();
                return null;
            }
            return openViewContext(pool, login.get(), password);
        } catch (SQLException | RuntimeException failure) {
            LOGGER.error("login of user {} to application {} failed", user, application, failure);
            // This also covers failures thrown out of openViewContext, including a registration
            // failure rethrown there.
            pool.close();
            return null;
        }
    }

    private static DataSource newPool() {
        // The file's properties are the base; the keys set below replace any of the same name from
        // the file.
        final Properties poolProperties = OptionalPoolProperties.readFromConfigurationFile();
        final String url = System.getProperty(AuthenticationConfiguration.PROP_JDBC_URL);
        if (url == null) {
            // The URL is the only required value; the driver is optional, and user and password
            // default to empty strings.
            throw new IllegalStateException("system property " + AuthenticationConfiguration.PROP_JDBC_URL + " not set");
        }
        poolProperties.setProperty("url", url);
        final String driver = System.getProperty(AuthenticationConfiguration.PROP_JDBC_DRIVER);
        if (driver != null) {
            poolProperties.setProperty("driverClassName", driver);
        }
        poolProperties.setProperty("username", System.getProperty(AuthenticationConfiguration.PROP_JDBC_USER, ""));
        poolProperties.setProperty("password", System.getProperty(AuthenticationConfiguration.PROP_JDBC_PASSWORD, ""));
        poolProperties.setProperty("defaultAutoCommit", "true");
        return new DataSource(DataSourceFactory.parsePoolProperties(poolProperties));
    }

    private static ViewContext openViewContext(final DataSource pool, final Login login, final String password) throws SQLException {
        final Map<String, Object> userProperties = XCNFUserPropertyBuilder.builder().application(login.getAppId()).build();
        // The profile id is kept as a string because it is stored as a context property and parsed
        // back for the query below.
        final String accessProfile = initialAccessProfileOf(login, (String) userProperties.get("xcnf.access.profile"));

        final XCNFProperties properties = new XCNFProperties();
        properties.setProperty("app", Integer.toString(login.getAppId()));
        properties.setProperty("user", login.getUserName());
        properties.setProperty("userid", Integer.toString(login.getUserId()));
        properties.setProperty("password", password);
        // String.valueOf turns an absent entry into the text "null" rather than failing.
        properties.setProperty("dstid", String.valueOf(userProperties.get("xcnf.dienststelle")));
        properties.setProperty("user.access.id", accessProfile);
        properties.setProperty("user.layout.id", Integer.toString(login.getLayoutProfile()));
        // The expert level is set only when the view returns a value, so the property may be
        // absent from the context.
        SqlExecutor.selectOptionalValue(pool,
                "select EXPERT_LEVEL from XCNF_APP_USR_V where USR_ID=? and APP_ID=? and PROFILE_NR=? and TYPE=?",
                String.class, login.getUserId(), login.getAppId(), Integer.valueOf(accessProfile), ProfileType.ACCESS.getType())
                .ifPresent(expertLevel -> properties.setProperty("expertlevel", expertLevel));

        final SimpleViewContext ctx = SimpleViewContext.open(Integer.toString(login.getAppId()), pool, properties);
        // Login goes first, then the variable manager built from the context, then the keylist
        // manager; on a failure the half-built context is destroyed and the error reaches doLogin,
        // which closes the pool.
        try {
            ctx.register(Login.class, login);
            ctx.register(VariableManager.class, VariableManagerBuilder.builder(ctx).build());
            ctx.register(KeylistManager.class, KeylistManagers.newKeylistManager(ctx));
        } catch (RuntimeException failure) {
            ctx.destroy();
            throw failure;
        }
        // Eager view model generation runs only after all three services are registered.
        ViewContextSupplier.executeEagerViewModelGenerationOnStart(ctx);
        return ctx;
    }

    /**
     * The access profile named by system property {@code xcnf.access.profile} if the user holds it,
     * otherwise the user's first one.
     */
    private static String initialAccessProfileOf(final Login login, final String requestedAccessProfile) {
        // With profiles 3 and 7 and a requested "7" the result is "7"; with a request of null or
        // "5" it is "3". With no profiles, get(0) throws IndexOutOfBoundsException, which doLogin
        // catches.
        return login.getAccessProfiles().stream()
                .map(accessProfile -> Integer.toString(accessProfile.id()))
                .filter(accessProfile -> accessProfile.equals(requestedAccessProfile))
                .findFirst()
                .orElseGet(() -> Integer.toString(login.getAccessProfiles().get(0).id()));
    }
}
