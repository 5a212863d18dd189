/*
 * Bundles an XCNF export configuration with the ZIP-side settings that the export helpers read:
 * the target directory inside the archive, an optional entry link and optional properties.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import java.util.Properties;

import xcnf.core.view.xde.export.ExportConfig;

/**
 * Wrapper class containing XCNF's export configuration
 * and target path within ZIP.
 */
public class XDEExportConfig {
	private final ExportConfig mConfig;
	/**
	 * Default directory name used inside the ZIP when setDirName is never called.
	 */
	private String mDirName = "viewDataExport";
	private String mEntryLink;
	/**
	 * Stays null unless set.
	 */
	private Properties mProperties;
	
	/**
	 * Returns an existing wrapper unchanged, so its directory, link and properties are kept,
	 * whereas a raw ExportConfig gets a fresh wrapper with the defaults.
	 */
	public static XDEExportConfig of(Object config) {
		if (config instanceof XDEExportConfig) {
			return (XDEExportConfig) config;
		}
		if (config instanceof ExportConfig) {
			return new XDEExportConfig(((ExportConfig) config));
		}
		// A null argument fails both instanceof checks and ends up here.
		throw new IllegalArgumentException("unsupported config object:" + config);
	}
	
	public XDEExportConfig(ExportConfig config) {
		mConfig = config;
	}
	
	public ExportConfig getConfig() {
		return mConfig;
	}	
	
	public void setDirName(String dirName) {
		mDirName = dirName;
	}
	
	public String getDirName() {
		return mDirName;
	}
	
	public String getEntryLink() {
		return mEntryLink;
	}
	
	public void setEntryLink(String linkName) {
		mEntryLink = linkName;
	}

	public Properties getProperties() {
		return mProperties;
	}

	public void setProperties(Properties properties) {
		mProperties = properties;
	}

}
