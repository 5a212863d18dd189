package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.FWError;
import de.priletia.uis.fw.FWErrorHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds Swing actions, labels, icons and tooltips from a resource bundle whose keys are a base
 * name plus a fixed suffix, e.g. "open" + "Label" gives "openLabel".
 */
public class ResourceCreator2
{
	private static final String TITLE = "Title";

	private static final String TIP_SUFFIX = "Tooltip";
	private static final String ACTION_SUFFIX = "Action";
	private static final String IMAGE_SUFFIX = "Image";
	private static final String LABEL_SUFFIX = "Label";
	private static final String ACCEL_SUFFIX = "Accel";
	private static final String MNEMONIC_SUFFIX = "Mnemonic";
	private static final String STATE_SUFFIX = "State";

	/**
	 * The ResourceBundle used to find properties for the synthesized buttons and menu items.
	 */
	private ResourceBundle resources = null;

	private Class<?> resourceBaseClass;

	private final Map<Object, Action> actions = new Hashtable<>();

	private final Map<Class<?>, Action> mActionsByClass = new Hashtable<>();

	private final Class<?>[] mStringArrayArgs = new Class[] { String[].class };

	private static final Logger logger = LoggerFactory.getLogger(ResourceCreator2.class);

	/**
	 * The bundle name is resolved against resourceBaseClass's package, so "texte" for a class in
	 * a.b loads bundle "a/b/texte"; a missing bundle becomes an FWError instead of a
	 * MissingResourceException.
	 */
	public ResourceCreator2(String resourceName, Class<?> resourceBaseClass)
	{
		try
		{
			resources = ResourceBundle.getBundle(resolveName(resourceName, resourceBaseClass));
			this.resourceBaseClass = resourceBaseClass;
		}
		catch (MissingResourceException mre)
		{
			throw new FWError(resourceName + ".properties not found", mre);
		}
	}

	public Class<?> getResourceBaseClass()
	{
		return resourceBaseClass;
	}

	/**
	 * Examples for class a.b.C: "x" gives "a/b/x", "../x" gives "a/x", "/x" gives "x". A "../"
	 * that would climb above the top package is left in place, and a class in the default package
	 * leaves the name as it is.
	 */
	private static String resolveName(String name, Class<?> clazz)
	{
		// Relative names are resolved against the package of the class, "../" steps up one package
		if (name == null)
		{
			return name;
		}
		if (!name.startsWith("/"))
		{
			// Array classes carry no package, so the element type is used instead.
			while (clazz.isArray())
				clazz = clazz.getComponentType();
			String baseName = clazz.getName();
			int index = baseName.lastIndexOf('.');
			if (index != -1)
			{
				baseName = baseName.substring(0, index).replace('.', '/');
				while (name.startsWith("../"))
				{
					String kept = name;
					name = name.substring(3);
					index = baseName.lastIndexOf('/');
					if (index == -1)
					{
						name = kept;
						break;
					}
					baseName = baseName.substring(0, index);
				}
				name = baseName + "/" + name;
			}
		}
		else
		{
			name = name.substring(1);
		}
		return name;
	}

	private String getDefaultActionClassPrefix()
	{
		return getResourceString("ActionClassPrefix");
	}

	/**
	 * Gets the title from the resource
	 */
	public String getTitle()
	{
		return getResourceString(TITLE);
	}

	/**
	 * Gets the title image from the resource
	 */
	public ImageIcon getTitleImage()
	{
		return getImageIcon(TITLE);
	}

	/**
	 * Assuming the string passed in is a key to a resource, find and return the string from the current resources.
	 */
	public String getResourceString(String key)
	{
		// A missing key yields null rather than an exception, and every suffix getter below
		// inherits this.
		String value;
		try
		{
			value = resources.getString(key);
		}
		catch (MissingResourceException mre)
		{
			value = null;
		}
		return value;
	}

	/**
	 * Return the URL of the specified resource, or null if it doesn't exist.
	 */
	public URL getResource(String key)
	{
		String name = getResourceString(key);
		return name == null ? null : getResourceByName(name);
	}

	/**
	 * Relative names are looked up next to resourceBaseClass, not next to the bundle.
	 */
	public URL getResourceByName(String name)
	{
		return resourceBaseClass.getResource(name);
	}

	public InputStream getResourceStreamByName(String name)
	{
		return resourceBaseClass.getResourceAsStream(name);
	}

	/**
	 * getLabel returns the "label" resource specified in prefix LabelSuffix.
	 */
	public String getLabel(String baseName)
	{
		return getResourceString(baseName + LABEL_SUFFIX);
	}

