/*
 * Keeps export metadata in a Properties object: the export time and the database build date, both
 * stored as minute-precision text in one shared pattern. `checkFile` loads the properties stored
 * in an archive through XDEUtil.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import java.io.File;
import java.nio.file.FileSystem;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;
import java.util.Properties;

public class EditorTransferProperties {

	private static final String PROP_DB_BUILDDATE = "builddate";
	private static final String PROP_DATUM = "datum";
	private static String DATE_FORMAT = "dd.MM.yyyy HH:mm";

	public static Properties createProperties() {
		Properties props = new Properties();
		setExportDatum(props, new Date());
		return props;
	}

	public static Properties checkFile(File file) throws Exception {
		Path importPath = Paths.get(file.getAbsolutePath());
		try (FileSystem zipFS = XDEUtil.openZIP(importPath)) {
			Properties result = XDEUtil.loadProperties(zipFS);
			return result;
		}
	}

	public static void setExportDatum(Properties props, Date date) {
		props.setProperty(PROP_DATUM, new SimpleDateFormat(DATE_FORMAT).format(date));
	}

	/**
	 * Returns an empty string when the key is absent.
	 */
	public static String getExportDatum(Properties props) {
		return props.getProperty(PROP_DATUM, "");
	}

	public static void setDBBuilddate(Properties props, Date value) {
		props.setProperty(PROP_DB_BUILDDATE, new SimpleDateFormat(DATE_FORMAT).format(value));
	}

	/**
	 * Returns empty both when the key is missing and when its text does not match the pattern, so
	 * callers cannot tell the two apart.
	 */
	public static Optional<Date> getDBBuilddate(Properties props) {
		String value = props.getProperty(PROP_DB_BUILDDATE, null);
		try {
			return value == null ? Optional.empty() : Optional.of(new SimpleDateFormat(DATE_FORMAT).parse(value));
		} catch (ParseException ex) {
			return Optional.empty();
		}
	}
}
