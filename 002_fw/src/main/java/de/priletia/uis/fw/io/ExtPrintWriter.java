package de.priletia.uis.fw.io;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

/**
<p>Ermoeglicht die Ausgabe von Strings mit Zeilenfeed, auch wenn diese auf Systemen mit CR+LF-Zeilenende mit print()
ausgegeben wird.</p>
*/

public class ExtPrintWriter
extends PrintWriter
{
public ExtPrintWriter(OutputStream s)
{
	super(s);
}

public ExtPrintWriter(Writer w)
{
	super(w);
}

/**
String ausgeben. '\n' werden dabei durch die Systemzeilenendetrennung ersetzt.
@param       s Der String
*/

public void sprint(String s)
{
	int o = 0;
	for (; ; o++)
	{
		int k = s.indexOf('\n', o);
		if (k < 0)									break;
		// Drops a CR before each LF so CR LF pairs don't become CR plus the system line end.
		if (k > o && s.charAt(k-1) == '\r')	write(s.substring(o, k-1));
		else											write(s.substring(o, k));
		println();
		// o now points at the LF, which the next substring skips because the search starts at o+1
		// after o++.
		o = k;
	}

	// Writes any text after the last LF.
	if (s.length() - o > 0)						write(s.substring(o, s.length()));
}

/**
Wie sprint, mit abschliessendem Zeilenende.
@param       s Der String
*/

public void sprintln(String s)
{
	sprint(s);
	println();
}
}
