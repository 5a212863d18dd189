package de.priletia.uis.xfw.app;

import de.priletia.uis.fw.gui.BarCreator2;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.Environment;
import de.priletia.uis.xfw.gui.action.TestAction;

import java.awt.Component;
import java.awt.Container;
import java.io.InputStream;
import java.net.URL;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Erzeugung der Menüleiste analog {@link de.priletia.uis.fw.gui.BarCreator2}.
 * Wobei mit <code>Environment.getInstance().instantiate</code> gearbeitet wird.
 */
public class AppMainBarCreator extends BarCreator2 {

	/**
	 * Basisklasse für den Resourcenzugriff des AppMainBarCreator. Innerhalb dieses
	 * Basisverzeichnises liegt das Unterverzeichnis 'resources'.
	 */
	private static Class<?> RESOURCE_BASE_CLASS = Environment.class;

	// Singleton
	private static final AppMainBarCreator mInstance = Environment.getInstance().instantiate(AppMainBarCreator.class);

	/**
	 * Gibt an, ob nicht gefundene Resourcen zusätzlich relativ zur
	 * Basisklasse gesucht werden.
	 */
	private final boolean mUseXFWResources;

	public static AppMainBarCreator getInstance() {
		return mInstance;
	}

	public AppMainBarCreator() {
		// By default resources come from "resources/App" relative to Environment, without the
		// extra fallback lookup.
		this("resources/App", RESOURCE_BASE_CLASS, false);
	}

	/**
	 * @param fileName
	 * @param baseClass
	 * @param useXFWResources
	 */
	protected AppMainBarCreator(String fileName, Class<?> baseClass, boolean useXFWResources) {
		// The raw cast adapts the wildcard class type to the superclass constructor.
		super(fileName, (Class) baseClass);
		mUseXFWResources = useXFWResources;
	}

	/**
	 * Wird die Resource nicht gefunden, so wird sie, falls eingestellt,
	 * relativ zur Basisklasse gesucht.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public URL getResourceByName(String name) {
		URL res = super.getResourceByName(name);
		// The second lookup runs only when the superclass finds nothing and the fallback is
		// enabled; it searches relative to Environment.
		if (res == null && mUseXFWResources)
			res = RESOURCE_BASE_CLASS.getResource(name);
		return res;
	}

	/**
	 * Wird die Resource nicht gefunden, so wird sie, falls eingestellt,
	 * relativ zur Basisklasse gesucht.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public InputStream getResourceStreamByName(String name) {
		InputStream res = super.getResourceStreamByName(name);
		// Same fallback as getResourceByName, applied to streams.
		if (res == null && mUseXFWResources)
			res = RESOURCE_BASE_CLASS.getResourceAsStream(name);
		return res;
	}

	/**
	 * Konfiguriert die neu erzeugten Menueeintraege
	 *
	 * @param key
	 * @see #configureMenuItem(JMenuItem)
	 */
	@Override
	public JMenu createMenu(final String key) {
		JMenu menu = super.createMenu(key);

		// Für alle Menueeintraege eine nachtraegliche Konfiguration durchführen,
		// welche die Basisinitialisierung des Loaders erweitert
		Container src = menu.getPopupMenu();
		// Only direct children of the popup are visited, so items in nested submenus are not
		// configured here.
		int count = src.getComponentCount();
		for (int i = 0; i < count; i++) {
			Component c = src.getComponent(i);
			if (c instanceof JMenuItem)
				configureMenuItem((JMenuItem) c);
		}

		return menu;
	}

	/**
	 * Einzelnes Menueeintragkonfiguration
	 * <p>
	 * Test-Aktionen werden außerhalb des Testmodus ausgeblendet.
	 * 
	 * @param menuItem
	 */
	protected void configureMenuItem(JMenuItem menuItem) {

		// Items without an action yield null and stay unchanged; test actions are hidden only
		// outside test mode.
		Action act = menuItem.getAction();

		// Konfiguration abhängig der Aktion
		if ((act instanceof TestAction) && !AppSettings.getInstance().isTestMode())
			menuItem.setVisible(false);
	}
}
