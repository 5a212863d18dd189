/*
 * Looks up texts, resource URLs, icons and actions in a resource bundle loaded for the default
 * locale. Most keys are a base name plus a fixed suffix, e.g. "open" plus "Label" gives
 * "openLabel". A missing bundle or key yields null instead of an exception. Actions are created by
 * reflection from the ActionClassPrefix entry plus the short name and cached by full class name.
 * When the class cannot be created, a placeholder action that shows an error message is returned
 * instead.
 */
package de.priletia.uis.fw.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class ResourceCreator {
	public static final String tipSuffix = "Tooltip";
	public static final String actionSuffix = "Action";
	public static final String imageSuffix = "Image";
	public static final String labelSuffix = "Label";

	/**
	 * Stays null if the bundle could not be loaded; every lookup then returns null.
	 */
	private ResourceBundle resources = null;
	private final Map<String, Action> actions = new Hashtable<String, Action>();

	private static final Logger logger = LoggerFactory.getLogger(ResourceCreator.class);

	private String getDefaultActionClassPrefix() {
		return getResourceString("ActionClassPrefix");
	}

	public ResourceCreator(String resourceName) {
		try {
			resources = ResourceBundle.getBundle(resourceName, Locale.getDefault());
		} catch (MissingResourceException mre) {
			logger.error(resourceName + ".properties not found", mre);
		}
	}

	public String getTitle() {
		return getResourceString("Title");
	}

	public String getResourceString(String key) {
		// Bundle konnte nicht geladen werden
		if (resources == null) {
			return null;
		}
		String value;
		try {
			value = resources.getString(key);
		} catch (MissingResourceException mre) {
			value = null;
		}
		return value;
	}

	public URL getResource(String key) {
		String name = getResourceString(key);
		if (name != null) {
			// Class.getResource resolves a relative name against this class's package, and a name
			// starting with "/" against the classpath root.
			URL url = this.getClass().getResource(name);
			return url;
		}
		return null;
	}

	public String getLabel(String name) {
		return getResourceString(name + labelSuffix);
	}

	public ImageIcon getImageIcon(String key) {
		String res = getResourceString(key + imageSuffix);
		ImageIcon ret = null;
		try {
			// ImageIcon(String) takes the bundle value as a file name; any failure is logged and
			// yields null.
			ret = new ImageIcon(getResourceString(key + imageSuffix));
		} catch (Throwable t) {
			logger.error("Failed to load \"" + res + "\"", t);
		}
		return ret;
	}

	public String getActionName(String key) {
		return getResourceString(key + actionSuffix);
	}

	public Action getAction(String shortActionName) {
		// Without an ActionClassPrefix entry the prefix is concatenated as "null", so the class
		// lookup fails and the placeholder is returned.
		String actionName = getDefaultActionClassPrefix() + "." + shortActionName;

		Action action = actions.get(actionName);

		if (action == null) {
			try {
				// newInstance needs an accessible no-argument constructor. Only actions that were
				// created successfully are cached, so a failing name is tried again, with a new
				// placeholder, on every call.
				action = (Action) (Class.forName(actionName)).newInstance();
				actions.put(actionName, action);
			} catch (InstantiationException e) {
				logger.error("InstantiationException: " + actionName, e);
			} catch (IllegalAccessException e) {
				logger.error("IllegalAccessException: " + actionName, e);
			} catch (ClassNotFoundException e) {
				logger.error("ClassNotFoundException: " + actionName, e);
			}
		}
		if (action == null) {
			action = new AbstractAction(actionName) {
				private static final long serialVersionUID = -4492724874561982877L;

				@Override
				public void actionPerformed(ActionEvent e) {
					Component caller = Functions.getComponent(e);
					JOptionPane.showMessageDialog(Functions.getWindow(caller), "Actionobjectclass " + actionName + " not found"); 
				}				
				
			};
		}
		return action;
	}

	public String getTooltip(String name) {
		return getResourceString(name + tipSuffix);
	}

	/**
	 * Parses command line options into a stringarray, splitting by any number whiteSpaces and
	 * tabulators.
	 * 
	 * @param input
	 *            the string to be parsed
	 * @return the string array with commandline options
	 */
	protected String[] tokenize(String input) {
		List<String> v = new ArrayList<String>();
		// The default StringTokenizer delimiters are space, tab, newline, carriage return and form
		// feed, so "a  b\tc" gives three tokens and blank input gives an empty array.
		StringTokenizer t = new StringTokenizer(input);
		String cmd[];

		while (t.hasMoreTokens())
			v.add(t.nextToken());
		cmd = new String[v.size()];
		v.toArray(cmd);
		return cmd;
	}

}
