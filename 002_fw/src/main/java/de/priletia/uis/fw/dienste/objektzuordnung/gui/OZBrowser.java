/*
 * Starts a standalone Swing browser for assignments, configured by the system properties DRIVER,
 * HOST, USER, PASSWD, DIENSTSTELLE and VERFAHREN. The constructor sets the look and feel, queues
 * the splash window, then blocks in initializeApp until the login dialog has connected. After that
 * it builds the main frame around a ZuordnungsDienst and queues showing it and hiding the splash.
 * The login handshake runs across threads: okClicked, on the event thread, sets loggedIn under
 * sema and notifies, while the starting thread waits on sema. The user context handed to the
 * dienst reads the user, Dienststelle and Verfahren fields filled after login.
 */
package de.priletia.uis.fw.dienste.objektzuordnung.gui;

import de.priletia.uis.fw.FWError;
import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.DbcError;
import de.priletia.uis.fw.dienste.benutzerverwaltung.AbstractBenutzerKontext;
import de.priletia.uis.fw.dienste.benutzerverwaltung.BenutzerKontext;
import de.priletia.uis.fw.dienste.objektzuordnung.Version;
import de.priletia.uis.fw.dienste.objektzuordnung.ZuordnungsDienst;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;
import de.priletia.uis.fw.gui.Functions;
import de.priletia.uis.fw.gui.LoginDialog;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.sql.SQLException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JWindow;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OZBrowser {

    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(OZBrowser.class);

    private final String driver;
    private final String host;
    
    private JFrame appFrame;

    /**
     * Set to true only by a successful okClicked, under sema; initializeApp waits on sema until it
     * sees true.
     */
    private boolean loggedIn = false;
    private final Object sema = new Object();
    /**
     * Copied from the dialog after login and returned by MyBenutzerKontext.getBenutzer.
     */
    private String userLoggedIn;

    private Dienststelle dienststelle;
    private Verfahren verfahren;


    
    private JLabel splashLabel;
    private JWindow splashScreen;
    
    private OZBrowser() {

        // DRIVER has a default driver class name; HOST has none and stays null when unset.
        driver = System.getProperty("DRIVER", "oracle.jdbc.driver.OracleDriver");
        host = System.getProperty("HOST");
        
        // look and feel
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception ex) {
            // A look-and-feel failure is only logged, and startup continues with the default look.
            logger.error("", ex);
        }
        
        PopupFactory.setSharedInstance(new PopupFactory());
        
        //
        // Show splash screen
        //
        createSplashScreen();
        // The splash window is built on the calling thread but made visible on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showSplashScreen();
            }});
        
        // Blocks until login succeeds, so the following invokeLater runs only after appFrame
        // exists.
        initializeApp();
        
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                showApp();
                hideSplash();
            }});
    }

    public static void main(String[] args) {
        
        if (logger.isInfoEnabled()) {
            logger.info(Version.getDescription());
            logger.info(de.priletia.uis.fw.Version.getDescription());
        }

        try {
            // Only DbcError ends the process with status 1; other exceptions from startup
            // propagate out of main.
            new OZBrowser();        
        } 
        catch (DbcError failure) {
            logger.error(failure.getMessage(), failure);
            System.exit(1);        }
    }

    private void initializeApp() {
        
        try {
            // A missing driver class is turned into FWError with the driver name in the message.
            Context.ensureLoaded(driver);
        } catch (ClassNotFoundException ignored) {
            throw new FWError("Der Datenbank Treiber " + driver + " konnte nicht gefunden werden.");
        }
        
        final Context context = new Context(ZuordnungsDienst.getSchemaMapping());
        
        String user = System.getProperty("USER");
        String password = System.getProperty("PASSWD");

        // The dialog starts pre-filled with the USER and PASSWD properties, which may be null.
        LoginDialog loginDialog = new LoginDialog(null, user, password) {

			private static final long serialVersionUID = -575470075589813122L;

			public void okClicked() {
                try {
                    // The flag is set and the waiting thread woken only when connect returns
                    // normally; super.okClicked runs after that.
                    context.connect(host, getUser(), getPassword());
                    synchronized (sema) {
                        loggedIn = true;
                        sema.notify();
                    }
                    super.okClicked();
                }
                catch (Throwable failure) {
                    // Verbindung konnte nicht hergestellt werden.
                    String msg = "Möglicherweise ist der Benutzername oder das Kennwort falsch.\nGeben Sie Benutzername und Kennwort noch einmal ein.";
                    // The warning adds the first SQLException found in the cause chain; reset
                    // keeps the user name, clears the password and leaves the dialog open for
                    // another try.
                    String detail = getLoginFailedDetail(failure);
                    if (detail != null) {
                        msg += "\n\nGrund:\n"+detail;
                    }
                    JOptionPane.showMessageDialog(this, msg, "Datenbank nicht verbunden", JOptionPane.WARNING_MESSAGE);
                    reset(getUser(), null);                    
                }
            }

            public void cancelClicked() {
                // Cancelling the login ends the JVM, so the wait loop below is never left without
                // a connection.
                System.exit(0);
            }
        };

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                loginDialog.setVisible(true);
            }
        });

        // The loop re-checks the flag after every wakeup, and interrupts are swallowed, so only a
        // successful login ends the wait.
        while (!loggedIn) {
            try {
                synchronized(sema) {
                    sema.wait();
                }
            }
            catch (InterruptedException failure) {
            }
        }
        
        userLoggedIn = loginDialog.getUser();
        
        // The Dienststelle and Verfahren keys default to the strings shown when the properties are
        // not set.
        String d = System.getProperty("DIENSTSTELLE", "80");
        dienststelle = FWRetrieve.unique(Dienststelle.class, d);
        
        String v = System.getProperty("VERFAHREN", "7");
        verfahren = FWRetrieve.unique(Verfahren.class, v);
        
        // MyBenutzerKontext reads the outer fields on each call, so it sees the user, Dienststelle
        // and Verfahren assigned just above.
        BenutzerKontext bk = new MyBenutzerKontext(); 
        
        ZuordnungsDienst dienst = new ZuordnungsDienst(bk);
        appFrame = new JFrame();
        // The exit action of the internal frame is routed to the static confirmation dialog.
        OZBrowserInternalFrame browserFrame = new OZBrowserInternalFrame(dienst) {
            
			private static final long serialVersionUID = 6977031706262744107L;

			@Override
            protected void doExit() {
                OZBrowser.doExit();
            }
        };
        browserFrame.transformInto(appFrame);            

        Functions.init(appFrame);

    }

    private void showApp() {
        // The frame gets three quarters of the screen and is then centered; for example, 1920x1080
        // gives 1440x810 at (240, 135).
        appFrame.setBounds(0, 0, getDefaultMonitorWidth(), getDefaultMonitorHeight());
        centerFrame(appFrame);
        appFrame.setVisible(true);
    }
    
    /**
     * Holt die angegebene Image-Datei
     * 
     * @param filename Name der Datei im Verzeichnis resources
     * @return Image
     */
    public ImageIcon createImageIcon(String filename) {

        // The resource is looked up relative to the ZuordnungsDienst class, in its resources
        // subfolder.
        String path = "resources/"+filename;
        
        return new ImageIcon(ZuordnungsDienst.class.getResource(path));
    }
    
    
    public void createSplashScreen() {
        splashLabel = new JLabel(createImageIcon("oz_startup.png"));
        splashScreen = new JWindow();
        splashScreen.getContentPane().add(splashLabel);
        splashScreen.pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the packed splash window; for example, a 1920-wide screen and a 400-wide splash
        // give x = 960 - 200 = 760.
        int x = screenSize.width / 2 - splashScreen.getSize().width / 2;
        int y = screenSize.height / 2 - splashScreen.getSize().height / 2;
        splashScreen.setLocation(x, y);
        Functions.init(splashScreen);
    }

    public void showSplashScreen() {
        splashScreen.setVisible(true);
    }


    public void hideSplash() {
        splashScreen.setVisible(false);
        // The references are dropped after hiding, so showSplashScreen must not be called again
        // afterwards.
        splashScreen = null;
        splashLabel = null;
    }
    
    
    /**
     * Schliesst die Anwendung, wenn der User OK sagt.
     */
    protected static void doExit() {
        
        // 
        // ask the user if he really wants to quit.
        //

        int answer = javax.swing.JOptionPane.showConfirmDialog(Functions.getMainComponent(),
                        "Möchten Sie die Anwendung wirklich beenden?", Functions.getTitle(), javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.WARNING_MESSAGE);
        
        // Only YES exits; No or closing the dialog keeps the application running.
        if (answer == javax.swing.JOptionPane.YES_OPTION) {
            System.exit(0);
        }
        
    }

    protected static int getScreenWidth() {
        try {
            return Toolkit.getDefaultToolkit().getScreenSize().width;
        } 
        catch (Throwable t) {
            // Any Throwable, for example in a headless environment, falls back to 800 wide (and to
            // 600 high below).
            return 800;
        }
    }

    protected static int getScreenHeight() {
        try {
            return Toolkit.getDefaultToolkit().getScreenSize().height;
        } 
        catch (Throwable t) {
            return 600;
        }
    }
    
    protected static int getDefaultMonitorWidth() {
        // Multiplies before dividing in int arithmetic, for example 3*1366/4 = 4098/4 = 1024.
        return 3*getScreenWidth()/4;
    }

    protected static int getDefaultMonitorHeight() {
        return 3*getScreenHeight()/4;
    }
    
    /**
     * Centers the given JFrame on the screen.
     */
     protected static void centerFrame(JFrame frame) {
      Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension comp = frame.getSize();
      // The offsets become negative when the frame is larger than the screen.
      frame.setLocation((screen.width - comp.width)/2, (screen.height - comp.height)/2);
     }

    /**
     * The user context for the dienst, answering from the outer fields at call time.
     */
    private class MyBenutzerKontext extends AbstractBenutzerKontext {
        
        public String getBenutzer() {
            return userLoggedIn;
        }
        
        public Verfahren getVerfahren() {
            return verfahren;
        }
        
        public Dienststelle getDienststelle() {
            return dienststelle;
        }
    }
    
    
    private static String getLoginFailedDetail(Throwable t) {

        Throwable cause = t;

        // Walks the cause chain to the first SQLException; if there is none, the toString of the
        // original throwable is returned.
        while (cause != null) {
            if (cause instanceof SQLException) {
                break;
            }
            cause = cause.getCause();
        }
        
        if (cause == null)
            cause = t;
        
        return cause.toString();
    }
    
}
