package de.priletia.uis.xfw.util;

import java.io.File;
import java.io.IOException;
import java.util.function.Predicate;

public class FileUtils
{
	public static final String FORBIDDEN_CHARS = "\\/:*?\"<>|";
	public static final String FORBIDDEN_CHARS_EXTENDED = FORBIDDEN_CHARS + ",%&#`´+";

	private FileUtils()
	{
	}

	/**
	 * Dots in directory parts count too; "a.b/c" becomes "a".
	 */
	public static String stripExtension(String name)
	{
		int dotIndex = name.lastIndexOf('.');
		return dotIndex < 0 ? name : name.substring(0, dotIndex);
	}

	public static String makeValidName(String name)
	{
		return makeValidName(name, '_');
	}

	/**
	 * Replaces each forbidden character one-for-one, so the length stays the same; only
	 * FORBIDDEN_CHARS is checked, not the extended set.
	 */
	public static String makeValidName(String name, char defaultChar)
	{
		int len = name.length();
		StringBuilder result = new StringBuilder(len);
		for (int i = 0; i < len; i++)
		{
			char c = name.charAt(i);
			if (FORBIDDEN_CHARS.indexOf(c) >= 0)
				c = defaultChar;
			result.append(c);
		}
		return result.toString();
	}

	/**
	 * Stellt sicher, dass der Dateiname im gegebenen File den angegebenen Namenszusatz enthält,
	 * und zwar vor der Dateinamenserweiterung (sofern vorhanden). Der Namenszusatz wird nur ergänzt,
	 * wenn der Dateiname (ohne Erweiterung) noch nicht darauf endet. Die übrigen Eigenschaften bleiben ansonsten
	 * unverändert.
	 * 
	 * @param file   das (bestehende oder nicht existierende) File, dessen Namen ergänzt werden soll
	 * @param tag    Namenszusatz für den Dateinamen
	 * @return       File mit (eventuell) angepasstem Namen
	 */
	public static File ensureNameTag(File file, String tag)
	{
		if (tag.isEmpty())
			return file;
		final String fileName = file.getName();
		// The last dot splits the name, so "x.tar.gz" with tag "_1" becomes "x.tar_1.gz".
		final int dotpos = fileName.lastIndexOf('.');
		final String baseName, extension;
		if (dotpos < 0)
		{
			baseName = fileName;
			extension = "";
		}
		else
		{
			baseName = fileName.substring(0, dotpos);
			extension = fileName.substring(dotpos);
		}
		// An already present tag is not added again, so repeated calls are idempotent.
		if (baseName.endsWith(tag))
			return file;
		// getParent() may be null for a bare name, which gives a file relative to the working
		// directory.
		return new File(file.getParent(), baseName+tag+extension);
	}

	/**
	 * Löscht das uebergebene File bzw. (rekursiv) dessen Inhalt, sofern
	 * es sich um ein Verzeichnis handelt.
	 *
	 * @param file das File bzw. das Verzeichnis, das geloescht werden soll.
	 * @throws IOException wenn das Loeschen eines Files/Unterverzeichnis dabei fehlschlaegt.
	 */
	public static void remove(File file) throws IOException
	{
		if (file.isDirectory())
		{ // Verzeichnis rekursiv löschen
			removeDirContents(file);
			// The directory is deleted only after its contents, since delete fails on a non-empty
			// directory.
			if (!file.delete())
				throw new IOException("delete directory failed: " + file);
		}
		else if (file.exists() && !file.delete())
			throw new IOException("delete failed: " + file);			
	}	

	/**
	 * Loescht (rekursiv) den Inhalt des uebergebenen Verzeichnisses, 
	 * also nur Files/Verzeichnis nur <i>innerhalb</i> des uebergebenen
	 * Verzeichnisses, aber nicht dieses selbst.
	 * Nur fuer Verzeichnisse sinnvoll, fuer normale Dateien ist die Methode wirkungslos.
	 *
	 * @param file das Verzeichnis, dessen Inhalt geloescht werden soll.
	 * @throws IOException wenn das Loeschen eines Files/Unterverzeichnis dabei fehlschlaegt.
	 */
	public static void removeDirContents(File file) throws IOException
	{
		removeDirContents(file, null);
	}

	/**
	 * Loescht (rekursiv) den Inhalt des uebergebenen Verzeichnisses sofern
	 * die angegebene Bedingung zutrifft, 
	 * also nur Files/Verzeichnis nur <i>innerhalb</i> des uebergebenen
	 * Verzeichnisses, aber nicht dieses selbst.
	 * Nur fuer Verzeichnisse sinnvoll, fuer normale Dateien ist die Methode wirkungslos.
	 *
	 * @param file      das Verzeichnis, dessen Inhalt geloescht werden soll.
	 * @param condition Filter, wann etwas geloescht werden soll (null fuer ohne Abfrage)
	 * @throws IOException wenn das Loeschen eines Files/Unterverzeichnis dabei fehlschlaegt.
	 */
	public static void removeDirContents(File file, Predicate<File> condition) throws IOException
	{
		if (file.isDirectory())
		{
			String[] names = file.list();
			// list() returns null on an I/O error; then nothing is deleted and no exception is
			// thrown.
			if (names != null)
			{
				for (String name : names)
				{
					File child = new File(file, name);
					// The condition only applies to direct children; matching subdirectories are
					// removed completely.
					if ((condition == null) || condition.test(child))
						remove(child);
				}
			}
		}
	}


}
