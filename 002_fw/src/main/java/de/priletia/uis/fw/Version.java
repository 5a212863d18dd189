package de.priletia.uis.fw;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Version information of the framework.
 * <p/>
 * Version information (text) is combined of the following parts:<br>
 * - a static text<br>
 * - the number: a static text<br>
 * - optionally: a build date from MANIFEST.MF<br>
 * - the ID of the build from MANIFEST.MF<br>
 * - a static copyright information
 * <p/>
 * Name, number and copyright are read from version-info.properties.
 */
public final class Version {

    /**
     * Built once at class load; the manifest itself is read lazily on first buildID() or
     * buildDate() call.
     */
    private static final ManifestInfo mManifestInfo = new ManifestInfo(Version.class);

    private final static String PROP_INFO = "resources/version-info.properties";
    private static Properties mResources;

    public static String getName() {
        return getProperty("uisfw.name", "");
    }

    /**
     * Returns version number.
     *
     * @return the product version number
     */
    public static String number() {
        return getProperty("uisfw.version", "");
    }

    public static String date() {
        return buildDate();
    }

    /**
     * Returns build version, combined of the implementation version and the
     * revision number from the manifest.
     *
     * @return build version
     */
    public static String buildID() {
        return mManifestInfo.buildID();
    }

    /**
     * Returns build date.
     *
     * @return build date
     */
    public static String buildDate() {
        return mManifestInfo.buildDate();
    }

    public static String copyright() {
        return getProperty("uisfw.copyright", "");
    }

    /**
     * Returns name, version number, build date, build ID and copyright using
     * this pattern: Name Version "Version Number" \n "Build Date" "Build ID"
     * "Copyright"
     *
     * @return version description for this product
     */
    public static String getDescription() {
        // %n inserts the platform line separator between the name line and the build line.
        return String.format("%s Version %s%n%s %s %s", getName(), number(), buildDate(), buildID(), copyright());
    }

    public static void main(String[] args) {
        System.out.println(getName() + " Version " + number());
        System.out.println(buildDate());
        System.out.println(buildID());
        System.out.println(copyright());
    }

    /**
     * Missing keys yield def; a missing or unreadable properties file behaves like an empty one.
     */
    public static synchronized String getProperty(String key, String def) {
        return getProperties().getProperty(key, def);
    }

    /**
     * Loaded once and cached, even when the resource is absent, so a missing file is never
     * retried.
     */
    private static synchronized Properties getProperties() {
        if (mResources == null) {
            Properties p = new Properties();
            addProperties(PROP_INFO, p);
            mResources = p;
        }
        return mResources;
    }

    /**
     * Any failure while loading is swallowed; keys read before the failure stay in p.
     */
    private static void addProperties(String resourceName, Properties p) {
        try {
            InputStream is = Version.class.getResourceAsStream(resourceName);
            if (is == null) {
                return;
            }
            p.load(is);
            is.close();
        } catch (Throwable e) {
            // don't care
        }
    }

    /**
     * Reads the build-id and -date from the JAR Manifest.
     */
    private static class ManifestInfo {

        private final Class<?> mRootClass;
        private final String mVersionIDKey = "Implementation-Version";
        private final String mRevisionIDKey = "Revision-Number";
        private final String mBuildDateKey = "Built-Date";
        private String mRevisionIDValue;
        private String mVersionIDValue;
        private String mBuildDateValue;
        private boolean mInit;

        public ManifestInfo(final Class<?> rootClass) {
            mRootClass = rootClass;
        }

        /**
         * Runs at most once; on any failure (no jar, no manifest) the values stay null and mInit
         * is still set, so it is not retried.
         */
        private synchronized void ensureInit() {
            if (mInit) {
                return;
            }
            try {
                // getManifest() may return null outside a jar; the resulting NullPointerException
                // is caught below.
                final Manifest mf = getManifest();
                Attributes attr = mf.getMainAttributes();
                this.mRevisionIDValue = attr.getValue(mRevisionIDKey);
                if (mVersionIDKey != null) {
                    this.mVersionIDValue = attr.getValue(mVersionIDKey);
                }
                this.mBuildDateValue = attr.getValue(mBuildDateKey);
            } catch (Throwable e) {
                // it's not from a Jar, most likely
            }
            mInit = true;
        }

        /**
         * Resolves the jar containing mRootClass from its code source; returns null when that
         * fails, e.g. for a class directory or missing code source.
         */
        private JarFile getJarFile() {
            try {
                final Class<?> c = mRootClass;
                final URL jarURL = c.getProtectionDomain().getCodeSource().getLocation();
                return new JarFile(new File(jarURL.toURI()), false);
            } catch (Throwable t) {
            }
            return null;
        }

        private Manifest getManifest() {
            try {
                return getJarFile().getManifest();
            } catch (Throwable t) {
            }
            return null;
        }

        /**
         * Example: version "1.2" and revision "345" give "1.2/345"; only one gives that value
         * alone; neither gives "?".
         */
        public String buildID() {
            ensureInit();
            final StringBuilder sb = new StringBuilder();
            if (mVersionIDValue != null) {
                sb.append(mVersionIDValue);
            }
            if (mRevisionIDValue != null) {
                if (sb.length() > 0) {
                    sb.append("/");
                }
                sb.append(mRevisionIDValue);
            }
            return sb.length() == 0 ? "?" : sb.toString();
        }

        /**
         * Returns an empty string rather than null when no build date was found.
         */
        public String buildDate() {
            ensureInit();
            return mBuildDateValue == null ? "" : mBuildDateValue;
        }

    }

}
