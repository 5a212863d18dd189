/*
 * Prints strings enclosed in the quotation character with each embedded one doubled, so with a
 * double quote a"b becomes "a""b", and a null string prints nothing. Non-string objects and single
 * characters pass through unquoted, which lets callers print separators between quoted fields.
 */
package de.priletia.uis.fw.io;

import java.io.PrintWriter;

public class QuotedStringPrintWriter extends PrintWriter {
private char quotationChar;

QuotedStringPrintWriter(PrintWriter writer, char quotationChar) {
	super(writer);
	this.quotationChar = quotationChar;
}

public final char getQuotationChar(){
	return quotationChar;
}

@Override public void print( String s ) {
	if (s == null) {
		return;
	}
	print(quotationChar);
	int length = s.length();
	for (int i = 0; i < length; i++) {
		char c = s.charAt(i);
		if (c == quotationChar) {
			print(c);
		}
		print(c);
	}
	print(quotationChar);
}

@Override public void println( String s ) {
	print(s);
	super.println();
}

@Override public void print( Object o ) {
	if (o instanceof String)
		print((String)o);
	else
		super.print(o);
}

@Override public void println( Object o ) {
	print(o);
	super.println();
}
}
