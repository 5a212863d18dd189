/*
 * Round-trips records through CSVWriter into a string and back through CSVReader, checking both
 * the exact text written and the fields read. The default separator is a semicolon with double
 * quotes. The cases cover quoting and doubled quotes, null and empty fields, line breaks inside
 * fields, a given separator and quote character, and the broken quoting that the reader refuses.
 */
package de.priletia.uis.fw.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CSVWriterReaderTest {

	private static CSVReader reader(String text) {
		return new CSVReader(new BufferedReader(new StringReader(text)));
	}

	@Test
	void roundTripKeepsSeparatorsAndQuotes() throws IOException {
		StringWriter out = new StringWriter();
		try (CSVWriter w = new CSVWriter(new PrintWriter(out))) {
			w.writeln(new String[] { "A", "B", "C", "D" }, true);
			w.writeln(new Object[] { "a;b", "say \"hi\"", "plain", 42 });
			w.writeln(Arrays.asList(null, "", " x ", "\"\""));
		}
		// Only fields holding the separator or a quote are quoted, inner quotes are doubled, and
		// null and the empty string both write nothing; the field of two quotes becomes six quote
		// characters. Platform line separators are turned into \n so the check holds on every
		// system.
		assertEquals("A;B;C;D\n\"a;b\";\"say \"\"hi\"\"\";plain;42\n;; x ;\"\"\"\"\"\"\n",
				out.toString().replace(System.lineSeparator(), "\n"));

		CSVReader r = reader(out.toString());
		assertEquals(List.of("A", "B", "C", "D"), r.readln());
		assertEquals(List.of("a;b", "say \"hi\"", "plain", "42"), r.readln());
		// empty fields come back as null
		assertEquals(Arrays.asList(null, null, " x ", "\"\""), r.readln());
		// Once the input is used up, readln returns null, not an empty list.
		assertNull(r.readln());
	}

	@Test
	void lineBreaksStayOnlyWhenEnabled() throws IOException {
		StringWriter out = new StringWriter();
		CSVWriter w = new CSVWriter(new PrintWriter(out));
		// By default a line break inside a field is written as a space, giving eins zwei; after
		// the switch it is kept, and the reader returns the field with its break in one record.
		w.writeln(new Object[] { "eins\nzwei", 1 });
		w.setLineBreakInFieldsEnabled(true);
		w.writeln(new Object[] { "eins\nzwei", 2 });
		w.close();

		CSVReader r = reader(out.toString());
		assertEquals(List.of("eins zwei", "1"), r.readln());
		assertEquals(List.of("eins\nzwei", "2"), r.readln());
		assertNull(r.readln());
	}

	@Test
	void carriageReturnInAFieldKeepsTheRecordWhole() throws IOException {
		StringWriter out = new StringWriter();
		try (CSVWriter w = new CSVWriter(new PrintWriter(out))) {
			w.writeln(new Object[] { "eins\r\nzwei", 1 });
		}

		CSVReader r = reader(out.toString());
		// \r and \n each become a space, hence the two spaces, and the record stays on one line.
		assertEquals(List.of("eins  zwei", "1"), r.readln());
		assertNull(r.readln());
	}

	@Test
	void givenSeparatorsQuoteEveryString() throws IOException {
		StringWriter out = new StringWriter();
		// With the separator and quote given, every string is quoted, even a plain one, while the
		// number 7 stays bare; the quote inside O'Neil is doubled.
		CSVWriter w = new CSVWriter(new PrintWriter(out), ',', Character.valueOf('\''));
		w.writeln(new Object[] { "O'Neil", "a,b", 7 });
		w.close();
		assertEquals("'O''Neil','a,b',7", out.toString().trim());

		CSVReader r = new CSVReader(new BufferedReader(new StringReader(out.toString())), ',',
				Character.valueOf('\''));
		assertEquals(List.of("O'Neil", "a,b", "7"), r.readln());
	}

	@Test
	void readerEndsRecordsAtCrLfAndRejectsBrokenQuotes() throws IOException {
		// Records end at \r\n as well, and the blank after the closing quote of "c" is dropped.
		CSVReader r = reader("a;b\r\n\"c\" ;d\r\n");
		assertEquals(List.of("a", "b"), r.readln());
		assertEquals(List.of("c", "d"), r.readln());
		assertNull(r.readln());

		// An unclosed quote, a quote inside an unquoted field and text after a closing quote each
		// throw IOException.
		assertThrows(IOException.class, () -> reader("\"offen;x\n").readln());
		assertThrows(IOException.class, () -> reader("x\"y\";z\n").readln());
		assertThrows(IOException.class, () -> reader("\"y\"x;z\n").readln());
	}
}
