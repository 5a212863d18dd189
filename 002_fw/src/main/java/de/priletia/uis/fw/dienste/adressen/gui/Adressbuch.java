package de.priletia.uis.fw.dienste.adressen.gui;

import de.priletia.uis.fw.FWRetrieve;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.DbcError;
import de.priletia.uis.fw.dbconnect.DbcException;
import de.priletia.uis.fw.dienste.adressen.Adressdienst;
import de.priletia.uis.fw.dienste.adressen.Adresse;
import de.priletia.uis.fw.dienste.adressen.AdresseAccessCtrl;
import de.priletia.uis.fw.dienste.adressen.Version;
import de.priletia.uis.fw.dienste.benutzerverwaltung.AbstractBenutzerKontext;
import de.priletia.uis.fw.dienste.benutzerverwaltung.BenutzerKontext;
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
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dies ist die Hauptklasse des Adressbuches.
 * <ol>
 * <li>Eigenschaften des Programms (siehe {@link System#getProperty(String, String)}):
 * <table border="1">
 *    <tr><td><code>DRIVER</code></td><td>Klassenname des db-Treibers (Default: <code>oracle.jdbc.driver.OracleDriver</code>).</td></tr>
 * </table>
 * </ol>
 */
public final class Adressbuch
extends AbstractBenutzerKontext {

	/**
	 * Das LOG-Objekt.
	 */
	private static final Logger logger = LoggerFactory.getLogger( Adressbuch.class );

	/**
	 * Der Driver, der geladen werden soll.
	 */
	private final String driver;

	/**
	 * Das Host-Attribut.
	 */
	private final String host;

	/**
	 * Der Adressbuch-Frame.
	 */
	private JFrame appFrame;

	/**
	 * Der Flag, ob der Anwender in die Datenbank eingeloggt ist.
	 */
	private boolean loggedIn = false;

	/**
	 * Das Synchronisationsobjekt.
	 */
	private final Object sema = new Object();

	/**
	 * Der Anwender.
	 */
	private String userLoggedIn;

	/**
	 * Die Dienststelle.
	 */
	private Dienststelle dienststelle;

	/**
	 * Das Verfahren.
	 */
	private Verfahren verfahren;

	/**
	 * Label des Splash-Screens.
	 */
	private JLabel splashLabel;

	/**
	 * Der Splash-Screen.
	 */
	private JWindow splashScreen;


	/**
	 * Erzeuge das Adressbuch.
	 */
	private Adressbuch() {

		// Without a DRIVER property the Oracle driver class is used; HOST has no default and may
		// be null.
		driver = System.getProperty( "DRIVER", "oracle.jdbc.driver.OracleDriver" );
		host   = System.getProperty( "HOST" );
		// Setze das Look and Feel auf das passende Systemdesign.
		try {
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
		} catch (Exception ex) {
			// A failed look-and-feel setup is only logged; startup continues with the default
			// look.
			logger.error( "", ex );
		}

		// The splash screen is built on the calling thread but shown via the event thread.
		createSplashScreen();
		javax.swing.SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				showSplashScreen();
			}
		});

		// Runs on the main thread and blocks until login has succeeded, while the splash and login
		// dialog stay on the event thread.
		initializeApp();

		// hide the splashscreen
		javax.swing.SwingUtilities.invokeLater( new Runnable() {
			@Override
			public void run()
			{
				// Queued after initialization, so the frame is complete before it is shown and the
				// splash hidden.
				showApp();
				hideSplash();
			}
		});

	}

	/**
	 * Das Hauptprogramm.
	 *
	 * @param args ignoriert
	 */
	public static void main(final String[] args) {

		// The version texts are built only when info logging is on.
		if (logger.isInfoEnabled()) {
			logger.info( Version.getDescription() );
			logger.info( de.priletia.uis.fw.Version.getDescription() );
		}

		try {
			new Adressbuch();
		} catch (DbcError t) {
			logger.error( t.getMessage(), t );
			System.exit( 1 );
		}

	}


	/**
	 * Initialisiert die Application.
	 */
	private void initializeApp()
	{
		try {
			// A missing driver class is ignored; a connect failure then shows up in the login
			// dialog.
			Context.ensureLoaded( driver );
		} catch (ClassNotFoundException exc) {
			// Treiberklasse nicht gefunden: wird ignoriert.
		}

		final Context context = new Context( Adressdienst.getSchemaMapping() );
		String user   = System.getProperty( "USER" );
		String passwd = System.getProperty( "PASSWD" );
		LoginDialog loginDialog = new LoginDialog( null, user, passwd )
		{
			private static final long serialVersionUID = 2887554298861595741L;

			public void okClicked()
			{
				try {
					// Runs on the event thread; only a successful connect sets the flag and wakes
					// the waiting main thread.
					context.connect( host, getUser(), getPassword() );
					// Setting the flag and notifying under the lock pairs with the wait loop,
					// which rechecks the flag after each wakeup.
					synchronized (sema) {
						loggedIn = true;
						sema.notify();
					}
					try {
						// Failing to turn autocommit off only warns; login still counts as done.
						context.autocommitOff();
					} catch (DbcException err) {
						String msg = "Der Autocommit-Modus konnte nicht ausgeschaltet werden.\n" +
						             err.getMessage();
						JOptionPane.showMessageDialog( this, msg, "Warnung", JOptionPane.WARNING_MESSAGE );
					}
					// Closes the dialog only after a successful connect.
					super.okClicked();
				} catch (Throwable err) {
					String msg = "Möglicherweise ist der Benutzername oder das Kennwort falsch.\nGeben Sie Benutzername und Kennwort noch einmal ein.";
					String detail = getLoginFailedDetail( err );
					if (detail != null) {
						msg += "\n\nGrund:\n" + detail;
					}

					JOptionPane.showMessageDialog( this,
					                               msg,
					                               "Datenbank nicht verbunden", JOptionPane
					.WARNING_MESSAGE );

					reset( getUser(), null );
				}
			}

			public void cancelClicked()
			{
				// Cancelling ends the whole program, as the main thread would otherwise wait
				// forever.
				System.exit( 0 );
			}
		};
		javax.swing.SwingUtilities.invokeLater( new Runnable() {
			@Override
			public void run()
			{
				loginDialog.setVisible(true);
			}
		});

		// Warten auf den Login
		while (!loggedIn) {
			try {
				synchronized (sema) {
					// If the notify already happened, loggedIn is true and the loop exits before
					// waiting.
					sema.wait();
				}
			} catch (InterruptedException ignore) {
			}
		}

		userLoggedIn = loginDialog.getUser();
		// DIENSTSTELLE defaults to "80" and VERFAHREN to "12"; both are looked up once after
		// login.
		String d = System.getProperty( "DIENSTSTELLE", "80" );
		dienststelle = FWRetrieve.unique( Dienststelle.class, d );
		String v = System.getProperty( "VERFAHREN", "12" );
		verfahren = FWRetrieve.unique( Verfahren.class, v );

		// The context must be logged in here because the key lookups above and the service need
		// the database.
		final Adressdienst adressdienst = new Adressdienst( this, Adressdienst.Verhalten.IMPLIZIT_COMMIT);
		adressdienst.setOptionExecSQLDirectly( true );
		adressdienst.setAccessCtrl( new AdresseAccessCtrl() {

			@Override
			public boolean isAccessible(final Adresse adresse,
			                            final BenutzerKontext kontext)
			{
				// Access is granted exactly when the address is readable for the context.
				return isReadable( adresse, kontext );
			}
		});

		boolean preload = true;
		if (preload) {
			// Key lists load on a background thread so the frame can be built in parallel; preload
			// is always true.
			new Thread( new Runnable()
			{
				@Override
				public void run()
				{
					adressdienst.ladeSchluessellisten();
				}
			}).start();
		}

		appFrame = new JFrame();
		AdressbuchStandardInternalFrame adressbuch = new AdressbuchStandardInternalFrame( appFrame, adressdienst )
		{
			private static final long serialVersionUID = 7226663575070469982L;

			protected void doExit()
			{
				Adressbuch.doExit();
			}
		};
		// The frame title is taken by Functions.init only after transformInto has set it.
		adressbuch.transformInto( appFrame );
		Functions.init( appFrame, appFrame.getTitle() );
	}

	/**
	 * Zeigt das Adressbuch an.
	 */
	private void showApp()
	{
		// At 1920×1080 the frame gets 1440×810, then is centered at 240,135.
		appFrame.setBounds( 0, 0, getDefaultMonitorWidth(), getDefaultMonitorHeight() );
		centerFrame( appFrame );
		appFrame.setVisible( true );
	}

	/**
	 * Erzeugt ein ImageIcon aus einer Datei im Ressourcen-Verzeichnis.
	 */
	public ImageIcon createImageIcon(final String filename) {
		final String path = "resources/" + filename;
		return new ImageIcon( Adressdienst.class.getResource( path ) );
	}

	/**
	 * Erzeugt den SplashScreen.
	 */
	public void createSplashScreen()
	{
		splashLabel = new JLabel( createImageIcon( "adr_startup.png" ) );
		splashScreen = new JWindow();
		splashScreen.getContentPane().add( splashLabel );
		splashScreen.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the splash; its size is only known after pack().
		int x = (screenSize.width / 2) - (splashScreen.getSize().width / 2);
		int y = (screenSize.height / 2) - (splashScreen.getSize().height / 2);
		splashScreen.setLocation( x, y );
		Functions.init( splashScreen );
	}

	/**
	 * Zeigt den SplashScreen.
	 */
	public void showSplashScreen()
	{
		splashScreen.setVisible( true );
	}

	/**
	 * Versteckt den SplashScreen.
	 */
	public void hideSplash()
	{
		splashScreen.setVisible( false );
		// The references are cleared so the image can be collected; the splash cannot be shown
		// again.
		splashScreen = null;
		splashLabel  = null;
	}

	/**
	 * Zeigt einen Dialog an, bei dem der Benutzer das Programm beenden kann.
	 */
	protected static void doExit()
	{
		int answer =
				JOptionPane.showConfirmDialog( Functions.getMainComponent(),
				                               "Möchten Sie die Anwendung wirklich beenden?",
				                               Functions.getTitle(),
				                               JOptionPane.YES_NO_OPTION,
				                               JOptionPane.WARNING_MESSAGE );
		if (answer == JOptionPane.YES_OPTION) {
			System.exit( 0 );
		}
	}

	/**
	 * Gibt die Screenbreite zurück.
	 *
	 * @return Screenbreite.
	 */
	protected static int getScreenWidth()
	{
		try {
			return Toolkit.getDefaultToolkit().getScreenSize().width;
		} catch (Throwable t) {}
		// 800×600 is used when the screen size cannot be read, e.g. in a headless setup.
		return 800;
	}

	/**
	 * Gibt die Screenhöhe zurück.
	 *
	 * @return Screenhöhe.
	 */
	protected static int getScreenHeight()
	{
		try {
			return Toolkit.getDefaultToolkit().getScreenSize().height;
		} catch (Throwable t) {}
		return 600;
	}

	/**
	 * Gibt die Standardbreite des Fensters (drei Viertel der Screenbreite) zurück.
	 *
	 * @return Standardbreite.
	 */
	protected static int getDefaultMonitorWidth()
	{
		// Multiplies before dividing: 3*1366/4 = 1024, without losing the remainder early.
		return 3 * getScreenWidth() / 4;
	}

	/**
	 * Gibt die Standardhöhe des Fensters (drei Viertel der Screenhöhe) zurück.
	 *
	 * @return Standardhöhe.
	 */
	protected static int getDefaultMonitorHeight()
	{
		return 3 * getScreenHeight() / 4;
	}

	/**
	 * Zentriert den uebergebenen Frame auf dem Monitor.
	 */
	protected static void centerFrame(final JFrame frame)
	{
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension comp   = frame.getSize();
		// A frame larger than the screen gets negative coordinates.
		frame.setLocation( (screen.width - comp.width) / 2,
		                   (screen.height - comp.height) / 2 );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getBenutzer()
	{
		return userLoggedIn;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Verfahren getVerfahren()
	{
		return verfahren;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Dienststelle getDienststelle()
	{
		return dienststelle;
	}

	/**
	 * Gibt den Grund zurück, weshalb das Login fehlschlug. Diese Methode sucht das erste
	 * Vorkommen einer {@link SQLException} in der Kette der Ursachen. Ist keine {@link
	 * SQLException} vorhanden, wird das übergebene Problem selbst verwendet.
	 *
	 * @param problem das Problem, um den Grund zu extrahieren
	 *
	 * @return die Textdarstellung der gefundenen {@link SQLException} bzw. des Problems.
	 */
	private static String getLoginFailedDetail(Throwable problem)
	{
		Throwable sqlException = problem;
		// Follows the cause chain to the first SQLException; if there is none, the original
		// problem is used, so the result is never null for a non-null argument.
		while ((sqlException != null) && (!(sqlException instanceof SQLException)))
		{
			sqlException = sqlException.getCause();
		}
		if (sqlException == null)
		{
			sqlException = problem;
		}
		return sqlException.toString();
	} // Methode getLoginFailedDetail

}
