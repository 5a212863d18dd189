package de.priletia.uis.xfw.gui;

import de.priletia.uis.xfw.util.ThrowingSupplier;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class GuiUtility
	{
	public static Rectangle screenBounds()
		{
		return screenBounds(true);
		}

	/** @return Nutzbare Bildschirmfläche */
	public static Rectangle screenBounds(boolean considerInsets)
		{
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
			.getDefaultConfiguration();
		return screenBounds(gc, considerInsets);
		}

	/** @return Nutzbare Bildschirmfläche */
	private static Rectangle screenBounds(GraphicsConfiguration gc, boolean considerInsets)
		{
		Rectangle wr = gc.getBounds();
		if(considerInsets)
			{
			Insets i = Toolkit.getDefaultToolkit().getScreenInsets(gc);
			wr = new Rectangle(wr.x + i.left, wr.y + i.top, wr.width - i.left - i.right,
					wr.height - i.bottom - i.top);
			}
		return wr;
		}

	/**
	 * Holt den Bildschirm (bzw. per GraphicsConfiguration das Rectangle / die Bounds), auf dem sich die
	 * übergebene Komponente befindet, siehe screenBounds
	 */
	public static Rectangle screenBounds(Component comp, boolean considerInsets)
		{
		GraphicsConfiguration gc = comp == null ? null : comp.getGraphicsConfiguration();
		Rectangle screenBounds;
		if(gc != null)
			screenBounds = screenBounds(gc, considerInsets);
		else
			screenBounds = screenBounds(considerInsets);
		return screenBounds;
		}

	/** Standard-Bildschirm, oben Platz für den Titelbalken lassen, siehe adaptScreenBounds */
	public static Rectangle adaptedScreenBounds()
		{
		return adaptScreenBounds(screenBounds());
		}

	/**
	 * Bildschirm, auf dem sich die übergebene Komponente befindet, oben Platz für den Titelbalken lassen,
	 * siehe adaptScreenBounds
	 */
	public static Rectangle adaptedScreenBounds(Component comp)
		{
		return adaptScreenBounds(screenBounds(comp, true));
		}

	/**
	 * Liefert das uebergebene Rectangle zurueck, oder erhoeht bei y-Wert 0 etc. diesen y-Wert, damit das Fenster
	 * unterhalb der WindowsTaskLeiste liegt. Dabei sind 35 px fuer den Titelbalken vorgesehen.
	 */
	public static Rectangle adaptScreenBounds(Rectangle screenBounds)
		{
		final int PREFERED_TITLE_H = 35;
		// Example: with y=0 and height 1040, y becomes 35 and height 1005.
		if(screenBounds.y >= 0 && screenBounds.y < PREFERED_TITLE_H && screenBounds.height > 500)
			{
			// nur wenn y nicht negativ und der Bildschirm mehr als 500 px hoch ist
			int deltaTop = PREFERED_TITLE_H - screenBounds.y;
			return new Rectangle(screenBounds.x, screenBounds.y + deltaTop, screenBounds.width,
				screenBounds.height - deltaTop);
			}
		else
			return screenBounds;
		}

	/** Höhe und Breite aus size übernehmen und mittig auf bounds positionieren */
	public static Rectangle centerBounds(Dimension size, Rectangle bounds)
		{
		// If size is larger than bounds, x and y lie before the origin of bounds, which means a
		// negative offset.
		int x = bounds.x + (bounds.width - size.width) / 2;
		int y = bounds.y + (bounds.height - size.height) / 2;
		return new Rectangle(x, y, size.width, size.height);
		}

	/**
	 * Position von <code>bounds</code> anpassen so dass <code>bounds</code> inerahlb von <code>outerBounds</code>
	 * angezeigt wird; es wird lediglich der Ursprung verschoben
	 */
	public static Rectangle keepBoundsInside(Rectangle bounds, Rectangle outerBounds)
		{
		int x = bounds.x;
		int y = bounds.y;

		// The top-left check runs last, so when bounds is larger than outerBounds its top-left
		// corner stays visible.
		if(y + bounds.height > outerBounds.y + outerBounds.height)
			y = outerBounds.y + outerBounds.height - bounds.height;
		if(y < outerBounds.y)
			y = outerBounds.y;

		if(x + bounds.width > outerBounds.x + outerBounds.width)
			x = outerBounds.x + outerBounds.width - bounds.width;
		if(x < outerBounds.x)
			x = outerBounds.x;

		// The same object is returned when nothing moves, so callers can compare by identity.
		if(x == bounds.x && y == bounds.y)
			return bounds;
		else
			return new Rectangle(x, y, bounds.width, bounds.height);
		}

	/** Versucht, die Parent window zu finden, evt null */
	public static Window getWindow(Component comp)
		{
		Component result = comp;
		while (result != null && !(result instanceof Window))
			{
			if (result instanceof JPopupMenu)
				result = ((JPopupMenu) result).getInvoker();
			else
				result = result.getParent();
			}
		return (Window) result;
		}

	/** Versucht, den übergeordneten JFrame zu finden, evt null */
	public static JFrame getFrame(Component comp)
		{
		Component result = comp;
		while (result != null && !(result instanceof JFrame))
			{
			if (result instanceof JPopupMenu)
				result = ((JPopupMenu) result).getInvoker();
			else
				result = result.getParent();
			}
		return (JFrame) result;
		}

	/**
	 * Bringt ein Fenster in den Vordergrund bzw. öffnet es, nimmt als Parameter ein beliebiges
	 * Component-Objekt entgegen (und sucht sich über den Parent-Baum das übergeordnete Window).
	 */
	public static void openWindow(Component comp)
		{
		final Window w = getWindow(comp);
		if(w == null)
			return;
		// Sichtbar machen (muss vor invokeLater passieren)
		w.setVisible(true);
		if (w instanceof Frame) // ich habe also einen Frame gefunden
			// => Iconified entfernen, so dass toFront möglich wird.
			((Frame) w).setState(Frame.NORMAL);
		// und vor den Rest bringen
		SwingUtilities.invokeLater(new Runnable()
			{
			@Override
			public void run()
				{
				w.toFront();
				}
			});
		}

	/** Frames werden minimiert, andere Fenster versteckt */
	public static void hideWindow(Component comp)
		{
		Window window = getWindow(comp);
		if (window == null)
			{
			return;
			}
		if (window instanceof Frame)
			{
			((Frame) window).setState(Frame.ICONIFIED);
			}
		else
			{
			window.setVisible(false);
			}
		}

	/** In den EDT schieben und warten bis fertig */
	public static void invokeAndWait(Runnable r)
		{
		// If called on the EDT, the code runs directly, since EventQueue.invokeAndWait would throw
		// an Error there.
		if(EventQueue.isDispatchThread())
			r.run();
		else
			try {
					EventQueue.invokeAndWait(r);
			} catch (InvocationTargetException ex) {
					// Checked exceptions from r are swallowed here. Only Errors and
					// RuntimeExceptions reach the caller.
					handleInvocationException(ex);
			} catch (InterruptedException ex) {
					// This restores the interrupt flag. The runnable may then not have run at all.
					Thread.currentThread().interrupt();
				}
		}

	/** Funktion sinnvoll in den EDT schieben, wirft aufgetretene Exceptions und liefert Ergebniss */
	public static <R, E extends Exception> R invokeSupplier(ThrowingSupplier<R, E> code) throws E
		{
		Object result[] = new Object[1];
		Throwable excResult[] = new Throwable[1];
		// Every Throwable is caught inside the runnable, so the cause reaches the caller
		// unwrapped.
		invokeAndWait(() -> { try
			{ result[0] = code.execute(); }
			catch(Throwable exc) { excResult[0] = exc; }
			});
		Throwable t = excResult[0];
		if(t != null)
			{
			if(t instanceof Error)
				throw (Error)t;
			else if(t instanceof RuntimeException)
				throw (RuntimeException)t;
			else
				throw (E)(Exception)t;
			}
		else
			return (R)result[0];
		}

	private static void handleInvocationException(InvocationTargetException ex)
		{
		Throwable t = ex.getTargetException();
		if (t instanceof Error)
			{
			throw (Error) t;
			}
		else if (t instanceof RuntimeException)
			{
			throw (RuntimeException) t;
			}
		}

	}
