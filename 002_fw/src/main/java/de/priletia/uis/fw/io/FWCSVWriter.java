/*
 * Extends the CSV writer so that key objects are written as their external ID when wantKeyId is
 * set, and as their long name otherwise. All other values and the quoting rules behave as in the
 * base writer.
 */
package de.priletia.uis.fw.io;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;

import java.io.PrintWriter;

public class FWCSVWriter extends CSVWriter{

/**
 * Defaults to false, so keys print by their long name unless this is set.
 */
private boolean wantKeyId;

public FWCSVWriter(PrintWriter writer)
{
	super(writer);
}

public FWCSVWriter(PrintWriter writer, char fieldSeparator, Character textSeparator)
{
	super(writer, fieldSeparator, textSeparator);
}

public FWCSVWriter(PrintWriter writer, char fieldSeparator, char textSeparator, int textSeparatorUsage)
{
	super(writer, fieldSeparator, textSeparator, textSeparatorUsage);
}

public void setWantKeyId(boolean b)
{
	wantKeyId = b;
}

public boolean getWantKeyId()
{
	return wantKeyId;
}

@Override
protected void write(PrintWriter writer, Object o)
{
	if (o instanceof Schluessel)
	{
		if (wantKeyId) o = ((Schluessel)o).getExternalID();
		else           o = ((Schluessel)o).getLangname();
	}
	super.write(writer, o);
}

}
