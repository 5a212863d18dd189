package de.priletia.uis.fw.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Constructs menu bars and toolbars from a properties file. Menu bars
 *   and toolbars are defined by keys in the properties file.
 */
@Deprecated
public class BarCreator
	extends ResourceCreator
{
	private final Map<String,Container> menubars = new Hashtable<String,Container>();
	private final Map<String,JToolBar> toolbars  = new Hashtable<String,JToolBar>();

	public static final String accelSuffix     = "Accel";
	public static final String mnemonicSuffix  = "Mnemonic";

	private static String fileName      = null;
	private static BarCreator creator   = null;

	private static final Logger logger = LoggerFactory.getLogger(BarCreator.class);

	/**
	 * Method getAccelerator.
	 * @param name String
	 * @return String
	 */
	public String getAccelerator(String name){
	    return getResourceString(name + accelSuffix);
	}

	/**
	 * Method getMnemonic.
	 * @param name String
	 * @return String
	 */
	public String getMnemonic(String name){
	    return getResourceString(name + mnemonicSuffix);
	}

	/**
	 * <p>Tries to return a single global instance of this class. If no instance
	 *   can be found, a new one is created.
	 * <br><b>Hint:</b> <code>BarCreator::init</code> must be called prior to calling
	 *   this method.
	 * @return BarCreator
	 */
	public static BarCreator get() {
		// Lazy creation is unsynchronized, and the file name is read only on the first call; a
		// later init has no effect on the instance already built.
		if (creator == null) {
			creator = new BarCreator(fileName);
		}
		return creator;
	}

	/**
	 * <p>Convenience method. Forwards to <code>get()</code>.
	 * @return BarCreator
	 */
	public static BarCreator getInstance() {
		return get();
	}

	/**
	 * <p>Initialize BarCreator with the name of the file which contains all
	 *   properties, bar definitions, label texts,
	 *   icon file names and so on.
	 * @param fileName The file name.
	 */
	public static void init(String fileName) {
		BarCreator.fileName = fileName;
	}

	/**
	 * Method getMenubar.
	 * @param name String
	 * @return JMenuBar
	 */
	public JMenuBar getMenubar(String name) {
		return (JMenuBar) createMenubar(name, false);
	}

	/**
	 * Method getPopupMenu.
	 * @param name String
	 * @return JPopupMenu
	 */
	public JPopupMenu getPopupMenu(String name) {
		return (JPopupMenu) createMenubar(name, true);
	}

	/**
	 * Method getToolbar.
	 * @param name String
	 * @return JToolBar
	 */
	public JToolBar getToolbar(String name) {
		// The toolbars map is never filled, so each call builds a fresh toolbar.
		JToolBar toolbar = toolbars.get(name);
		if (toolbar != null) return toolbar;

		toolbar = new JToolBar();
		createToolbar(toolbar, name);
		return toolbar;
	}

	/**
	 * Constructor for BarCreator.
	 * @param resourceName String
	 */
	protected BarCreator(String resourceName) {
		super(resourceName);
	}

	/**
	 * Method createMenubar.
	 * @param name String
	 * @param isPopup boolean
	 * @return Container
	 */
	protected Container createMenubar(String name, boolean isPopup) {
		Container menuBar = menubars.get(name);
		// Menus are cached by name only; asking for the same name once as popup and once as menu
		// bar returns the first kind built and the cast in the caller then fails.
		if (menuBar != null) return menuBar;

		if (isPopup) {
			JPopupMenu popup = new JPopupMenu();
			// In popups '-' is a separator, and [GROUP] markers are not recognised and are treated
			// as action keys.
			String[] itemKeys = tokenize(getResourceString(name));
			
			for (String itemKey: itemKeys) {
				if (itemKey.equals("-")) {
					popup.addSeparator();
				} else {
					popup.add(createAction(itemKey));
				}
			}
			menuBar = popup;
		} else {
			menuBar = new JMenuBar();
			String[] menuKeys = tokenize(getResourceString(name));
			
			for (String menuKey: menuKeys) {
				JMenu menu = createMenu(menuKey);
				
				if (menu != null) {
					menuBar.add(menu);
				}
			}
		}
		
		menubars.put(name, menuBar);
		return menuBar;
	}

	/**
	 * <p>Creates awt components for all entries which are given by the given
	 *   key.
	 * <p><b>Hint:</b> '-' defines a separator, '[GROUP]' defines the begin of
	 *   a JRadioButtonMenuItem group, '[/GROUP]' defines the end these 'menu toggles'.
	 * @param key The key.
	 * @return JMenu
	 */
	protected JMenu createMenu(String key) {
		String toBeItemized = getResourceString(key);
		
		if (toBeItemized != null) {
			// A group runs from [GROUP] to [/GROUP]; items in it become radio items sharing one
			// ButtonGroup and get no accelerator or mnemonic.
			String[] itemKeys = tokenize(getResourceString(key));
			JMenu menu = new JMenu(getLabel(key));
			String mnemonic = getMnemonic(key);
			
			if (mnemonic != null) {
				// Only the first character of the mnemonic resource is used.
				menu.setMnemonic(mnemonic.charAt(0));
			}
			
			ButtonGroup group = null;
			
			for (String itemKey: itemKeys) {
				if (itemKey.equals("-")) {
					menu.addSeparator();
				} else if (itemKey.equals("[GROUP]")) {
					group = new ButtonGroup();
				} else if (itemKey.equals("[/GROUP]")) {
					group = null;
				} else if (group != null) {
					Action action = createAction(itemKey);
					JRadioButtonMenuItem mi = new JRadioButtonMenuItem(
						(String) action.getValue(Action.NAME),
						(ImageIcon) action.getValue(Action.SMALL_ICON));
					
					mi.addActionListener(action);
					menu.add(mi);
					group.add(mi);
				} else {
					JMenuItem mi = menu.add(createAction(itemKey));
					String keyStroke = getAccelerator(itemKey);
					
					if (keyStroke != null) {
						mi.setAccelerator(KeyStroke.getKeyStroke(keyStroke));
					}
					
					mnemonic = getMnemonic(itemKey);
					
					if (mnemonic != null) {
						mi.setMnemonic(mnemonic.charAt(0));
					}
				}
			}
			
			return menu;
		}
		
		// A missing menu key still yields a visible placeholder menu instead of null, so the menu
		// != null check in createMenubar never drops it.
		return new JMenu(key + " not found");
	}

	/**
	 * Method createToolbar.
	 * @param toolbar JToolBar
	 * @param name String
	 */
	protected void createToolbar(JToolBar toolbar, String name) {
		String[] toolKeys = tokenize(getResourceString(name));
		ButtonGroup group = null;
		
		for (String toolKey: toolKeys) {
			if (toolKey.equals("-")) {
				// In the toolbar '-' becomes a 5 pixel gap, not a separator line.
				toolbar.add(Box.createHorizontalStrut(5));
				continue;
			} else if (toolKey.equals("[GROUP]")) {
				group = new ButtonGroup();
				continue;
			} else if (toolKey.equals("[/GROUP]")) {
				group = null;
				continue;
			}
			
			Action action  = createAction(toolKey);
			ImageIcon icon = (ImageIcon) action.getValue(Action.SMALL_ICON);
			AbstractButton button = null;
		
			if (group != null) {
				button = new SizedToggleButton(icon);
				group.add(button);
			} else {
				button = new SizedButton(icon);
			}
			
			button.setEnabled(action.isEnabled());
			button.addActionListener(action);
			// Keeps the button in step with later enable changes of the shared action.
			action.addPropertyChangeListener(new ActionChangedListener(button));
			toolbar.add(button);
				
			String tip = getTooltip(toolKey);
			button.setToolTipText(tip);
		}
		
		// Trailing glue pushes all buttons to the leading edge.
		toolbar.add(Box.createHorizontalGlue());
	}

	// Helper for the size of the toolbar buttons
	class SizedButton
		extends JButton
	{
		private static final long serialVersionUID = -604455310606904369L;

		/**
		 * Constructor for SizedButton.
		 * @param icon ImageIcon
		 */
		public SizedButton(ImageIcon icon) {
			super(icon);
		}

		/**
		 * Method getMinimumSize.
		 * @return Dimension
		 */
		public Dimension getMinimumSize(){
			return getMaximumSize();
		}

		/**
		 * Method getPreferredSize.
		 * @return Dimension
		 */
		public Dimension getPreferredSize(){
			return getMaximumSize();
		}

		/**
		 * Method getMaximumSize.
		 * @return Dimension
		 */
		public Dimension getMaximumSize(){
			// Fixed size: icon plus 7 pixels each way. A 16x16 icon gives a 23x23 button. A null
			// icon throws here.
			return new Dimension(getIcon().getIconWidth() + 7, getIcon().getIconHeight() + 7);
		}
	}

	// Helper for the size of the toolbar ToggleButtons
	class SizedToggleButton
		extends JToggleButton
	{
		private static final long serialVersionUID = 790317974182498365L;

		/**
		 * Constructor for SizedToggleButton.
		 * @param icon ImageIcon
		 */
		public SizedToggleButton(ImageIcon icon) {
			super(icon);
		}

		/**
		 * Method getMinimumSize.
		 * @return Dimension
		 */
		public Dimension getMinimumSize(){
			return getMaximumSize();
		}

		/**
		 * Method getPreferredSize.
		 * @return Dimension
		 */
		public Dimension getPreferredSize(){
			return getMaximumSize();
		}

		/**
		 * Method getMaximumSize.
		 * @return Dimension
		 */
		public Dimension getMaximumSize(){
			return new Dimension(getIcon().getIconWidth() + 7, getIcon().getIconHeight() + 7);
		}
	}

	/**
	 * <p>One of the most important methods in BarCreator. Here the key is translated
	 *   into an Action. This method is only exit point for non-AWT objects.
	 * @param cmd String: The name of the command.
	 * @return Action
	 */
	protected Action createAction(String cmd) {
		String astr = getActionName(cmd);

		if (astr == null) {
			// Without an ActionName resource the command key itself is the action name.
			astr = cmd;
		}

		// May return null; callers such as createToolbar then dereference it.
		Action action = getAction(astr);

		if (action != null) {
			String res         = null;
			// The label is taken from the key cmd + "Label", the icon path from cmd + "Image".
			action.putValue(Action.NAME, getResourceString(cmd + "Label"));
			ImageIcon icon = null;

			try {
				res = getResourceString(cmd + "Image");

				if (res != null) {
					icon = new ImageIcon(res);
				}
			} catch (Exception ex) {
				logger.error("*** ERROR: Failed to create image for " + cmd, ex);
			}

			if (icon != null) {
				action.putValue(Action.SMALL_ICON, icon);
			}
		}

		return action;
	}

	private class ActionChangedListener
		implements PropertyChangeListener
	{
		AbstractButton button;

		ActionChangedListener(AbstractButton b) {
			button = b;
		}

		public void propertyChange(PropertyChangeEvent e) {
			String propertyName = e.getPropertyName();

			if (propertyName.equals(Action.NAME)) {
				// A renamed action updates the tooltip, not a button text, since toolbar buttons
				// show only icons.
				button.setToolTipText((String) e.getNewValue());
			} else if (propertyName.equals("enabled")) {
				button.setEnabled(((Boolean) e.getNewValue()).booleanValue());
				button.repaint();
			}
		}
	}

}
