/*
 * Parses delimited text one record per readln call, reading through a one-character pushback
 * buffer and ending a record at CR, LF or CRLF. Fields enclosed in the text separator may hold
 * separators and line breaks, and a doubled text separator stands for one literal. Empty unquoted
 * fields are returned as null, and non-whitespace text next to a quoted field raises the format
 * exception. All reads and unreads pass through myRead and myUnread, which keeps the character
 * count in step with what was actually consumed.
 */
package de.priletia.uis.fw.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
<p>CSV-Reader.</p><p>EBNF:
<pre>
    file            : *record
    record          : field *( fieldSep field ) [ recordSep ]
    field           : *( *textSep [ textchar / fieldSep / recordSep ] *textSep [ fieldchar ] )
    fieldSep        : ;
    textSep         : "
    recordSep       : *( CR *LF ) / ( LF *CR )
    fieldchar       : printable
    textchar        : printable
    printable       : 0x20-0x7e / 0x80-0xff
</pre></p>
*/

public class CSVReader
implements CSV
{
private final PushbackReader	csvReader;
private final int						fieldSeparator, textSeparator;
private IOException					formatException;
private long							mNumberRead;

public CSVReader(BufferedReader reader, char fieldSeparator, Character textSeparator)
{
	csvReader		= new PushbackReader(reader);
	this.fieldSeparator	= fieldSeparator;
	// A null text separator maps to 0, so quoting then only starts at a NUL character.
	this.textSeparator	= textSeparator == null ? 0 : (int) textSeparator.charValue();
	mNumberRead			= 0;
}

public CSVReader(BufferedReader reader)
{
	this(reader, DEFAULT_FIELD_SEP, DEFAULT_TEXT_SEP);
}

/**
 * Creates one IOException lazily and returns that same instance for every format error of this
 * reader.
 */
public IOException getFormatException()
{
	if (formatException == null)
		formatException = new IOException("Quoted String Format Error");
	return formatException;
}

/**
 * Example with the defaults: the line a;;"x""y" ;b yields a, null, x"y and b.
 */
public Vector<String> readln()
throws IOException
{
	// Peeks one character: end of input yields null, otherwise the character is pushed back before
	// parsing.
	int c = myRead();

	if (c == -1)	return null;

	myUnread(c);

	StringBuffer	s = new StringBuffer();
	Vector<String>	row = new Vector<String>();
	boolean			quoted = false;

	while (true)
	{
		c = myRead();
		if (c == -1 || c == 10 || c == 13)
			break;
		else if (c == fieldSeparator)
		{
			if (quoted)
			{
				// After a closing quote only whitespace may come before the separator; the quoted
				// value is already in the row, so nothing is added here.
				if (new StringTokenizer(s.toString()).hasMoreTokens())	throw getFormatException();
				quoted = false;
			}
			else row.addElement(s.length() == 0 ? null : s.toString());
			s.setLength(0);
		}
		else if (c == textSeparator)
		{
			// Whitespace before an opening quote is dropped, while any other text there makes the
			// field malformed.
			if (new StringTokenizer(s.toString()).hasMoreTokens())	throw getFormatException();
			s.setLength(0);
			quoted = true;

			while (true)
			{
				c = myRead();
				if (c == -1)											throw getFormatException();
				else if (c == textSeparator)
				{
					// A doubled text separator falls through to append one literal; otherwise the
					// lookahead is pushed back and the quoted field ends.
					int k = myRead();
					if (k != textSeparator)
					{
						myUnread(k);
						break;
					}
				}
				s.append((char) c);
			}

			// Feld bleibt als quoted markiert, bis der naechste Feldtrenner kommt
			row.addElement(s.length() == 0 ? null : s.toString());
			s.setLength(0);
		}
		else
			s.append((char) c);
	}

	// Only CR followed by LF is consumed as one record end; after LF or a lone CR the peeked
	// character is pushed back.
	int c2 = myRead();
	if (c != 13 || c2 != 10)
		myUnread(c2);

	if (quoted)
	{
		if (new StringTokenizer(s.toString()).hasMoreTokens())	throw getFormatException();
	}
	else row.addElement(s.length() == 0 ? null : s.toString());

	return row;
}

public void close()
throws IOException
{
	csvReader.close();
}

public long getNumberRead()
{
	return mNumberRead;
}

/**
Liest ein Zeichen.
@return      Gelesenes Zeichen
@exception   IOException
*/

private int myRead()
throws IOException
{
	int c = csvReader.read();
	if (c != -1)	mNumberRead++;
	return c;
}

/**
Stellt ein Zeichen zurück.
@param       c Das Zeichen
@exception   IOException
*/

private void myUnread(int c)
throws IOException
{
	if (c != -1)
	{
		csvReader.unread(c);
		mNumberRead--;
	}
}

public static void main(String args[])
{
	File csvfile = new File("C:\\tmp\\tmp.csv");
	try
	{
		FileInputStream  istream	= new FileInputStream(csvfile);
		InputStreamReader reader1	= new InputStreamReader(istream);
		BufferedReader   reader		= new BufferedReader(reader1);
		CSVReader        csvreader	= new CSVReader(reader, CSV.DEFAULT_FIELD_SEP, Character.valueOf(CSV.DEFAULT_TEXT_SEP));

		while (true)
		{
			Vector<?> v = csvreader.readln();
			if (v == null)				break;		// Ende
		}

		csvreader.close();
	}
	catch (Exception ex)
	{
		System.err.println(ex);
	}
	System.out.println("Done.");
}
}
