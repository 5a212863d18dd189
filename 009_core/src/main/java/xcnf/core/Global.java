package xcnf.core;

import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFProperties;
import xcnf.core.error.FormattedErrorInfo;
import xcnf.core.swing.dialog.JOptionPanes;
import xcnf.core.view.datatransfer.CopyBuffer;

/**
 * Application wide state of the xcnf framework: the main frame, the clipboard of copied rows,
 * the tasks running in the background and the reporting of errors to the user.
 */
public final class Global {

	private static final Logger LOGGER = LoggerFactory.getLogger(Global.class);

	/** Title of the error dialogs. */
	private static final String ERROR_TITLE = "Fehler";

	/**
	 * The exit codes of the application.
	 */
	public enum ExitType {
		/** regular end */
		NORMAL(0),
		/** end after a failure */
		FAULT(1);

		private final int statusCode;

		ExitType(int statusCode) {
			this.statusCode = statusCode;
		}

		/**
		 * @return the status code handed to {@link System#exit(int)}.
		 */
		public int getStatusCode() {
			return statusCode;
		}
	}

	/** The rows copied last, pasted by the view panels. */
	public static List<CopyBuffer> cbList;

	/**
	 * Volatile because it is set on one thread and read from background tasks and from the event
	 * dispatch thread.
	 */
	private static volatile JFrame mainFrame;

	/** The background tasks currently running (e.g. queries). */
	private static final Set<Object> runningTasks = Collections.newSetFromMap(new ConcurrentHashMap<>());

	private Global() {
		// hidden
	}

	/**
	 * @return the main frame of the application, {@code null} before it is built.
	 */
	public static JFrame getMainFrame() {
		return mainFrame;
	}

	/**
	 * @param frame the main frame of the application
	 */
	public static void setMainFrame(JFrame frame) {
		mainFrame = frame;
	}

	/**
	 * @return the current time of this machine.
	 */
	public static Date getCurrentTime() {
		return new Date();
	}

	/**
	 * Registers a started background task; while any task runs the main frame shows the wait
	 * cursor.
	 *
	 * @param task the task
	 */
	public static void fireTaskStarted(Object task) {
		// A set, so registering the same task twice keeps one entry and a single finish removes
		// it.
		runningTasks.add(task);
		updateBusyCursor();
	}

	/**
	 * Unregisters a finished background task.
	 *
	 * @param task the task
	 */
	public static void fireTaskFinished(Object task) {
		runningTasks.remove(task);
		updateBusyCursor();
	}

	private static void updateBusyCursor() {
		// The cursor is only changed on the event dispatch thread; the set is read when the update
		// runs, so each queued update shows the state at that time.
		SwingUtilities.invokeLater(() -> {
			// Read once, so the null check and the use see the same frame.
			JFrame frame = mainFrame;
			if (frame != null) {
				frame.setCursor(runningTasks.isEmpty() ? Cursor.getDefaultCursor()
						: Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		});
	}

	/**
	 * Reports an error: logs it and shows it to the user.
	 *
	 * @param ctx the context of the failing view (its properties are shown as state), may be
	 *            {@code null}
	 * @param msg the message
	 */
	public static void err(ViewContext ctx, String msg) {
		err(ctx, msg, null);
	}

	/**
	 * Reports an error: logs it and shows it to the user.
	 *
	 * @param ctx the context of the failing view, may be {@code null}
	 * @param exc the cause
	 */
	public static void err(ViewContext ctx, Throwable exc) {
		// The message shown is built from the exception itself.
		err(ctx, FormattedErrorInfo.humanReadableMessageOf(exc), exc);
	}

	/**
	 * Reports an error: logs it and, unless running headless, shows it in an error dialog over
	 * the main frame.
	 *
	 * @param ctx the context of the failing view, may be {@code null}
	 * @param msg the message
	 * @param exc the cause, may be {@code null}
	 */
	public static void err(ViewContext ctx, String msg, Throwable exc) {
		// Logged first, so the error is kept even when headless or when the dialog cannot be
		// shown.
		LOGGER.error(msg, exc);
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		final Runnable show = () -> {
			// The context is handed to the dialog only when it has XCNFProperties to show as
			// state.
			if (ctx != null && ctx.getInstance(XCNFProperties.class) != null) {
				JOptionPanes.showErrorDialog(mainFrame, msg, ERROR_TITLE, exc, ctx);
			} else {
				JOptionPanes.showErrorDialog(mainFrame, msg, ERROR_TITLE, exc);
			}
		};
		// Swing dialogs must be shown on the event dispatch thread: at once when already on it,
		// otherwise queued.
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
		} else {
			SwingUtilities.invokeLater(show);
		}
	}
}
