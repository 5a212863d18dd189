package de.priletia.uis.fw.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Constructs menu bars and toolbars from a resource file. Menu bars and
 * toolbars are defined by keys in the resource file.
 */
public class BarCreator2
	extends ResourceCreator2
{
	private final Hashtable<String,Container> menubars = new Hashtable<String,Container>();
	private final Hashtable<String,JToolBar> toolbars = new Hashtable<String,JToolBar>();

	// -------------------------------------------------------------------------

	/**
	 * Initialize BarCreator with the name of the file which contains all
	 * properties, bar definitions, label texts, icon file names and so on.
	 * 
	 * @param fileName  The name of the bar definition file.
	 * @param baseClass Class of the underlying location
	 */
	public BarCreator2(String fileName, Class<?> baseClass) {
		super(fileName, baseClass);
	}

	// -------------------------------------------------------------------------
	// Some public convenience methods
	// -------------------------------------------------------------------------
	
	/**
	 * Get the menu bar with the given name.
	 * 
	 * @param name String
	 * @return JMenuBar
	 */
	public JMenuBar getMenubar(String name) {
		return (JMenuBar) createMenubar(name, false);
	}

	/**
	 * Get the popup menu with the given name.
	 * 
	 * @param name String
	 * @return JPopupMenu
	 */
	public JPopupMenu getPopupMenu(String name) {
		return (JPopupMenu) createMenubar(name, true);
	}

	/**
	 * Looks up the action for the given resource name and sets its label and
	 * icon from the resource.
	 * <p>
	 * For accessing the action label
	 * <code>Action.getValue(Action.NAME)</code> can be used.
	 * 
	 * @param name String,
	 *    the name of the action to be created
	 * @return
	 *    The Action object or null, if the action was not found.
	 */
	public final Action getActionByResourceName(String name) {
		return createAction(name);
	}
	
	/**
	 * Get the toolbar with the given name.
	 * 
	 * @param name String
	 * @return JToolBar
	 */
	public JToolBar getToolbar(String name) {
		JToolBar toolbar = toolbars.get(name);
		
		if (toolbar != null) {
			return toolbar;
		}
		
		toolbar = new JToolBar();
		// Rollover style and an empty border give the flat toolbar look.
		toolbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		toolbar.setBorder(BorderFactory.createEmptyBorder());
		
		createToolbar(toolbar, name);
		return toolbar;
	}

	// -------------------------------------------------------------------------
	// Major protected methods
	// -------------------------------------------------------------------------
	
	/**
	 * Create a complete menu bar from the resource.
	 * <p>
	 * After all components are created, the menu bar will be put into a hash
	 * map, so that it can be reused.
	 *  
	 * @param name String
	 * @param isPopup boolean
	 * @return Container
	 */
	protected Container createMenubar(String name, boolean isPopup) {
		Container menuBar = menubars.get(name);
		
		if (menuBar != null) {
			return menuBar;
		}
		
		if (isPopup) {
			JPopupMenu popup  = new JPopupMenu();
			String[] itemKeys = tokenize(getResourceString(name));
			boolean wantsSubmenu = false;
			
			for (String itemKey: itemKeys) {
				// A '+' marks the next key as a submenu, built recursively through createMenu
				// instead of as an action.
				if (wantsSubmenu) {
					wantsSubmenu = false;
					JMenu submenu = createMenu(itemKey);
					ImageIcon icon = getImageIcon(itemKey);
					
					if (icon != null) {
						submenu.setIcon(icon);
					}
					
					popup.add(submenu);
				} else if (itemKey.equals("-")) {
					popup.addSeparator();
				} else if (itemKey.equals("+")) {
					wantsSubmenu = true;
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
		
		// The cache has the same name-only key as in BarCreator, shared between popups and menu
		// bars.
		menubars.put(name, menuBar);
		return menuBar;
	}

	/**
	 * Creates awt components for all entries which are given by the given key.
	 * <p>
	 * <b>Hint:</b> '-' will be translated into a separator, '[GROUP]' will
	 * cause a new JRadioButtonMenuItem group to be created, '[/GROUP]' causes
	 * the group to be removed, '+' will cause the next menu item to be 
	 * rendered as a sub menu.
	 * 
	 * @param key The key.
	 * @return JMenu
	 */
	protected JMenu createMenu(String key) {
		String toBeItemized = getResourceString(key);

		if (toBeItemized == null) {
			return new JMenu(key + " not found");
		}
		
		JMenu menu         = new JMenu(getLabel(key));
		String menuActionName = getActionName(key);

		// A menu with its own action becomes clickable; setAction also overwrites its label with
		// the action name.
		if (menuActionName != null) {
			menu.setAction(createAction(key));
		}

		String mnemonic = getMnemonic(key);

		if (mnemonic != null) {
			menu.setMnemonic(mnemonic.charAt(0));
		}

		ButtonGroup group = null;
		String[] itemKeys      = tokenize(toBeItemized);
		boolean wantsSubmenu = false;
	
		// Process entries for current menu
		for (String itemKey: itemKeys) {
			if (wantsSubmenu) {
				wantsSubmenu = false;
				JMenu submenu = createMenu(itemKey);
				ImageIcon icon = getImageIcon(itemKey);
				
				if (icon != null) {
					submenu.setIcon(icon);
				}
				
				menu.add(submenu);
			} else if (itemKey.equals("+")) {
				wantsSubmenu = true;
			} else if (itemKey.equals("-")) {
				menu.addSeparator();
			} else if (itemKey.equals("[GROUP]")) {
				group = new ButtonGroup();
			} else if (itemKey.equals("[/GROUP]")) {
				group = null;
			} else if (group != null) {
				Action action = createAction(itemKey);
				JRadioButtonMenuItem mi = new JRadioButtonMenuItem(
				    (String) action.getValue(Action.NAME), (ImageIcon) action.getValue(Action.SMALL_ICON));

				mi.addActionListener(action);
				menu.add(mi);
				group.add(mi);
			} else {
				JMenuItem mi;
				// Keys ending in "/x" are check box items: "save/t" starts checked, "save/f"
				// unchecked, and the action is looked up as "save". Keys shorter than two
				// characters throw here.
				char c = itemKey.charAt(itemKey.length() - 2);

				if (c == '/') {
					// Checkbox, initially selected if the key ends with "/t"
					Action action = createAction(itemKey.substring(0, itemKey.length() - 2));
					mi = new JCheckBoxMenuItem((String) action.getValue(Action.NAME), 
					                itemKey.charAt(itemKey.length() - 1) == 't');
					mi.addActionListener(action);
					menu.add(mi);
				} else {
					mi = menu.add(createAction(itemKey));
				}

				// Accelerator and mnemonic are looked up with the full key, suffix included.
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

	/**
	 * Create tool bar entries.
	 * 
	 * @param toolbar JToolBar
	 * @param name    String
	 */
	protected void createToolbar(JToolBar toolbar, String name) {
		String[] toolKeys = tokenize(getResourceString(name));
		ButtonGroup group = null;
		
		for (String toolKey: toolKeys) {
			if (toolKey.equals("-")) {
				// Unlike BarCreator, '-' here draws a real toolbar separator.
				toolbar.addSeparator();
				continue;
			} else if (toolKey.equals("[GROUP]")) {
				group = new ButtonGroup();
				continue;
			} else if (toolKey.equals("[/GROUP]")) {
				group = null;
				continue;
			}
			
			Action action         = createAction(toolKey);
			ImageIcon icon        = (ImageIcon) action.getValue(Action.SMALL_ICON);
			AbstractButton button = null;
		
			if (group != null) {
				button = new SizedToggleButton(icon);
				group.add(button);
			} else {
				button = new SizedButton(icon);
			}
			
			button.setEnabled(action.isEnabled());
			button.addActionListener(action);
			action.addPropertyChangeListener(new ActionChangedListener(button));
			toolbar.add(button);
			
			String tip = getTooltip(toolKey);
			button.setToolTipText(tip);
		}
		
		toolbar.add(Box.createHorizontalGlue());
	}

	// -------------------------------------------------------------------------
	// Support for toolbar buttons
	// -------------------------------------------------------------------------
	
	// Helper for the size of the toolbar buttons
	class SizedButton extends JButton {	
		private static final long serialVersionUID = 6841726675092623502L;

		public SizedButton(ImageIcon icon) {
			super(icon);
			
			setRolloverEnabled(true);
			setBorderPainted(false);
			setFocusPainted(false);
			
			// Paint the border only while the mouse is over the button
			addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// The border shows only while the mouse hovers, matching the rollover toolbar.
					if (isRolloverEnabled()) {
						setBorderPainted(getModel().isRollover());
					}
				}
			});
		}

		public Dimension getMinimumSize() {
			return getMaximumSize();
		}

		public Dimension getPreferredSize() {
			return getMaximumSize();
		}

		public Dimension getMaximumSize() {
			// Same fixed icon plus 7 pixel sizing as in BarCreator; a 24x24 icon gives 31x31.
			return new Dimension(getIcon().getIconWidth() + 7, getIcon().getIconHeight() + 7);
		}
	}

	// Helper for the size of the toolbar ToggleButtons
	class SizedToggleButton extends JToggleButton {
		private static final long serialVersionUID = -7382947781074918676L;

		public SizedToggleButton(ImageIcon icon) {
			super(icon);
		}

		public Dimension getMinimumSize() {
			return getMaximumSize();
		}

		public Dimension getPreferredSize() {
			return getMaximumSize();
		}

		public Dimension getMaximumSize() {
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
		Action action = actionForName(cmd);
		
		if (action != null) {
			// Unlike BarCreator, the label goes through getLabel and the icon through
			// getImageIcon.
			action.putValue(Action.NAME, getLabel(cmd));
			ImageIcon icon = getImageIcon(cmd);
			
			if (icon != null) {
				action.putValue(Action.SMALL_ICON, icon);
			}
		}
		
		return action;
	}

	/**
	 * Look-up an action for the given <code>actionName</code>.
	 * 
	 * @param actionName String
	 * @return Action
	 */
	protected Action actionForName(String actionName) {
		String astr = getActionName(actionName);

		if (astr == null) {
			astr = actionName;
		}

		return getAction(astr);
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
				button.setToolTipText((String) e.getNewValue());
			} else if (propertyName.equals("enabled")) {
				button.setEnabled(((Boolean) e.getNewValue()).booleanValue());
				button.repaint();
			}
		}
	}

	/**
	 * Enables or disables an action by calling its setEnabled method
	 * with <code>enable</code>.
	 * Nothing happens if no action is found for the name.
	 *
	 * @param actionName The name of the action to be enabled.
	 * @param enable     The state.
	 */
	public void enableAction(String actionName, boolean enable) {
		Action action = actionForName(actionName);
		
		if (action != null) {
			action.setEnabled(enable);
		}
	}

	/**
	 * Applies the state with the given name, using <code>true</code> as flag.
	 *
	 * @param state The name of the state.
	 */
	public void setState(String state) {
		setState(state, true);
	}
	
	/**
	 * Enables or disables all actions listed in the given state. Each item ends
	 * with a flag: 'y' always enables, 't' enables if <code>enable</code> is
	 * true, 'f' enables if <code>enable</code> is false, anything else disables.
	 *
	 * @param baseName The names of the state.
	 * @param enable   The value for defaults.
	 */
	public void setState(String baseName, boolean enable) {
		// Each item is the action name, one separator character, then the flag, e.g. "open.t":
		// "open" is enabled when enable is true. Items shorter than two characters throw.
		String[] stateItems = tokenize(getStateName(baseName));
		
		for (String stateItem: stateItems) {
			// With setState(name) the 'f' items are disabled and the 't' and 'y' items enabled.
			char value = stateItem.charAt(stateItem.length() - 1);
			enableAction(stateItem.substring(0, stateItem.length() - 2),
		        (value == 'y'                ) || 
			    (value == 't' &&  enable     ) ||
			    (value == 'f' && !enable     ));
		}
	}
}
