/*
 * Static helpers: null-tolerant equality checks, file extension lookup, random unused file names,
 * endless name generators for copies and numbered sequences, and conversion of file URLs to File
 * objects or decoded paths.
 */
package de.priletia.uis.fw.util;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Enumeration;

public class FWUtility {

	// Liste von Zeichen, die in Dateinamen benutzt werden duerfen
	private static char[] filenameCharacters =
		{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
		  'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
		  'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};

	/**
	 * Two nulls count as equal; one null never equals a non-null value.
	 */
	public static boolean areEqual(Object a, Object b) {
		return (a == null && b == null)
				|| (a != null && b != null && a.equals(b));
	}

	/**
	 * Null is treated as empty, so null and "" are equal.
	 */
	public static boolean areEmptyEqual(String a, String b) {
		if (a == null) {
			a = "";
		}
		if (b == null) {
			b = "";
		}
		return a.equals(b);
	}

	public static boolean isEmpty(String a) {
		return a == null || a.length() == 0;
	}

	/**
	 * "Bild.JPG" gives "jpg"; a dot at the start (".profile") or end ("name.") or no dot gives
	 * null.
	 */
	public static String getExtension(String filename) {
		int i = filename.lastIndexOf('.');
		return i > 0 && i < filename.length() - 1 ? filename
			.substring(i + 1).toLowerCase() : null;
	}
	
	public static String getExtension(File f) {
		return getExtension(f.getName());
	}
	
	/**
	 * Builds eight random characters from the 36 allowed ones and appends prefix after them, e.g.
	 * ".tmp" gives a name like "k3x9a0qz.tmp", retrying until no file of that name exists in dir.
	 */
	public synchronized static File tempname(File dir, String prefix) {
		FWRandom gen = new FWRandom();
		File file = null;
		do {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < 8; i++) {
				buf.append(filenameCharacters[gen
					.nextInt(filenameCharacters.length)]);
			}
			buf.append(prefix);
			file = new File(dir, buf.toString());
		} while (file.exists());

		return file;
	}

	/**
	 * First element is "Kopie von X", then "Kopie (2) von X", "Kopie (3) von X", and so on.
	 */
	public static Enumeration<String> dupname(final String name) {
		Enumeration<String> en = new Enumeration<String>() {

			private int i = 0;

			public boolean hasMoreElements() {
				return i < Integer.MAX_VALUE;
			}

			public String nextElement() {
				i++;
				StringBuffer b = new StringBuffer("Kopie ");
				if (i > 1) {
					b.append('(').append(i).append(") ");
				}
				b.append("von ");
				b.append(name);
				return b.toString();
			}
		};

		return en;
	}
	
	/**
	 * Yields name1, name2, name3 and so on.
	 */
	public static Enumeration<String> seqname(final String name) {
		Enumeration<String> en = new Enumeration<String>() {

			private int i = 0;

			public boolean hasMoreElements() {
				return i < Integer.MAX_VALUE;
			}

			public String nextElement() {
				return new StringBuffer(name).append(++i).toString();
			}
		};

		return en;
	}

	/**
	 * Non-file URLs give null; if the URL is not valid URI syntax, such as a raw space, the
	 * undecoded path is used instead, and any other failure yields null.
	 */
	public static File checkFile(URL url) {
		if (!"file".equals(url.getProtocol())) {
			return null;
		}
		try {
			URI uri = url.toURI();
			return Paths.get(uri).toFile();
		} catch (URISyntaxException e) {
			// Ignorieren - nicht URL-kodiert
			String path = url.getPath();
			return (path == null || path.length() == 0) ? null : new File(path);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * toURI().getPath() decodes escapes such as %20 to a space; the fallback returns the path as
	 * written.
	 */
	public static String getDecodedPath(URL url) {
		try {
			return url.toURI().getPath();
		} catch (URISyntaxException ex) {
			// Pfad ist nicht korrekt URI-kodiert
			return url.getPath();
		}
	}

	/**
	 * Manual demo: creates an empty temp file in a fixed directory and prints ten copy names.
	 */
	public static void main(String args[]) {
		File tempfile = FWUtility.tempname(new File("C:\\temp"), ".tmp");
		try {
			FileOutputStream os = new FileOutputStream(tempfile);
			os.close();
		} catch (Exception e) {
			System.err.println(e);
		}

		Enumeration<String>	en = FWUtility.dupname("Meine Datei");
		for (int i = 0; i < 10; i++) {
			if (en.hasMoreElements()) {
				System.out.println(en.nextElement());
			}
		}
	}
}
