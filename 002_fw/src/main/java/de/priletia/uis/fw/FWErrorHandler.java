package de.priletia.uis.fw;

import de.priletia.uis.fw.dbconnect.DbcError;
import de.priletia.uis.fw.gui.ButtonPane;
import de.priletia.uis.fw.gui.DefaultDialog;
import de.priletia.uis.fw.gui.Functions;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fehlerbehandlung mit Ausgabe des Fehlers in einem Dialogfenster und in der
 * Standardlogdatei.
 */
public class FWErrorHandler
{
	private static final Logger logger = LoggerFactory.getLogger(FWErrorHandler.class);

	/**
	 * The default instance takes its title from Functions.getTitle() on every call, so the title
	 * follows the application rather than the fixed "Problem" of the plain constructor.
	 */
	private static  FWErrorHandler mInstance = new FWErrorHandler()
	{
		@Override
		protected String createDialogTitle()
		{
			return Functions.getTitle();
		}
	};

	private final String mDialogTitle;

	public static FWErrorHandler getInstance()
	{
		return mInstance;
	}

	/**
	 * Setzen der Instanz, zum Beispiel wenn andere Titel gewünscht sind.
	 * @param instance
	 */
	public static void setInstance(FWErrorHandler instance)
	{
		// Replaces the instance used by all static handle and logError methods; later calls see
		// the new handler.
		mInstance = instance;
	}
	
	/**
	 * Zeigt einen Fehlerdialog mit der  angegebenen Exception an.
	 * @param thr zu bearbeitende Exception
	 */
	@Deprecated
	public static void handle(Throwable thr)
	{
		getInstance().doShowError(null, thr, Functions.getComponent());
	}

	/**
	 * Zeigt einen Fehlerdialog mit der  angegebenen Exception an.
	 * @param text zusätzlicher Text zur Meldung
	 * @param thr zu bearbeitende Exception
	 */
	@Deprecated
	public static void handle(String text, Throwable thr)
	{
		getInstance().doShowError(text, thr, Functions.getComponent());
	}

	/**
	 * Zeigt einen Fehlerdialog mit der  angegebenen Exception an.
	 * @param thr zu bearbeitende Exception
	 * @param parentComponent Elternkomponente für Fehlerdialog.
	 */
	public static void handle(Throwable thr, Component parentComponent)
	{
		getInstance().doShowError(null, thr, parentComponent);
	}

	/**
	 * Zeigt einen Fehlerdialog mit der  angegebenen Exception an.
	 * @param text zusätzlicher Text zur Meldung
	 * @param thr zu bearbeitende Exception
	 * @param parentComponent Elternkomponente für Fehlerdialog.
	 */
	public static void handle(String text, Throwable thr, Component parentComponent)
	{
		getInstance().doShowError(text, thr, parentComponent);
	}

	public static String logError(String text, Throwable thr)
	{
		return getInstance().doLogError(text, thr, false);
	}

	public static String logError(String text, boolean includeDetails, Throwable thr)
	{
		return getInstance().doLogError(text, thr, includeDetails);
	}

	/**
	 * Konstruktor mit Standard-Titel.
	 */
	public FWErrorHandler()
	{
		this("Problem");
	}

	/**
	 * Konstruktor mit angegebenem Titel.
	 * @param title Titel für die Fehleranzeige
	 */
	public FWErrorHandler(String title)
	{
		mDialogTitle = title;
	}
	
