/*
 * Copies the H2 database file and its build-date text, found as classpath resources beside this
 * class, into a target directory, and reads that build date. unpackToDir copies both resources,
 * checkBuilddates compares the unpacked build-date bytes with the bundled ones, and getBuilddate
 * parses the bundled text.
 */
package de.priletia.uis.seldator.h2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Optional;

/** Enthält Routinen zum Extrahieren der H2-Datenbank aus den JAR-Ressourcen */
public class H2DatabaseResources {

	private static Class<?> RESOURCE_BASE_CLASS = H2DatabaseResources.class;
	private static String DB_RESOURCE = "SELDATOR.mv.db";
	private static String BUILDDATE_RESOURCE = "builddate.txt";
	private static String BUILDDATE_FORMAT = "dd.MM.yyyy HH:mm";
	private static String[] RESOURCES = { DB_RESOURCE, BUILDDATE_RESOURCE };

	private H2DatabaseResources() {
		// Utility-Konstruktur
	}

	public static void unpackToDir(Path targetDir) throws IOException {
		// The database is copied before the build date, so a missing build-date resource fails
		// only after the database is already in place.
		for (String resourceName : RESOURCES) {
			URL url = RESOURCE_BASE_CLASS.getResource(resourceName);
			if (url == null) {
				final String message = String.format(
						"Initiale H2-Datenbank unvollständig!\nURL: %s",
						getLocation());
				throw new IOException(
						message + String.format("\nResource-File nicht gefunden: %s",
								resourceName));
			}
			Path dstPath = targetDir.resolve(resourceName);
			try (InputStream stream = new BufferedInputStream(
					url.openStream())) {
				// With no copy options, Files.copy throws if the target file already exists, so
				// the directory must not already hold these files.
				Files.copy(stream, dstPath);
			}
		}
	}

	private static URL getLocation() {
		try {
			// Any failure along this chain yields null, which the error message then shows as
			// "null".
			return RESOURCE_BASE_CLASS.getProtectionDomain().getCodeSource().getLocation();
		} catch (Exception ignored) {
			return null;
		}
	}

	public static boolean checkBuilddates(Path targetDir) throws IOException {
		Path pathA = targetDir.resolve(BUILDDATE_RESOURCE);
		if (!Files.exists(pathA)) {
			return false;
		}
		byte[] contentsA = Files.readAllBytes(pathA);
		byte[] contentsB = readBuilddate();
		// Any byte difference, including trailing whitespace, counts as a mismatch, and a missing
		// bundled resource gives false.
		return contentsB != null && Arrays.equals(contentsA, contentsB);
	}

	private static byte[] readBuilddate() throws IOException {
		URL url = RESOURCE_BASE_CLASS.getResource(BUILDDATE_RESOURCE);
		if (url == null) {
			return null;
		}
		ByteArrayOutputStream outp = new ByteArrayOutputStream();
		try (InputStream stream = new BufferedInputStream(url.openStream())) {
			byte[] buffer = new byte[1000];
			int len;
			while ((len = stream.read(buffer)) != -1) {
				outp.write(buffer, 0, len);
			}
		}
		return outp.toByteArray();
	}

	public static Optional<Date> getBuilddate() throws IOException {
		byte[] encodedValue = readBuilddate();
		try {
			return (encodedValue == null)
					? Optional.empty()
					: Optional.of(new SimpleDateFormat(BUILDDATE_FORMAT).parse(new String(encodedValue)));
		} catch (ParseException ex) {
			return Optional.empty();
		}
	}
}
