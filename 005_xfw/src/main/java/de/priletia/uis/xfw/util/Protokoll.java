/*
 * Declares a protocol record that holds a title, a date and a list of entry objects, and can write
 * itself to a file, a byte stream or a character writer. The constants name the relative log
 * subdirectory, the file prefixes for error and import protocols, and the file extension.
 */
package de.priletia.uis.xfw.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Date;
import java.util.Vector;

public interface Protokoll 
{
	/**
	 * relatives Unterverzeichnis für Protokolldateien ("./log/...")
	 */
	String SUBDIR = "log";

	/**
	 * Prefix für Fehlerprotokoll
	 */
	String ERROR_PREFIX = "_FehlerProt";

	/**
	 * Prefix für Importprotokoll
	 */
	String IMPORT_PREFIX = "_ImportProt";

	/**
	 * Datei-Extension für Protokoll-Dateien
	 */
	String EXTENSION = ".log";

	void setTitle(String title);
	String getTitle();

	void setDate(Date date);
	Date getDate();

	Vector<Object> getEntries();

	void store(File file) throws IOException;
	void store(OutputStream out) throws IOException;
	void store(Writer writer) throws IOException;

	void add(Object obj);

	boolean isEmpty();

	void insertEmptyLines(int anzahl);

}
