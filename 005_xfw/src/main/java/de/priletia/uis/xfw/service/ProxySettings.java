/*
 * Finds the proxy that the JVM's default ProxySelector picks for a URL, plus any credentials the
 * default Authenticator returns, and bundles them into an immutable value that exposes host, port,
 * user name and password. checkInit runs the framework start-up through BsProvider at most once
 * and shows a message on failure instead of throwing; ensureInit is the throwing form of that
 * start-up.
 */
package de.priletia.uis.xfw.service;

import de.priletia.uis.xfw.ErrorHandler;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.aktivitaet.Aktivitaet;
import de.priletia.uis.xfw.gui.aktivitaet.AktivitaetenVerwalter;

import java.awt.Component;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxySettings {

    private static final Logger logger = LoggerFactory.getLogger(ProxySettings.class);

    private final Proxy proxy;

    private final PasswordAuthentication auth;

    /**
     * The flag is set before ensureInit runs, so a failed start-up is not retried by later
     * checkInit calls.
     */
    private static boolean checkInitCalled;

    public static void checkInit() {
        if (checkInitCalled) {
            return;
        }
        checkInitCalled = true;
        Aktivitaet akt = AktivitaetenVerwalter.currentAktivitaet();
        // The error message is parented to the current activity's caller window, or to the main
        // component when no activity is current.
        Component caller = akt == null ? Functions.getMainComponent() : akt.getCaller();
        try {
            ensureInit();
        } catch (Throwable exc) {
            final String message = "Bitte beachten Sie, dass die Proxy-Einstellungen möglicherweise nicht geladen sind.";
            ErrorHandler.handle(message, exc, Functions.getWindow(caller));
        }
    }

    public static void ensureInit() throws Exception {
        BsProvider.get().initCadenzaFramework();
    }

    public static ProxySettings get(final URL url) {
        final ProxySelector selector = ProxySelector.getDefault();
        final Proxy proxy;
        try {
            List<Proxy> proxyList = selector.select(url.toURI());
            // Only the first proxy from the selector is used, and an empty list is treated as a
            // direct connection.
            proxy = proxyList.isEmpty() ? Proxy.NO_PROXY : proxyList.get(0);
        } catch (URISyntaxException e) {
            // A URL that cannot be converted to a URI becomes an unchecked
            // IllegalArgumentException carrying the URL text.
            throw new IllegalArgumentException(url.toString());
        }

        // The default Authenticator is queried with the URL's host, port and protocol; when no
        // Authenticator is installed this returns null, and getUserName and getPassword then
        // return null.
        final PasswordAuthentication auth = Authenticator.requestPasswordAuthentication(
            url.getHost(), null, url.getPort(), url.getProtocol(), null, null);

        final ProxySettings result = new ProxySettings(proxy, auth);
        if (logger.isDebugEnabled()) {
            logger.debug("Request ProxySettings for " + url);
            logger.debug("--> " + result);
        }
        return result;
    }

    public ProxySettings(Proxy proxy, PasswordAuthentication auth) {
        this.proxy = proxy;
        this.auth = auth;
    }

    public String getHost() {
        // A direct connection has no proxy address, so the host is null and the port is -1.
        if (proxy.type() == Proxy.Type.DIRECT) {
            return null;
        }
        SocketAddress adr = proxy.address();
        if (adr instanceof InetSocketAddress) {
            return ((InetSocketAddress) adr).getHostString();
        }
        return null;
    }

    public int getPort() {
        if (proxy.type() == Proxy.Type.DIRECT) {
            return -1;
        }
        SocketAddress adr = proxy.address();
        if (adr instanceof InetSocketAddress) {
            return ((InetSocketAddress) adr).getPort();
        }
        return -1;
    }

    public String getHostAndPort() {
        String host = getHost();
        if (host == null || host.isEmpty()) {
            return null;
        }
        int port = getPort();
        // getPort returns -1 when no port is known, so host "proxy" with port 8080 gives
        // "proxy:8080", while an unknown port gives just "proxy".
        if (port >= 0) {
            return host + ":" + port;
        }
        return host;
    }

    public String getUserName() {
        return auth == null ? null : auth.getUserName();
    }

    public String getPassword() {
        return auth == null ? null : String.valueOf(auth.getPassword());
    }

    @Override
    public String toString() {
        // Only the proxy and the user name are shown, so the debug log in get never prints the
        // password.
        return proxy + " | " + getUserName();
    }

}
