/*
 * Keeps application settings as a process-wide Properties singleton, created lazily by get() and
 * read from fileName, which is either a file on disk or a classpath resource. The typed accessors
 * for the look-and-feel class name and the main window bounds read with defaults and write through
 * put(). Each setter calls save() at once, so every change reaches fileName straight away. init()
 * supplies the file name and an optional subclass to build.
 */
package de.priletia.uis.fw.gui;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicConfig extends Properties {
	private static final long serialVersionUID = 2968844734333229821L;
	private static final Logger logger = LoggerFactory.getLogger(BasicConfig.class);

	protected static String fileName = null;
	protected static BasicConfig config = null;
	protected static Class<? extends BasicConfig> childConfig = null;

	/**
	 * Builds the instance on the first call only, using childConfig's no-argument constructor when
	 * one was registered; later calls return the cached object, so init() must run before the
	 * first get() to take effect.
	 */
	public static BasicConfig get() {
		if (config == null)
			if (childConfig == null)
				config = new BasicConfig();
			else {
				try {
					config = childConfig.getDeclaredConstructor().newInstance();
				} catch (Exception ex) {
					logger.error("", ex);
				}
			}
		return config;

	}

	public static void init(String fileName, Class<? extends BasicConfig> childConfig) {
		BasicConfig.fileName = fileName;
		BasicConfig.childConfig = childConfig;
	}

	@Override
	public synchronized Object put(Object key, Object value) {
		// A null value or an empty string removes the key instead of storing it, so
		// setLookAndFeel("") drops the entry and getLookAndFeel() falls back to the system look
		// and feel again.
		if (value == null || (value instanceof String && ((String) value).length() == 0)) {
			remove(key);
			return null;
		} else
			return super.put(key, value);
	}

	public synchronized void save() throws IOException {
		try (FileOutputStream out = new FileOutputStream(fileName)) {
			store(out, "");
		}
	}

	public String getLookAndFeel() {
		return getProperty("LookAndFeel", UIManager.getSystemLookAndFeelClassName());
	}

	public void setLookAndFeel(String lookAndFeel) throws IOException {
		put("LookAndFeel", lookAndFeel);
		save();
	}

	public Rectangle getMainWindowBounds() {
		int x = Integer.parseInt(getProperty("MainWindowX", "0"));
		int y = Integer.parseInt(getProperty("MainWindowY", "0"));
		int w = Integer.parseInt(getProperty("MainWindowW", "640"));
		int h = Integer.parseInt(getProperty("MainWindowH", "400"));
		return new Rectangle(x, y, w, h);
	}

	public void setMainWindowBounds(Rectangle bounds) throws IOException {
		put("MainWindowX", Integer.toString(bounds.x));
		put("MainWindowY", Integer.toString(bounds.y));
		put("MainWindowW", Integer.toString(bounds.width));
		put("MainWindowH", Integer.toString(bounds.height));
		save();
	}

	protected BasicConfig() {
		super();
		try {
			// Reads the file written by save() when it exists, otherwise falls back to the
			// system class loader, resolving fileName against the classpath.
			File file = new File(fileName);
			try (InputStream is = file.isFile() ? new FileInputStream(file)
					: ClassLoader.getSystemResourceAsStream(fileName)) {
				if (is != null)
					load(is);
			}
		} catch (IOException ex) {
			logger.error("", ex);
		}
	}
}
