/*
 * Writes records of delimited text and decides for each field whether it goes through a quoting
 * writer or straight to the underlying writer. The quoting mode set at construction chooses which
 * fields are enclosed in the text separator: none, every String, or only those holding a separator
 * or an allowed line break. Fields are joined by the field separator with no trailing one, and
 * null fields print as empty. Rows can come from arrays, lists or a Swing table model.
 */
package de.priletia.uis.fw.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.table.TableModel;

/**
<p>CSV-Writer.</p><p>EBNF:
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

public class CSVWriter implements CSV, AutoCloseable
{
/**
 * Quoting modes: quote only fields that need it, quote every String field, or never quote.
 */
public static final int TEXT_SEP_AS_NEEDED = 0;
public static final int TEXT_SEP_ALWAYS = 1;
public static final int TEXT_SEP_NEVER = 2;

private final PrintWriter	csvWriter;
private final char			fieldSeparator;
private final char 			textSeparator;
private final PrintWriter	rawWriter;
/**
 * Holds one of the three TEXT_SEP constants and decides both which writer is used and what
 * needTextSeparator answers.
 */
private final int			textSeparatorUsage;


/**
 * When false, newlines and carriage returns in every field become spaces; when true, they are
 * kept, but only in quoted fields.
 */
private boolean mLineBreakInFieldsEnabled;

/**
 * A null text separator means no quoting at all, while any given one means every String field is
 * quoted.
 */
public CSVWriter(PrintWriter writer, char fieldSeparator, Character textSeparator){
	this(writer, fieldSeparator, (textSeparator == null ? CSV.DEFAULT_TEXT_SEP : textSeparator.charValue()),
			( textSeparator == null ? TEXT_SEP_NEVER : TEXT_SEP_ALWAYS) );
}

public CSVWriter(PrintWriter writer){
	this(writer, CSV.DEFAULT_FIELD_SEP, CSV.DEFAULT_TEXT_SEP, TEXT_SEP_AS_NEEDED);
}

public CSVWriter(PrintWriter writer, char fieldSeparator, char textSeparator, int textSeparatorUsage)
{
	rawWriter = writer;
	// With TEXT_SEP_NEVER both writers are the same object, so write always takes the raw path.
	csvWriter = ( textSeparatorUsage == TEXT_SEP_NEVER ? writer: createQuotedStringPrintWriter(writer, textSeparator));
	this.fieldSeparator		= fieldSeparator;
	this.textSeparator = textSeparator;
	this.textSeparatorUsage = textSeparatorUsage;
}

public final PrintWriter getRawWriter(){
	return rawWriter;
}

public final char getFieldSeparator(){
	return fieldSeparator;
}

public final char getTextSeparator(){
	return textSeparator;
}

public final int getTextSeparatorUsage(){
	return textSeparatorUsage;
}

public final void setLineBreakInFieldsEnabled(boolean val){
	mLineBreakInFieldsEnabled = val;
}

public final boolean isLineBreakInFieldsEnabled(){
	return mLineBreakInFieldsEnabled;
}


/**
Schreibt ein Feld (Wert).
@param       writer Zu verwendender Writer
@param       field Das Feld
*/

protected void write(PrintWriter writer, Object field)
{
	// Quotes only when called with the quoting writer and the field needs it; otherwise the field
	// goes to rawWriter with line breaks replaced, so raw mode never quotes, even text that holds
	// separators.
	if (field != null)
	{
		String	s;
		if (writer != rawWriter && needTextSeparator(field) )  { // Null-Felder sind davon nicht betroffen
			s		= ( mLineBreakInFieldsEnabled ? field.toString() : removeLineFeed(field) );
		}
		else
		{
			s		= removeLineFeed(field);
			writer	= rawWriter;
		}

		if (s != null)	writer.print(s);
	}
}

protected PrintWriter createQuotedStringPrintWriter(PrintWriter writer, char textSeparator){
	return new QuotedStringPrintWriter(writer, textSeparator);
}