	/**
	 * getImageIcon returns the "image" resource specified in prefixImageSuffix.
	 */
	public ImageIcon getImageIcon(String baseName)
	{
		URL url = getResource(baseName + IMAGE_SUFFIX);
		if (url != null)
		{
			try
			{
				return new ImageIcon(url);
			}
			catch (Throwable t)
			{
				logger.warn("Failed to load \"" + url + "\"", t);
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * getTooltip returns the "tooltip" resource specified in prefixTooltipSuffix.
	 */
	public String getTooltip(String baseName)
	{
		return getResourceString(baseName + TIP_SUFFIX);
	}

	/**
	 * getAccelerator returns the "accelerator" resource specified in prefixAccelSuffix.
	 */
	public String getAccelerator(String baseName)
	{
		return getResourceString(baseName + ACCEL_SUFFIX);
	}

	/**
	 * getMnemonic returns the "mnemonic" resource specified in prefixMnemonicSuffix.
	 */
	public String getMnemonic(String baseName)
	{
		return getResourceString(baseName + MNEMONIC_SUFFIX);
	}

	/**
	 * getStateName returns the auxillary name of the state for the resource.
	 */
	public String getStateName(String baseName)
	{
		return getResourceString(baseName + STATE_SUFFIX);
	}

	/**
	 * getActionName returns the action associated with the resource.
	 */
	public String getActionName(String baseName)
	{
		return getResourceString(baseName + ACTION_SUFFIX);
	}

	/**
	 * augmentActions augments the known actions with the array passed in.
	 */
	public void augmentActions(Action[] actions)
	{
		for (Action action : actions)
		{
			// Registers under both the Action.NAME value and the class, so either getAction
			// overload finds the action; a later action with the same name or class replaces the
			// earlier one.
			this.actions.put(action.getValue(Action.NAME), action);
			mActionsByClass.put(action.getClass(), action);
		}
	}

	/**
	 * getAction returns the action for the "name" as seen in the resource.
	 */
	public Action getAction(String shortActionName)
	{
		// Try to find a registered action
		Action action = actions.get(shortActionName);

		if (action != null)
		{
			return action;
		}

		String className = shortActionName;
		String[] args = null;

		// Split action name containing parameters
		int separator = shortActionName.indexOf(' ');
		if (separator >= 0)
		{
			className = shortActionName.substring(0, separator);
			args = tokenize(shortActionName.substring(separator + 1));
		}

		// If the action hasn't been registered lookup the class.
		String actionName;
		if (className.charAt(0) == '/')
		{
			actionName = className.substring(1);
		}
		else
		{
			actionName = getDefaultActionClassPrefix() + "." + className;
		}

		try
		{
			Class<?> actionClass = Class.forName(actionName);
			// Without arguments the class needs a no-arg constructor; with arguments it needs a
			// public constructor taking String[].
			if ((args == null) || (args.length == 0))
			{
				action = (Action)actionClass.getDeclaredConstructor().newInstance();
			}
			else
			{
				Constructor<?> cons = actionClass.getConstructor(mStringArrayArgs);
				Object[] initargs = { args };
				action = (Action)cons.newInstance(initargs);
			}
			actions.put(shortActionName, action);
			mActionsByClass.put(actionClass, action);
			return action;
		}
		catch (Throwable error)
		{
			logger.warn("Error when constructing action: " + actionName, error);
			return createDummyAction(shortActionName, error);
		}
	}

	public Action getAction(Class<? extends Action> actionClass)
	{
		// Try to find a class action
		Action action = mActionsByClass.get(actionClass);
		if (action != null)
		{
			return action;
		}

		// The class hasn't been registered, so instantiate and register it
		try
		{
			action = (Action)actionClass.getDeclaredConstructor().newInstance();
			// Cached under the action's own Action.NAME value as well, when it has one, so a name
			// lookup can return this instance.
			Object name = action.getValue(Action.NAME);
			if (name != null)
				actions.put(name, action);
			mActionsByClass.put(actionClass, action);
			return action;
		}
		catch (Throwable error)
		{
			logger.warn("Error when constructing action: " + actionClass.getName(), error);
			return createDummyAction(actionClass.getName(), error);
		}
	}

	/**
	 * The placeholder is labelled with the requested name and, when triggered, shows the original
	 * error in a dialog over the invoking component's window.
	 */
	private static Action createDummyAction(final String name, final Throwable error)
	{
		return new AbstractAction(name)
		{
			/**
			 * Field of type long for serialization.
			 */
			private static final long serialVersionUID = -2564121489538664537L;

			@Override
			public void actionPerformed(ActionEvent actionEvent)
			{
				Component caller = Functions.getComponent(actionEvent);
				FWErrorHandler errorHandler = new FWErrorHandler();
				errorHandler.doShowError("Fehler in Aktion " + name, error, Functions.getWindow(caller));
			}
		};
	}

	/**
	 * Take the passed in String and chunk it into a list of words to represent the args of a constructor.
	 */
	public String[] tokenize(String input)
	{
		List<String> v = new ArrayList<>();
		StringTokenizer t = new StringTokenizer(input);
		String cmd[];

		while (t.hasMoreTokens())
			v.add(t.nextToken());
		cmd = new String[v.size()];
		v.toArray(cmd);
		return cmd;
	}

}