	/**
	 * The log entry carries the stack trace only when isStackTraceRequired says so, but the
	 * details shown in the dialog always get the trace once a throwable is present.
	 */
	public void doShowError(String text, Throwable thr, Component parentComponent)
	{
		thr = processThrowable(thr);
		String generalMsg = createGeneralMessage(text, thr);
		String detailsMsg = getDetails(thr);
		boolean wantTrace = isStackTraceRequired(thr);

		String logMsg = createLogMessage(generalMsg, detailsMsg, thr, wantTrace);
		log(logMsg);

		// Logmeldung aktualisieren mit Stacktrace
		if (thr != null) logMsg = createLogMessage(generalMsg, detailsMsg, thr, true);

		String title = createDialogTitle();

		// For unexpected errors (trace wanted) the details button is preselected, so the user is
		// steered toward the full report.
		boolean defaultOK = !wantTrace;

		invokeDialog(parentComponent, title, generalMsg, logMsg, defaultOK);
	}
	
	/**
	 * Logs like doShowError but shows nothing; returns the full log text when includeDetails is
	 * true, otherwise only the general message.
	 */
	public String doLogError(String text, Throwable thr, boolean includeDetails)
	{
		thr = processThrowable(thr);
		String generalMsg = createGeneralMessage(text, thr);
		String detailsMsg = getDetails(thr);
		boolean wantTrace = isStackTraceRequired(thr);

		String logMsg = createLogMessage(generalMsg, detailsMsg, thr, wantTrace);
		log(logMsg);

		if (includeDetails) return logMsg;
		else return generalMsg;
	}

	/**
	 * Anzeige einer Meldung im Event-Dispatch-Thread.
	 * 
	 * @param parent Elternkomponente für den Dialog.
	 * @param title Title des Dialogs.
	 * @param msg allgemeine Fehlermeldung.
	 * @param details Details, auf Wunsch.
	 * @param defaultOK true, wenn der OK-Button vorbelegt sein soll,
	 *        false, wenn der Details-Button vorbelegt sein soll.
	 */
	protected final void invokeDialog(final Component parent, final String title, final String msg, final String details, final boolean defaultOK)
	{
		// Dialogs must be built on the event dispatch thread; from any other thread the call
		// blocks in invokeAndWait until the dialog is closed.
		if (SwingUtilities.isEventDispatchThread())
			showDialog(parent, title, msg, details, defaultOK);

		else try {
			SwingUtilities.invokeAndWait(new Runnable()
			{
				@Override
				public void run()
				{
					showDialog(parent, title, msg, details, defaultOK);
				}
			});
		}

		catch (Exception e1) {}
	}
	
	/**
	 * Anzeige eines Fehlerdialogs.
	 * 
	 * Diese Methode kann überschrieben werden, um mit einem eigenen Design
	 * einen Dialog anzuzeigen. Hier wird außerdem die Anzeige des
	 * Details-Buttons behandelt.
	 * 
	 * @param parent Elternkomponente für den Dialog.
	 * @param title Title des Dialogs.
	 * @param msg allgemeine Fehlermeldung.
	 * @param details Details, wenn angezeigt werden soll.
	 * @param defaultOK true, wenn der OK-Button vorbelegt sein soll.
	 */
	protected void showDialog(Component parent, String title, String msg, String details, boolean defaultOK)
	{
		// sehr lange Meldungen werden gekürzt, der volle Text geht in die Details
		if ((msg != null) && (msg.length() > 10000))
		{
		   String fullMessage = msg;

		   // Only messages over 10000 characters are cut, and then down to 2000, so a 12000
		   // character message shows its first 2000 characters plus the hint; the full text
		   // becomes the details only if no details were given.
		   msg = msg.substring(0, 2000)
		           + "\n... (siehe \"ausf\u00fchrliche Meldung\")";

		   if (details==null) details= fullMessage;
		}

		JTextArea area = new JTextArea(msg);
		area.setEditable(false);
		Dimension d = area.getPreferredSize();

		Object msgDisplay;

		// Short messages are passed as a plain string; anything at least 800 wide or 500 high goes
		// into an 800x400 scroll pane.
		if ((d.width < 800) && (d.height < 500)) msgDisplay = msg;

		else
		{
			JScrollPane scrollPane = new JScrollPane(area);
			scrollPane.setPreferredSize(new Dimension(800, 400));
			msgDisplay = scrollPane;
		}

		if (parent != null)
		{
			Window w = SwingUtilities.getWindowAncestor(parent);
			// A parent without a window ancestor is replaced by the window Functions.getWindow
			// finds for it.
			if (w == null) parent = Functions.getWindow(parent);
		}

		// Kein Detail-Button: normaler Message-Dialog
		if (details == null)
		{
			JOptionPane.showMessageDialog(parent, msgDisplay, title, JOptionPane.ERROR_MESSAGE);
			return;
		}

		Object[] options = {"OK", "ausf\u00fchrliche Meldung"};
		int defaultOption = defaultOK ? 0 : 1; // 0 ==> "OK", 1==> "Details"

		// Index 1 is the position of the details option in options, so choosing it opens the
		// detail dialog; closing the dialog returns -1 and opens nothing.
		int option1 = 1; // = JOptionPane.NO_OPTION;

		int selected = JOptionPane.showOptionDialog(parent, new Object[] {msgDisplay, " "}, title,
				JOptionPane.DEFAULT_OPTION, // optionType, ignored
				JOptionPane.ERROR_MESSAGE, // messageType
				null, // icon,
				options, options[defaultOption]);

		if (selected == option1) showDefaultMessageDialog(parent, title, details);
	}
	