protected boolean needTextSeparator(Object field){
	if (textSeparatorUsage == TEXT_SEP_NEVER) return false;
	// Only String instances are forced into quotes; other objects go on to the content check.
	// Example with TEXT_SEP_AS_NEEDED and the defaults: a;b is written quoted, while 42 is written
	// plain.
	if (textSeparatorUsage == TEXT_SEP_ALWAYS && field instanceof String) return true;

	final String str = field.toString();
	if (str == null) return false;  // entspricht dem Raw Verhalten
	if (str.indexOf(fieldSeparator) >= 0 || str.indexOf(textSeparator) >= 0) return true;
	if (mLineBreakInFieldsEnabled && (str.indexOf('\n') >= 0 || str.indexOf('\r') >= 0)) return true;

	return false;
}

protected String removeLineFeed(Object field){
	String result = field.toString();
	if (result != null) {
		result = result.replace('\n', ' ').replace('\r', ' ');
	}
	return result;
}

/**
Schreibt eine Zeile.
@param       writer Zu verwendender Writer
@param       fields Die Zeile
*/

private void writeln(PrintWriter writer, Object[] fields)
{
	int i = 0;
	if (fields.length > 0)
	{
		// Writes a separator after every field except the last; an empty array still produces an
		// empty line.
		for (int ro = fields.length-1; i<ro; i++)
		{
			write(writer, fields[i]);
			writer.print(fieldSeparator);
		}

		write(writer, fields[i]);
	}

	writer.println();
}

/**
Schreibt eine Zeile.
@param       fields Die Zeile
*/

public void writeln(Object[] fields)
{
	writeln(fields, false);
}

/**
Schreibt eine Zeile.
@param       fields Die Zeile
@param       raw Ohne Textbegrenzer schreiben
*/

public void writeln(Object[] fields, boolean raw)
{
	writeln(raw ? rawWriter : csvWriter, fields);
}

private void writeln(PrintWriter writer, List<?> fields)
{
	int i = 0;
	if (fields.size() > 0)
	{
		for (int ro = fields.size()-1; i<ro; i++)
		{
			write(writer, fields.get(i));
			writer.print(fieldSeparator);
		}

		write(writer, fields.get(i));
	}

	writer.println();
}

public void writeln(List<?> fields)
{
	writeln(fields, false);
}

public void writeln(List<?> fields, boolean raw)
{
	writeln(raw ? rawWriter : csvWriter, fields);
}

public void writeln(TableModel table)
{
	writeln(table, true);
}

public void writeln(TableModel table, boolean includeColumnNames)
{
	// One array is reused for the header and for every row, and each is written through the
	// quoting path.
	int rowCount = table.getRowCount();
	int columnCount = table.getColumnCount();
	Object[] line = new Object[columnCount];
	if (includeColumnNames)
	{
		for (int col = 0; col < columnCount; col++) {
			line[col] = table.getColumnName(col);
		}
		writeln(line);
	}
	for (int row = 0; row < rowCount; row++)
	{
		for (int col = 0; col < columnCount; col++) {
			line[col] = table.getValueAt(row, col);
		}
		writeln(line);
	}
}

@Override
public void close(){
	// Closes only rawWriter, which is also the target the quoting writer writes into.
	rawWriter.close();
}

public static void main(String args[])
{
	File writefile = new File("C:\\tmp\\tmp.csv");
	try
	{
		FileOutputStream  ostream   = new FileOutputStream(writefile);
		BufferedOutputStream  bostream = new BufferedOutputStream(ostream);
		PrintWriter pwriter = new PrintWriter(bostream);
 		CSVWriter   csvwriter = new CSVWriter(pwriter, CSV.DEFAULT_FIELD_SEP, Character.valueOf('\''));
 		// With ' as quote this prints A;B;C;D raw, then 1;2;'string';'values', since only the
 		// String fields are quoted.
 		csvwriter.writeln(new String[]{"A", "B", "C", "D"}, true);
 		csvwriter.writeln(new Object[]{1, 2, "string","values"});
		
 		csvwriter.close();
	}
	catch (Exception ex)
	{
		System.err.println(ex);
	}
}
}
