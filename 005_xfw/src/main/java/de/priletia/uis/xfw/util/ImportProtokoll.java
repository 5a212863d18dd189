/*
 * Import log that writes a line naming the import file ahead of the inherited header. It stores
 * itself in the "log" subdirectory of the import base directory.
 */
package de.priletia.uis.xfw.util;

import de.priletia.uis.fw.io.ExtPrintWriter;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportProtokoll extends DefaultProtokoll
{
	private static final Logger logger = LoggerFactory.getLogger(ImportProtokoll.class);
	private String iImportBasedir;
	private String iImportBasename;

	public ImportProtokoll()
	{
		super();
	}
	
	/**
	 * The no-argument constructor leaves both names null; set them before calling getFile or
	 * store.
	 */
	public ImportProtokoll(String importBasedir, String importBasename)
	{
		iImportBasedir  = importBasedir;
		iImportBasename = importBasename;
	}
	
	public void setImportBasedir(String value) 
	{
		iImportBasedir = value;
	}

	public String getImportBasedir() 
	{
		return iImportBasedir;
	}

	public void setImportBasename(String value) 
	{
		iImportBasename = value;
	}

	public String getImportBasename() 
	{
		return iImportBasename;
	}

	public File getFile()
	{
		// For base dir "/data" and base name "kunden", the file is
		// /data/log/kunden_ImportProt.log.
		return new File(iImportBasedir+File.separatorChar+"log", getImportBasename()+"_ImportProt.log");
	}

	protected void writeHeader(ExtPrintWriter writer)
	{
		writer.sprintln("Importprotokoll für Datei: "+getImportBasename());
		super.writeHeader(writer);
	}
	
	public void store() 
	{
		try
		{
			// An IOException is only logged as a warning; the caller is not told that storing
			// failed.
			store(getFile());
		} 
		catch (IOException ex)
		{
			logger.warn("", ex);
		}
	}
}
