package de.priletia.uis.xfw;

import de.priletia.uis.fw.FWError;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;
import de.priletia.uis.xfw.app.AppMainBarCreator;
import de.priletia.uis.xfw.go.Pers;
import de.priletia.uis.xfw.util.Closer;
import de.priletia.uis.xfw.util.PropertyUtils;
import de.priletia.uis.xfw.util.SystemPropertyDump;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppSettings
{
    private static final Logger logger = LoggerFactory.getLogger(AppSettings.class);

    public static synchronized AppSettings getInstance()
    {
        return mInstance;
    }

    /**
     * Built once when the class loads, through Environment, so Environment decides which
     * AppSettings subclass is used. getInstance always returns this object.
     */
    private static AppSettings mInstance = Environment.getInstance().instantiate(AppSettings.class);

    /***********************************************************************************
     * Properties aus Konstanten
     */

    private static final String DBLOG_PROPERTY = "dbconnect.log";

    protected static final String CONFIG_PROPERTY = "APP_CONFIG_FILE";

    /** System property für den Datenbanktreiber */
    private static final String DRIVER_PROPERTY = "DRIVER";

    /** System property für die Datenbank-URL */
    private static final String DB_URL_PROPERTY = "HOST";

    /** System property für den Datenbanknamen */
    private static final String DB_NAME_PROPERTY = "DB_NAME";

    private static final String DIENSTSTELLE_PROPERTY = "DIENSTSTELLE";

    private static final String BATSRV_PROPERTY = "BATSRV";



    protected static final String BATSRV_USER_PROPERTY = "BATSRV_USER";

    protected static final String BATSRV_PASSWD_PROPERTY = "BATSRV_PASSWD";

    private static final String VERFAHREN_PROPERTY = "VERFAHREN";

    private static final String APP_HOME_PROPERTY = "APP_HOME";

    /***********************************************************************************/

    private final String prefix = getPropertyPrefix();

    private final String prop_debug = prefix + "DEBUG";

    /** System property für Quickstart */
    private final String prop_quickstart = prefix + "QUICKSTART";

    private final String prop_preload_tools = prefix + "PRELOAD_TOOLS";

    private final String prop_optimizer = prefix + "OPTIMIZER_MODE";

    private final String prop_session = prefix + "SESSION_PARAMS";

    private final String prop_vorlagen_dir = prefix + "vorlagen.dir";

    private final String prop_bin_dir = prefix + "bin.dir";

    private final String prop_workspace_dir = prefix + "workspace.dir";

    private final String prop_config_global_dir = prefix + "config.global.dir";

    private final String prop_config_local_dir = prefix + "config.local.dir";

    private final String prop_userdir = prefix + "user.dir";

    public final String prop_pdf_resolution = prefix + "pdf.resolution";

    public final String prop_redirectSystemErr = prefix + "redirectSystemErr";

    @Deprecated
    public final String prop_wps_gelaendehoehen = prefix + "wps.gelaendehoehen";

    public final String prop_gelaendehoehen = prefix + "gelaendehoehen";

    public final String prop_lookAndFeel = prefix + "lookAndFeel";

    public final String prop_genesis = prefix + "genesis";

    public final String prop_dokAblage = prefix + "dokAblage";

    public final String prop_taskman = prefix + "taskman";

    public final String prop_taskman_intern = prefix + "taskman.intern";

    public final String prop_client = prefix + "client";

    public final String prop_client_port = prefix + "client.port";

    public final String prop_title = prefix + "title";

    public final String prop_csv_export_use_tag = prefix + "CSV_EXPORT_USE_TAG";

    public final String prop_use_gis = prefix + "useGIS";

    public final String prop_use_lat_lon = prefix + "useLatLon";

    public final String prop_help_url = prefix + "hilfe.url";

    public final String prop_gui_font_size = prefix + "gui.font.size";

    private final String prop_test_mode = prefix + "test.actions";

    private final String prop_admin_mode = prefix + "admin.actions";

    /** System property für direktes jdbc-trace über log4jdbc */
    private final String prop_jdbc_trace = prefix + "jdbc.trace";

    private final String prop_jdbc_trace_impl = prefix + "jdbc.trace.impl";

    private final String prop_start_xcnf = prefix + "startXCNF";

    private static final String DEF_VORLAGEN_DIR = "vorlagen";

    /**
     * Standard-Name des Konfigurationsverzeichnisses unterhalb von {@link #getAppHome}.
     */
    protected static final String DEF_CONFIG_DIR = "config";

    private static final String DEF_BIN_DIR = "bin";

    private static final String DEF_USER_DIR = "user";

    private static final String DEF_WORKSPACE_DIR = "workspace";

    /** bestimmt ob die Konsistenz der Datenbankobjekte geprüft wird oder nicht */
    private static final int VERIFY_SCHEMA_OPTION = 1;

    private static final int PROPERTY_DUMP_OPTION = 2;

    /** Log der Datenbankzugriffe */
    private static final int DB_PRINTOUTS_OPTION = 8;

    /** Anwendungs-Properties */
    private final Properties properties = new Properties();

    /** Default-Properties */
    private final Properties propertiesDefault = new Properties();

    /***********************************************************************************
     * 
     *   DB-Logging   
     */

    private boolean mDBPrintoutsEnabled;

    /***********************************************************************************
     * 
     *   Anwendung   
     */

    private Verfahren mVerfahren;

    private Object mVerfahrenID;

    private Dienststelle mDienststelle;

    private Integer mDienststelleID;

    protected Optional<File> appHomeDir;

    private File benutzerverzeichnis;

    private File vorlagenverzeichnis;

    private File configverzeichnisGlobal;

    private Optional<File> configverzeichnisLocal;

    private File binverzeichnis;

    private File mWorkspaceDir;

    private boolean debugRead = false;

    private int debug;

    public AppSettings()
    {
        // The properties must be loaded before getPropertyDump is called, because the debug flags
        // it tests are themselves read from the properties.
        initProperties();
        // Dumps all properties only when debug bit 2 is set, e.g. DEBUG=2 or DEBUG=3.
        if (getPropertyDump())
            show();
    }

    protected synchronized void initProperties()
    {
        // The file name comes only from the system property APP_CONFIG_FILE. With no default path,
        // a missing system property means no file, and initProperties only logs that.
        File propFile = getPropFile(CONFIG_PROPERTY, null);
        initProperties(propFile);
    }

    /***********************************************************************************
     * 
     * @param systemProperty optional Name einer System-Property mit Dateinamen.
     * Wenn die Property nicht gefunden ist oder {@code null} ist und
     * defaultPath nicht {@code null} ist, wird der Pfad über
     * {@link #getAppHome()} ermittelt.
     * @param defaultPath optional Dateiname, der an das App-Home angehängt wird,
     * wenn keine Dateiname mit systemProperty ermittelt werden konnte.
     */

    protected File getPropFile(String systemProperty, String defaultPath)
    {
        // A file named by the system property wins over the APP_HOME default. If there is neither
        // a property nor an app home, the result is null.
        String propFilePath = systemProperty == null ? null : System.getProperty(systemProperty);
        if (propFilePath != null)
            return new File(propFilePath);
        if (defaultPath == null)
            return null;
        Optional<File> appHome = getAppHome();
        return appHome.isPresent() ? new File(appHome.get(), defaultPath) : null;
    }

    protected final synchronized void initProperties(File propFile)
    {
        // A null file becomes an empty list, so the list variant never sees null.
        List<File> fileList = propFile == null ? Collections.emptyList() : Collections.singletonList(propFile);
        initProperties(fileList);
    }

    /***********************************************************************************
     * Initialisiert Properties.
     * 
     * Defaultmäßig werden die Properties aus allen Dateien gelesen. 
     * Systemvariablen überschreiben die Properties in den Dateien. 
     * Defaults können über die Methode {@link #setDefaultProperty(String, String)} angegeben werden, also bereits vor dem 
     * Aufruf dieser Methode.
     * 
     * @param propFiles Liste der Property-Files, aus denen Properties geladen werden.
     * Defaultmäßig sind als Voreinstellung genau die Dateien wirksam, deren Namen in der Liste stehen.
     * Wenn zusätzlich eine gleichnamige Datei im Konigurations-Ordner {@code config.local.dir} existiert,
     * so hat diese Datei bei der Abfrage von Properties einen höheren Rang als die Datei im Installations-
     * oder Applikationsverzeichnis.
     * Für jedes angegebene, aber nicht gefundene Properties-File gibt es eine Warnung.
     * 
     * @throws UncheckedFWException bei ungültigen Property Files
     */

    protected synchronized void initProperties(List<File> propFiles)
    {
        if (!propFiles.isEmpty())
        {
            // All listed files are read into the defaults first. A file that is missing only
            // causes a warning, and a file that cannot be parsed stops the whole initialisation
            // with UncheckedFWException.
            for (File file : propFiles)
                loadPropertiesFromFile(file, propertiesDefault);

            // Files of the same name in config.local.dir are loaded only after all listed files,
            // into the same default set. When there is no local directory, this loop does nothing.
            for (File file : propFiles)
                addLocalProperties(file.getName());
        }
        else
        {
            logger.info("Properties File nicht konfiguriert");
        }

        // DB logging is on if the system property dbconnect.log is "true" or debug bit 8 is set.
        // In the second case the system property is also set, so code that reads only the system
        // property sees the same state.
        mDBPrintoutsEnabled = "true".equals(System.getProperty(DBLOG_PROPERTY));
        if ((getDebug() & DB_PRINTOUTS_OPTION) == DB_PRINTOUTS_OPTION)
        {
            mDBPrintoutsEnabled = true;
            System.setProperty(DBLOG_PROPERTY, "true");
        }

        // If APP_HOME is not given as a property, the cached app home is written back as a system
        // property so that other code can read it.
        String appHome = getProperty(APP_HOME_PROPERTY);
        if (appHome == null)
        {
            Optional<File> homeDir = getAppHome();
            if (homeDir.isPresent())
            {
                System.setProperty(APP_HOME_PROPERTY, homeDir.get().getAbsolutePath());
            }
        }


        // Proxy-Serverdaten aus den Properties setzen

        String prefix = getPropertyPrefix();

        // Proxy values are copied to the standard JVM system properties only when they are
        // non-empty. An empty value leaves any existing JVM setting alone.
        String s = getProperty(prefix + "http.proxyHost");
        if ((s != null) && (s.length() > 0))
            System.setProperty("http.proxyHost", s);

        s = getProperty(prefix + "http.proxyPort");
        if ((s != null) && (s.length() > 0))
            System.setProperty("http.proxyPort", s);

        s = getProperty(prefix + "http.nonProxyHosts");
        if ((s != null) && (s.length() > 0))
            System.setProperty("http.nonProxyHosts", s);

        /**
         * Als Wrapper um den über {@link AppSettings#getDatabaseDriver()} bestimmten Treiber wird der log4jdbc verwendet. Die Init-Parameter (URL, 
         * Treiberklasse) werden entsprechend gesetzt.
         */
        if (isJdbcTrace())
        {
            // Tracing wraps the real driver. "disy" switches to that driver class and delegator,
            // and "default" keeps the net.sf driver. Any other value also keeps the net.sf driver
            // but sets neither log4jdbc system property.
            String spydriver = "net.sf.log4jdbc.sql.jdbcapi.DriverSpy";
            String impl = getProperty(prop_jdbc_trace_impl, "default");
            if ("disy".equals(impl))
            {
                System.setProperty("log4jdbc.log4j2.properties.file", "");
                System.setProperty("log4jdbc.spylogdelegator.name", "net.disy.oss.log4jdbc.log.slf4j.Slf4jSpyLogDelegator");
                spydriver = "net.disy.oss.log4jdbc.sql.jdbcapi.DriverSpy";
            }
            else if ("default".equals(impl))
            {
                System.setProperty("log4jdbc.log4j2.properties.file", "");
                System.setProperty("log4jdbc.spylogdelegator.name", "net.sf.log4jdbc.log.slf4j.Slf4jSpyLogDelegator");
            }
            // setProperty is used because the set properties rank above system properties in
            // getProperty. Because of that, this replaces any DRIVER or HOST given on the command
            // line.
            setProperty(DRIVER_PROPERTY, spydriver);
            // getDatabaseURL still returns the original URL here, because HOST is overwritten only
            // on the next line.
            String url = getDatabaseURL();
            // Turns "jdbc:oracle:thin:@h:1521:S" into "jdbc:log4jdbc:oracle:thin:@h:1521:S", which
            // is the URL form the spy driver accepts.
            setProperty(DB_URL_PROPERTY, "jdbc:log4" + url);
        }
    }

    private void addLocalProperties(String fileName)
    {
        Optional<File> localConfig = getConfigverzeichnisLocal();
        if (localConfig.isPresent())
        {
            // The local file keeps only the name of the listed file, so "/opt/app/app.properties"
            // is looked up as "<local>/app.properties".
            File file = new File(localConfig.get(), fileName);
            loadPropertiesFromFile(file, propertiesDefault);
        }
    }

    private static void loadPropertiesFromFile(File file, Properties target)
    {
        try (InputStream inpStream = new BufferedInputStream(new FileInputStream(file)))
        {
            Properties inputProps = new Properties();
            // The raw values are loaded first. PropertyUtils then resolves them into the target,
            // and only a ParseException from that step is fatal.
            inputProps.load(inpStream);
            PropertyUtils.resolveSystemProps(inputProps, target);
            logger.info("Properties File gelesen: {}", file);
        }
        catch (FileNotFoundException ex)
        {
            logger.warn("Properties File nicht gefunden: {}", file);
        }
        catch (IOException ex)
        {
            logger.error("Fehler beim Lesen des Properties File " + file, ex);
        }
        catch (ParseException ex)
        {
            logger.error("Fehler beim Lesen des Properties File " + file, ex);
            throw new UncheckedFWException(new FWException("Properties-File ungültig: " + file, ex));
        }
    }

    public void loadPropertiesFromResources(final String resourceName, final Properties target)
    {
        InputStream stream = null;
        try
        {
            // Resource names are always looked up under "resources/". A resource that is not found
            // leaves the target unchanged, and every other failure is only logged.
            String inputFile = "resources/" + resourceName;
            final AppMainBarCreator instance = AppMainBarCreator.getInstance();
            stream = instance.getResourceStreamByName(inputFile);
            if (stream != null)
            {
                target.load(stream);
            }
        }
        catch (final Exception ex)
        {
            logger.error("", ex);
        }
        finally
        {
            Closer.close(stream);
        }
    }

    /*********************************************** properties ***************************************************/

    /***********************************************************************************
     * Liefert das Verfahren, aus dem UIS gestartet wurde bzw. das, das mit
     * {@code setVerfahren} gesetzt wurde.
     * 
     * @return Verfahren oder {@code null}, wenn keine ID hinterlegt ist
     * @throws FWError wenn das mit der ID referenzierte Verfahren nicht gefunden wird
     */

    public synchronized Verfahren getVerfahren()
    {
        // The lookup is cached only when it succeeds. A null ID is not cached, so the ID is
        // checked again on every call.
        if (mVerfahren == null)
        {
            Object id = getVerfahrenID();
            if (id == null)
                return null;
            // An ID that is set but has no matching database row is an error, not null.
            mVerfahren = Pers.retrieveNoEx(Verfahren.class, id);
            if (mVerfahren == null)
                throw new FWError("Verfahren " + id + " nicht in der Datenbank gefunden.");
        }
        return mVerfahren;
    }

    /***********************************************************************************
     * Liefert die ID des Verfahrens, mit dem das UIS gestartet wurde.
     */

    public synchronized Object getVerfahrenID()
    {
        // A null result is not stored, so initVerfahrenID runs again on every call until it yields
        // a value.
        if (mVerfahrenID == null)
            mVerfahrenID = initVerfahrenID();
        return mVerfahrenID;
    }

    /***********************************************************************************
     * Wird von {@code getVerfahrenID} aufgerufen, um die Basiskennung des
     * Verfahrens zu initialisieren. Sie wird aus der Property {@code VERFAHREN}
     * gelesen, sonst ist sie {@code null}. Wenn eine andere Vorbelegung
     * gewünscht ist, muss diese Methode überladen werden.
     * 
     * @return ID des Verfahrens, aus dem UIS gestartet wurde.
     */

    protected Object initVerfahrenID()
    {
        String v = getProperty(VERFAHREN_PROPERTY);
        if (v == null || v.length() == 0)
            return null;
        // A non-numeric VERFAHREN throws NumberFormatException; an empty value counts as unset.
        return Integer.valueOf(v);
    }

    public void setVerfahren(Verfahren v)
    {
        mVerfahren = v;
        // The object and its ID are always set together, so getVerfahren and getVerfahrenID stay
        // consistent.
        mVerfahrenID = (v == null) ? null : v.getID();
    }

    /***********************************************************************************
     * Liefert die eigene Dienststelle, die mit {@code getEigeneDienststelleID}
     * mitgeteilt wurde und die in der Datenbank gefunden wird.
     * 
     * @return die eigene Dienststelle oder {@code null}, wenn keine ID hinterlegt ist.
     * @throws FWError wenn die mit der ID referenzierte Dienststelle nicht gefunden wird
     */

    public final synchronized Dienststelle getEigeneDienststelle()
    {
        if (mDienststelle == null)
        {
            Object id = getEigeneDienststelleID();
            if (id == null)
                return null;
            mDienststelle = Pers.retrieveNoEx(Dienststelle.class, id);
            if (mDienststelle == null)
                throw new FWError("Eigene Dienststelle " + id + " nicht in der Datenbank gefunden.");
        }
        return mDienststelle;
    }

    /***********************************************************************************
     * 
     * Liefert den Schlüssel der eigenen Dienststelle durch einen Aufruf von
     * {@code initEigeneDienststelleID}, wo er normalerweise aus den Properties
     * ermittelt wird. Der Schlüssel wird nach dem ersten erfolgreichen
     * Ermitteln gespeichert.
     */

    public final synchronized Integer getEigeneDienststelleID()
    {
        // Like the Verfahren ID, a null result is not stored and is looked up again on the next
        // call.
        if (mDienststelleID == null)
            mDienststelleID = initEigeneDienststelleID();
        return mDienststelleID;
    }

    /***********************************************************************************
     * Liefert den Schlüssel der eigenen Dienststelle aus der Property
     * {@code DIENSTSTELLE_PROPERTY}. Wenn die Dienststelle nicht gesetzt ist,
     * ist das Ergebnis {@code null}.
     * 
     * @return Schlüssel der eigenen Dienststelle
     * @see #DIENSTSTELLE_PROPERTY
     * @see #getEigeneDienststelleID()
     */

    protected Integer initEigeneDienststelleID()
    {
        String d = getProperty(DIENSTSTELLE_PROPERTY);
        if (d == null || d.length() == 0)
            return null;
        // A non-numeric DIENSTSTELLE throws NumberFormatException.
        return Integer.valueOf(d);
    }

    public void setEigeneDienststelle(Dienststelle d)
    {
        mDienststelle = d;
        // Setting the object also replaces the cached ID, and null clears both.
        mDienststelleID = (d == null) ? null : d.getID();
    }

    /***********************************************************************************
     * Liefert die eigene Dienststelle und bei Fehlen eine Exception
     */

    public final Dienststelle ensureEigeneDienststelle()
    {
        Dienststelle result = getEigeneDienststelle();
        if (result == null)
            throw UncheckedFWException.of("Die eigene Dienststelle ist nicht konfiguriert.");
        return result;
    }

    /***********************************************************************************
     * Liefert die ID der eigenen Dienststelle und bei Fehlen eine Exception
     */

    public final int ensureEigeneDienststelleID()
    {
        Integer result = getEigeneDienststelleID();
        if (result == null)
            throw UncheckedFWException.of("Die eigene Dienststelle ist nicht konfiguriert.");
        return result;
    }

    /***********************************************************************************
     * Liefert die Adresse des Batch-Servers aus der Property {@code BATSRV}.
     * 
     * @return Adresse des Batch-Servers oder {@code null}
     */

    public String getBatchServer()
    {
        return getProperty(BATSRV_PROPERTY);
    }

    /***********************************************************************************
     * Liefert den Rechnernamen des Batch-Servers, auf dem die Batchaufträge
     * ausgeführt werden.
     * 
     * @return Rechnername aus der Adresse des Batch-Servers oder {@code null}
     */

    public String getBatchServerHost()
    {
        String server = getBatchServer();
        if (server == null)
            return null;

        int start = server.indexOf("//");
        if (start < 0)
            return null;
        int end = server.indexOf('/', start + 2);
        if (end < 0)
            end = server.length();
        return server.substring(start + 2, end);
    }

    /***********************************************************************************
     * Eigener Datenbankuser für direkten Zugriff auf Batch-Tasks, der nicht
     * über das uis gestartet wird.
     */

    public String getBatchServerJdbcUser()
    {
        return getProperty(BATSRV_USER_PROPERTY, null);
    }

    /***********************************************************************************
     * Eigenes Datenbankpassword für direkten Zugriff auf Batch-Tasks, der nicht
     * über das uis gestartet wird.
     */

    public String getBatchServerJdbcPassword()
    {
        return getProperty(BATSRV_PASSWD_PROPERTY, null);
    }

    /***********************************************************************************
     * Hilfsmethode: Erzeugt das übergebene Verzeichnis und liefert das File
     * zurück. Bei nicht möglichem Erzeugen wird eine Warnung ins Logging
     * geschrieben. Der Aufrufer muss sich also nicht darum kümmern.
     */

    protected File ensureDirectory(File directory)
    {
        // A failure to create the directory is not thrown. The directory is returned anyway, and
        // the caller only gets the warning in the log.
        if (!directory.exists())
            directory.mkdirs();
        if (!directory.isDirectory())
            logger.warn("Verzeichnis nicht vorhanden und nicht erzeugbar: {}", directory);
        return directory;
    }

    /***********************************************************************************
     * Liefert Root-Verzeichnis für die Anwendung.
     * Das Verzeichnis wird aus der Property {@code APP_HOME} der Anwendung gelesen.
     * 
     * @return Root-Verzeichnis für die Anwendung (leer, wenn die Property fehlt)
     */

    public synchronized Optional<File> getAppHome()
    {
        // The missing case is cached too, as an empty Optional, so the warning is logged only once
        // and a later APP_HOME is ignored.
        if (appHomeDir == null)
        {
            String dir = getProperty(APP_HOME_PROPERTY);
            if (dir == null)
            {
                logger.warn("Property nicht gefunden: {}", APP_HOME_PROPERTY);
                appHomeDir = Optional.empty();
            }
            else
            {
                appHomeDir = Optional.of(new File(dir));
            }
        }
        return appHomeDir;
    }

    /***********************************************************************************
     * Benutzerverzeichnis (der auch bei Readonly-Clients lesbar sein sollte
     * und nicht zwingend das 'home'-Verzeichnis sein muss). Das Verzeichnis
     * wird aus der Property 'user.dir' des Flavors gelesen und ggf. erzeugt.
     * Fehlt die Property, ist es das Unterverzeichnis 'user' von APP_HOME.
     * 
     * @return Benutzerverzeichnis
     */

    public synchronized File getBenutzerverzeichnis()
    {
        if (benutzerverzeichnis == null)
            benutzerverzeichnis = resolveAppDir(prop_userdir, DEF_USER_DIR);
        return benutzerverzeichnis;
    }

    /***********************************************************************************
     * Vorlagenverzeichnis. Das Verzeichnis wird aus der Property 'vorlagen.dir'
     * des Flavors gelesen und ggf. erzeugt. Fehlt die Property, ist es das
     * Unterverzeichnis 'vorlagen' von APP_HOME.
     * 
     * @return Vorlagenverzeichnis
     */

    public synchronized File getVorlagenverzeichnis()
    {
        if (vorlagenverzeichnis == null)
            vorlagenverzeichnis = resolveAppDir(prop_vorlagen_dir, DEF_VORLAGEN_DIR);
        return vorlagenverzeichnis;
    }

    /***********************************************************************************
     * Globales Verzeichnis für Konfigurationsdateien.
     * 
     * @return Konfigurationsverzeichnis
     */

    private synchronized File getConfigverzeichnisGlobal()
    {
        if (configverzeichnisGlobal == null)
            configverzeichnisGlobal = resolveAppDir(prop_config_global_dir, DEF_CONFIG_DIR);
        return configverzeichnisGlobal;
    }

    /***********************************************************************************
     * Optionales lokales Verzeichnis für Konfigurationsdateien.
     * 
     * @return Konfigurationsverzeichnis
     */

    private synchronized Optional<File> getConfigverzeichnisLocal()
    {
        if (configverzeichnisLocal == null)
        {
            String dir = getProperty(prop_config_local_dir);
            // A configured local directory is created if it is missing. If the property is absent,
            // the result is empty and it is never looked up again.
            configverzeichnisLocal = (dir == null) ? Optional.empty() : Optional.of(ensureDirectory(new File(dir)));
        }
        return configverzeichnisLocal;
    }

    /***********************************************************************************
     * Sucht eine Konfigurationsdatei im den Konfigurationsverzeichnissen, zunächst im lokalen, dann im globalen.
     * 
     * @param fileName Name der Datei
     * @return Datei, wenn sie existiert.
     */

    public Optional<File> findConfigFile(String fileName)
    {
        // Zunächst local!
        Optional<File> local = getConfigverzeichnisLocal();
        if (local.isPresent())
        {
            File result = new File(local.get(), fileName);
            if (result.exists())
                return Optional.of(result);
        }

        // Dann global!
        File result = new File(getConfigverzeichnisGlobal(), fileName);
        return result.exists() ? Optional.of(result) : Optional.<File> empty();
    }

    /***********************************************************************************
     * Binärverzeichnis des Komponentenverzeichnisses. Das Verzeichnis wird aus
     * der Property 'bin.dir' des Flavors gelesen und ggf. erzeugt. Fehlt die
     * Property, ist es das Unterverzeichnis 'bin' von APP_HOME.
     * 
     * @return Binärverzeichnis
     */

    public synchronized File getBinVerzeichnis()
    {
        if (binverzeichnis == null)
            binverzeichnis = resolveAppDir(prop_bin_dir, DEF_BIN_DIR);
        return binverzeichnis;
    }

    /***********************************************************************************
     * Benutzer-Arbeitsverzeichnis einer Anwendung.
     * 
     * @return Arbeitsverzeichnis
     */

    public synchronized File getWorkspaceVerzeichnis()
    {
        if (mWorkspaceDir == null)
            mWorkspaceDir = resolveAppDir(prop_workspace_dir, DEF_WORKSPACE_DIR);
        return mWorkspaceDir;
    }

    /***********************************************************************************
     * Liefert ein Verzeichnis, das als Property oder als Standard-Unterverzeichnis von {@link #getAppHome} angegeben ist.
     * 
     * @param property Name der Property, die einen Pfad enthält
     * @param defaultPath Pfad im Verzeichnis APP_HOME
     * @return Verzeichnis; nur ein per Property angegebenes wird ggf. erzeugt
     */

    public File resolveAppDir(String property, String defaultPath)
    {
        // erst mal nach den Flavor-Settings schauen
        String path = getProperty(property);
        // Only a path given by property is created. The APP_HOME default is returned whether or
        // not it exists.
        if (path != null)
            return ensureDirectory(new File(path));

        // über APP_HOME
        return new File(getAppHome().orElse(null), defaultPath).getAbsoluteFile();
    }

    public boolean getQuickstart()
    {
        // Only a non-zero integer turns quickstart on. "true" or any other non-number counts as
        // off.
        int result = 0;
        String val = getProperty(prop_quickstart);
        if (val != null)
        {
            try
            {
                result = Integer.parseInt(val);
            }
            catch (NumberFormatException ex)
            {
                // Bleibt bei aus
            }
        }
        return result != 0;
    }

    public int getPreloadToolsValue()
    {
        // Preloading is on by default, with value 1. A non-number keeps 1, and only an explicit 0
        // turns it off.
        int result = 1;
        String val = getProperty(prop_preload_tools);
        if (val != null)
        {
            try
            {
                result = Integer.parseInt(val);
            }
            catch (NumberFormatException ex)
            {
                // Bleibt bei Default
            }
        }
        return result;
    }

    public boolean getPreloadTools()
    {
        return getPreloadToolsValue() != 0;
    }

    public boolean isTestMode()
    {
        return getPropertyBoolean(prop_test_mode, false);
    }

    public boolean isAdminMode()
    {
        return getPropertyBoolean(prop_admin_mode, false);
    }

    private boolean isJdbcTrace()
    {
        return getPropertyBoolean(prop_jdbc_trace, false);
    }

    public final boolean isStartXCNF()
    {
        return getPropertyBoolean(prop_start_xcnf, false);
    }

    protected synchronized int getDebug()
    {
        // The flags are read once and kept. Later changes to DEBUG have no effect, even when they
        // are made through setProperty.
        if (debugRead)
            return debug;

        // DEBUG is a bit set: 1 checks the schema, 2 dumps the properties, 8 logs DB access. For
        // example, DEBUG=10 means dump plus DB logging.
        debug = 0;
        String val = getProperty(prop_debug);
        if (val != null)
        {
            try
            {
                debug = Integer.parseInt(val);
            }
            catch (NumberFormatException ex)
            {
                // Bleibt bei Default
            }
        }
        debugRead = true;

        return debug;
    }

    public String getDatabaseDriver()
    {
        return getProperty(DRIVER_PROPERTY, "oracle.jdbc.OracleDriver");
    }

    public String getDatabaseURL()
    {
        // HOST takes precedence over the separate UIS_DB_* values.
        String url = getProperty(DB_URL_PROPERTY);
        if (url == null)
        {
            // Ersatzweise aus Einzelangaben zusammensetzen:
            String dbHost = getProperty("UIS_DB_HOST");
            String dbPort = getProperty("UIS_DB_PORT");
            String dbSID = getProperty("UIS_DB_SID");
            // All three values are needed. Host db1, port 1521 and SID ORCL give
            // "jdbc:oracle:thin:@db1:1521:ORCL". If one is missing, the result is null.
            if (dbHost != null && dbPort != null && dbSID != null)
                url = "jdbc:oracle:thin:@" + dbHost + ":" + dbPort + ":" + dbSID;
        }
        return url;
    }

    /***********************************************************************************
     * DatenbankName.
     * 
     * @return DatenbankName
     */

    public String getDatabaseName()
    {
        return getProperty(DB_NAME_PROPERTY, "uis_db");
    }

    /***********************************************************************************
     * Returns the no-userdata part of the database URL
     * (@see #getDatabaseURL())
     * 
     */

    public String getDatabase()
    {
        String url = getDatabaseURL();
        // Returns everything after the first '@'. For example, "jdbc:oracle:thin:@db1:1521:ORCL"
        // gives "db1:1521:ORCL". A URL without '@', or null, is returned unchanged.
        int at = url == null ? -1 : url.indexOf('@');
        if (at < 0)
            return url;
        return url.substring(at + 1);
    }

    public String getDatabaseOptimizerMode()
    {
        return getProperty(prop_optimizer);
    }

    public String getDatabaseSessionParams()
    {
        return getProperty(prop_session);
    }

    /**
     * Name des DB-Schemas der Anwendung; standardmäßig {@code null}.
     */
    public String getDBAppSchemaName()
    {
        return null;
    }

    public boolean getPropertyDump()
    {
        // Bit test on the debug value: any DEBUG value with bit 2 set enables the dump.
        return (getDebug() & PROPERTY_DUMP_OPTION) == PROPERTY_DUMP_OPTION;
    }

    public boolean getVerifySchema()
    {
        return (getDebug() & VERIFY_SCHEMA_OPTION) == VERIFY_SCHEMA_OPTION;
    }

    /** DB-Logging aktiv */
    public boolean getDBPrintouts()
    {
        return mDBPrintoutsEnabled;
    }

    public String getPropertyPrefix()
    {
        return "";
    }

    public final String getProperty(String name)
    {
        return getProperty(name, null);
    }

    /***********************************************************************************
     * Diese Funktion liest eine Property in der Reihenfolge
     * gesetzte Properties->System->Datei/Default.
     * 
     * @param key Eigenschaftsname
     * @param def Defaultwert
     * @return getProperty
     */

    public final String getProperty(String key, String def)
    {
        // The order of precedence is: values set with setProperty, then system properties, then
        // files and setDefaultProperty. def applies only if none of them has the key.
        String result = properties.getProperty(key);
        if (result == null)
        {
            result = System.getProperty(key);
            if (result == null)
                result = propertiesDefault.getProperty(key, def);
        }
        return result;
    }

    public final boolean getPropertyBoolean(String key, boolean def)
    {
        // Only "true", in any letter case, gives true. A value that is present but malformed, such
        // as "yes", gives false even if def is true.
        String val = getProperty(key, Boolean.toString(def));
        return Boolean.parseBoolean(val);
    }

    public void setProperty(String key, String value)
    {
        // Overrides system properties and file values for this key, and is also what
        // initProperties uses for the JDBC trace.
        properties.setProperty(key, value);
    }

    protected void setDefaultProperty(String key, String value)
    {
        // Must be called before initProperties, or the file values of the same key replace it.
        propertiesDefault.setProperty(key, value);
    }

    public void show()
    {
        logger.info("-- System --");
        new SystemPropertyDump().show();
        if (properties != null)
        {
            logger.info("-- Anwendung --");
            OutputStream out = new ByteArrayOutputStream();
            // The properties are listed through a masked copy so the batch server password never
            // reaches the log.
            maskSecrets(properties).list(new PrintStream(out));
            logger.info(out.toString());
        }
        if (propertiesDefault != null)
        {
            logger.info("-- Anwendung Default --");
            OutputStream out = new ByteArrayOutputStream();
            maskSecrets(propertiesDefault).list(new PrintStream(out));
            logger.info(out.toString());
        }
    }

    /** Kopie der Properties mit ausgeblendetem Batch-Server-Passwort für das Logging */
    private static Properties maskSecrets(Properties source)
    {
        Properties copy = new Properties();
        // Copied so the live properties keep the real password.
        copy.putAll(source);
        if (copy.containsKey(BATSRV_PASSWD_PROPERTY))
            copy.setProperty(BATSRV_PASSWD_PROPERTY, "****");
        return copy;
    }

}