	/**
	 * Anzeige des Detail-Dialogs mit einem Button zum Kopieren des Textes
	 * in die Zwischenablage.
	 * 
	 * @param parent
	 * @param title
	 * @param msg
	 */
	protected void showDefaultMessageDialog(Component parent, String title, String msg)
	{
		JTextArea area = new JTextArea(msg);
		area.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(area);
		scrollPane.setPreferredSize(new Dimension(800, 400));
		DefaultDialog dialog;
		Window w = Functions.getWindow(parent);
		if (w instanceof Dialog) dialog = new DefaultDialog((Dialog) w, title, true, (byte) 4, false);
		else dialog = new DefaultDialog(Functions.getFrame(w), title, true, (byte) 4, false);

		JButton copyButton = new JButton("Text in Zwischenablage kopieren");
		copyButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The caret is saved and restored so copying the whole text does not leave the
				// view jumped to the end.
				int pos = area.getCaretPosition();
				area.selectAll();
				area.copy();
				area.setCaretPosition(pos);
			}
		});

		ButtonPane buttons = dialog.getButtonPane();
		// The dialog's own buttons are removed so only the copy button and the close button
		// remain.
		buttons.removeAll();
		buttons.addButton(copyButton);
		buttons.addSpace();
		buttons.addButton(dialog.getCloseButton());

		dialog.setContent(scrollPane);

		dialog.setResizable(true);
		dialog.pack();

		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setVisible(true);
	}

	/**
	 * Log-Meldung.
	 * @param msg Meldung als String.
	 */
	protected void log(String msg)
	{
		logger.error(msg);
	}
	
	/**
	 * Vorbereitungen für die Exceptionbehandlung.
	 * @param thr Originale Exception
	 * @return Exception nachher
	 */
	protected Throwable processThrowable(Throwable thr)
	{
		// An aborted transaction is reported through its original throwable, which then passes the
		// unwrapping steps below.
		if (thr instanceof FWTransactionAbortedException)
		{
			thr = ((FWTransactionAbortedException) thr).getOriginal();
		}

		if (thr instanceof FWExceptionError)
			thr = ((FWExceptionError) thr).getException();

		// eine in eine RuntimeException eingebettete FWException auspacken
		else if (thr instanceof RuntimeException && !(thr instanceof FWException))
		{
			Throwable cause = thr.getCause();

			if (cause instanceof FWException)
			{
				thr = cause;
			}
		}

		return thr;
	}

	/**
	 * Titel für Ausgabe-Komponente erzeugen.
	 * @return String mit Titel für Dialogfenster
	 */
	protected String createDialogTitle()
	{
		return mDialogTitle;
	}
	
	/**
	 * Kompletten Messagetext zusammenbauen.
	 * @param generalMsg allgemeine Meldung
	 * @param detailsMsg Details
	 * @param thr Exception
	 * @param withStackTrace true, wenn der Stacktrace angehängt werden soll
	 * @return Messagetext
	 */
	protected String createLogMessage(String generalMsg, String detailsMsg, Throwable thr, boolean withStackTrace)
	{
		StringWriter logStringWriter = new StringWriter();
		PrintWriter log = new PrintWriter(logStringWriter);

		if ((generalMsg != null) && (generalMsg.length() > 0)) log.println(generalMsg);

		if ((detailsMsg != null) && (detailsMsg.length() > 0)) log.println(detailsMsg);

		if ((thr != null) && withStackTrace) printStackTrace(log, thr);

		log.close();

		return logStringWriter.toString();
	}

	/**
	 * Allgemeine Meldung zusammenbauen.
	 * 
	 * @param text gewünschter Text
	 * @param thr Exception
	 * @return Meldung als String.
	 */
	protected String createGeneralMessage(String text, Throwable thr)
	{
		String userMsg = getUserMessage(thr);
		String special = checkSpecialError(thr);

		StringBuilder sb = new StringBuilder();

		// A caller text is always first and always ends with a line break.
		if ((text != null) && (text.length() > 0))
		{
			sb.append(text);
			if (!text.endsWith("\n")) sb.append('\n');
		}

		// A known file or database error text takes precedence over the generic announcement; the
		// generic text appears only when neither caller text nor user message exists.
		if (special != null)
		{
			sb.append(special);
			sb.append('\n');
		}

		else if ((text == null) && (userMsg == null))
		{
			sb.append(announceError(thr));
			sb.append('\n');
		}

		// Without a user message the throwable's toString is shown, so a plain exception always
		// appears in the message.
		if ((userMsg == null) && (thr != null)) userMsg = thr.toString();

		if (userMsg != null)
		{
			if (sb.length() > 0) sb.append('\n');

			sb.append(userMsg);
		}

		return sb.toString();
	}

	/**
	 * Feststellen, ob der Stack Trace bereitgestellt werden soll.
	 * Von den selbst definierten Exceptions ist dies nicht erwünscht.
	 * @param thr Exception
	 * @return false/true - ja, wegen unvorhergesehener Exception
	 */
	protected boolean isStackTraceRequired(Throwable thr)
	{
		// DbcError is checked first and gets no trace regardless of its type hierarchy; checked
		// exceptions outside the framework also get none.
		if (thr instanceof DbcError) return false;

		if (thr instanceof FWError) return false;
		else if (thr instanceof RuntimeException) return true;
		else if (thr instanceof Error) return true;

		return false;
	}

	/**
	 * Prüfe, ob Text für DBException notwendig ist.
	 * 
	 * @param thr
	 * @return String mit Text
	 */
	protected String checkDBError(Throwable thr)
	{
		// All three database error kinds share one text; file errors are checked before these in
		// checkSpecialError.
		if ((thr instanceof FWDBException) || (thr instanceof DbcError) || (thr instanceof SQLException))
		return announceDBError(thr);

		else return null;
	}

	/**
	 * Prüfe, ob Text für FileError notwendig ist.
	 * 
	 * @param thr
	 * @return String mit Text
	 */
	protected String checkFileError(Throwable thr)
	{
		if (thr instanceof FileNotFoundException) return announceFileError(thr);
		else return null;
	}

	/**
	 * Prüfung auf spezielle, bekannte Fehler.
	 * @param thr
	 * @return
	 */
	protected String checkSpecialError(Throwable thr)
	{
		String special = checkFileError(thr);
		if (special == null) special = checkDBError(thr);

		return special;
	}

	/**
	 * Fehlermeldung, die direkt für den Benutzer gedacht ist.
	 * @param thr
	 * @return
	 */
	protected String getUserMessage(Throwable thr)
	{
		if (thr instanceof FWException) return ((FWException) thr).getMessage();
		else if (thr instanceof FWError) return ((FWError) thr).getMessage();
		else return null;
	}

	/**
	 * Details, die z.B. über einen Button bereitgestellt werden sollen.
	 * @param thr
	 * @return null oder String mit Meldung
	 */
	protected String getDetails(Throwable thr)
	{
		if (thr instanceof FWException) return ((FWException) thr).getDetails();
		else if (thr instanceof FWError) return ((FWError) thr).getDetails();

		else if (thr != null)
		{
			// Up to 10 causes, one per line; returns null when the throwable has no cause.
			List<Throwable> causes = extractCauses(thr, 10);
			if (causes.isEmpty()) return null;

			StringBuilder result = new StringBuilder(causes.get(0).toString());

			for (int i = 1; i < causes.size(); i++)
				result.append('\n').append(causes.get(i).toString());

			return result.toString();
		}

		return null;
	}

	/**
	 * Trace der Exception erzeugen.
	 * @param log Nachrichtenobjekt
	 * @param thr Exception
	 */
	protected void printStackTrace(PrintWriter log, Throwable thr)
	{
		log.println();
		log.println("--Trace----------------------------------------------------------");
		log.println();
		thr.printStackTrace(log);
		log.println();
		log.println("-----------------------------------------------------------------");
	}

	/**
	 * Rückgabe eines standardisierten Textes für allgemeine Fehler.
	 * @param thr Ausgelöste Exception für Analyse.
	 * @return Text als String
	 */
	protected String announceError(Throwable thr)
	{
		return "Es ist ein Problem aufgetreten.";
	}

	/**
	 * Text für Dateifehler.
	 */
	protected String announceFileError(Throwable thr)
	{
		return "Beim Zugriff auf eine Datei ist ein Problem aufgetreten.\nBitte pr\u00fcfen Sie den Dateinamen und ob die Datei von einer\nanderen Anwendung benutzt wird.";
	}

	/**
	 * Text für Fehler in der Datenbank.
	 */
	protected String announceDBError(Throwable thr)
	{
		return "Bitte pr\u00fcfen Sie, ob Sie berechtigt sind, die Operation auf der Datenbank auszuf\u00fchren.";
	}

	/**
	 * Ermittelt die Ursachen einer Exception, gedeckelt auf eine
	 * bestimmte Anzahl (maxDepth).
	 * Eine Ursache, die bereits in der Liste steht, beendet die Suche.
	 * 
	 * @param throwable Throwable, aus dem Ursachen ermittelt werden sollen.
	 * @param maxDepth maximale Anzahl, bis die Prüfung abgebrochen werden soll.
	 * @return Liste der Ursachen. Maximal <b>maxDepth</b> Einträge.
	 */
	public static List<Throwable> extractCauses(Throwable throwable, int maxDepth)
	{
		// initial fassungsfähig genug für alle Ursachen
		List<Throwable> result = new ArrayList<>(maxDepth);
		Throwable t = throwable.getCause();

		// Stops at maxDepth entries or when a cause repeats, so a cyclic cause chain cannot loop
		// forever; the throwable itself is never in the list. Throws on a null throwable.
		while (t != null && result.size() < maxDepth && !result.contains(t))
		{
			result.add(t);
			t = t.getCause();
		}

		return result;
	}

	//--- Test ----------------------------------------------------------------

	public static void main(String[] args)
	{
		handle(new RuntimeException("TEST"), null);
		handle("nur ein Test", new NullPointerException(), null);
		handle("nur ein Test", new FWException("grosses Problem"), null);
		handle(new FWException("grosses Problem", new RuntimeException("detail")), null);
		handle("nur ein Test", new FileNotFoundException("File-Problem"), null);
		handle(null, null, null);
	}
}
