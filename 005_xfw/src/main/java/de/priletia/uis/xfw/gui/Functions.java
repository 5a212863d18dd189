package de.priletia.uis.xfw.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class Functions
	{
	private static Component mMainComp;
	private static String mTitle;


	/**
	 * This must be called before the dialogs that use mTitle. It also initialises the Functions
	 * class of the base package with the same values.
	 */
	public static void init(Component mainComp, String title)
		{
		mMainComp = mainComp;
		mTitle = title;
		de.priletia.uis.fw.gui.Functions.init(mainComp, title);
		}

	public static Component getMainComponent()
		{
		return mMainComp;
		}

	public static String getTitle()
		{
		return mTitle;
		}

	/**
	 * This returns null when the event is null or its source is not a Component.
	 */
	public static Component getComponent(ActionEvent event)
		{
		Object source = event == null ? null : event.getSource();
		if(source instanceof Component)
			return (Component) source;
		else
			return null;
		}


	/**
	 * This variant passes no title, so JOptionPane uses its own default title and not mTitle.
	 */
	public static void showMessageDialogC(Component c, Object message)
		{
		JOptionPane.showMessageDialog(c, message);
		}

	public static void showMessageDialogC(Component c, Object message, int messageType)
		{
		JOptionPane.showMessageDialog(c, message, mTitle, messageType);
		}

	public static void showMessageDialogC(Component c, Object message, String title, int messageType)
		{
		JOptionPane.showMessageDialog(c, message, title, messageType);
		}

	public static void showMessageDialogC(Component c, Object message, String title, int messageType, Icon icon)
		{
		JOptionPane.showMessageDialog(c, message, title, messageType, icon);
		}

	/**
	 * The returned list should be handed to mouseDefault(List) so that exactly these components
	 * are reset.
	 */
	public static List<Component> mouseWait(Component c)
		{
		return setCursor(Cursor.WAIT_CURSOR, c, true);
		}

	public static List<Component> mouseDefault(Component c)
		{
		return setCursor(Cursor.DEFAULT_CURSOR, c, false);
		}

	/**
	 * The glass pane of each JFrame in the list is hidden again, which undoes the effect of
	 * mouseWait.
	 */
	public static void mouseDefault(List<Component> components)
		{
		setCursor(Cursor.DEFAULT_CURSOR, components, false);
		}


	/**
	 * Setzt Cursor.WAIT_CURSOR an allen errreichbaren Container-Objekten.
	 * @see #setCursor
	 */
	public static List<Component> setWaitCursor(Component component)
		{
		return setCursor(Cursor.WAIT_CURSOR, component, true);
		}

	/**
	 * Setzt Cursor.DEFAULT_CURSOR an allen errreichbaren Container-Objekten und deaktiviert den GlassPanel.
	 * @see #setCursor
	 */
	public static List<Component> setDefaultCursor(Component component)
		{
		return setCursor(Cursor.DEFAULT_CURSOR, component, false);
		}

	/**
	 * Setzt den entsprechenden Cursor an allen hierarchisch übergeordneten Containern.
	 * Bei Cursor.WAIT_CURSOR wird auch das GlassPanel sichtbar gemacht.
	 * Gibt die Liste der betroffenen Container zurück, um den Cursor dort später wieder zurücksetzen zu können.
	 *
	 * @see #setCursor(int, java.awt.Component, boolean)
	 */
	public static List<Component> setCursor(int cursor, Component component)
		{
		return setCursor(cursor, component, cursor == Cursor.WAIT_CURSOR);
		}

	/**
		Setzt den entsprechenden Cursor an allen hierarchisch übergeordneten Containern bis einschließlich
		des ersten JFrame. Bei isWaitCursor wird dessen GlassPanel sichtbar gemacht, sonst versteckt.
		Gibt die Liste der betroffenen Container zurück, um den Cursor dort später wieder zurücksetzen zu können.

		@see Cursor#DEFAULT_CURSOR
		@see Cursor#WAIT_CURSOR
		@see java.awt.Component#setCursor(java.awt.Cursor)
	 */
	public static List<Component> setCursor(int cursor, Component c, boolean isWaitCursor)
		{
		List<Component> result = new ArrayList<>();
		Cursor curs = Cursor.getPredefinedCursor(cursor);
		// The walk goes upward through parents and stops at the first JFrame, which is included.
		// Components above it are left untouched. If there is no JFrame, it runs up to the root.
		while (c != null)
			{
			// The glass pane is made visible only while waiting, so during the wait it catches
			// mouse input over the whole frame.
			if (c instanceof JFrame)
				{
				JFrame frame = (JFrame) c;
				Component gp = frame.getGlassPane();
				gp.setCursor(curs);
				gp.setVisible(isWaitCursor);
				frame.setCursor(curs);
				result.add(frame);
				break;
				}
			c.setCursor(curs);
			result.add(c);
			// A popup menu's parent is not the component that opened it, so the walk continues
			// through the invoker to reach that component's frame.
			if (c instanceof JPopupMenu)
				c = ((JPopupMenu) c).getInvoker();
			else
				c = c.getParent();
			}
		return result;
		}


	/**
		Setzt den entsprechenden Cursor an allen übergebenen Containern, z.B. um den Cursor wieder zurückzusetzen.

		@see Cursor#DEFAULT_CURSOR
		@see Cursor#WAIT_CURSOR
		@see java.awt.Component#setCursor(java.awt.Cursor)
	 */
	public static void setCursor(int cursor, List<Component> components, boolean isWaitCursor)
		{
		Cursor curs = Cursor.getPredefinedCursor(cursor);
		// Unlike the walk above, this loop does not stop at a JFrame. It sets the cursor on every
		// listed component.
		for(Component c : components)
			{
			if (c instanceof JFrame)
				{
				JFrame frame = (JFrame) c;
				Component gp = frame.getGlassPane();
				gp.setCursor(curs);
				gp.setVisible(isWaitCursor);
				}
			c.setCursor(curs);
			}
		}

	public static JFrame getFrame(final Component comp)
		{
		return GuiUtility.getFrame(comp);
		}

	public static Window getWindow(Component comp)
		{
		return GuiUtility.getWindow(comp);
		}

	public static Window getWindow(ActionEvent event)
		{
		return getWindow(getComponent(event));
		}

	/**
		Bringt ein Fenster in den Vordergrund bzw. öffnet es, nimmt als Parameter ein beliebiges
		Component-Objekt entgegen (und sucht sich über den Parent-Baum das übergeordnete Window).
	 */
	public static void openWindow(Component comp)
		{
		GuiUtility.openWindow(comp);
		}
	}
