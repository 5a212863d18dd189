/*
 * Writes text to a temporary file, reads it back as a character buffer and turns it into rows
 * through the input data format the settings select, so each test states only the content, the
 * properties and the expected rows. The helper read collects every field of every data object
 * until read returns null, and it keeps the final position for later checks. The "format" setting
 * chooses the scanner: "S" splits at delimiters, "F" cuts at fixed widths and "R" takes the groups
 * of each regex match. Invalid settings raise IllegalArgumentException. A last test feeds such a
 * format into a preview table model.
 */
package ixrevel.ui.importwizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ixrevel.io.DataObject;
import ixrevel.io.InputDataFormat;
import ixrevel.io.Utilities;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Text files read into data objects the way the import wizard reads them: the file content through
 * {@link Utilities#readAllCharactersAsReadOnlyBuffer(String, String)}, the data objects through the
 * character input data format of {@link InputDataFormatFactories} with the scanner the "format"
 * property selects.
 */
class InputDataFormatFactoriesTest {

	/**
	 * JUnit supplies a fresh temporary directory per test, which holds the single input file the
	 * test writes.
	 */
	@TempDir
	Path dir;

	/**
	 * Position of the last format read, after all its data objects.
	 */
	private int position;

	private List<List<Object>> read(String content, Properties properties) throws Exception {
		Path file = dir.resolve("input.txt");
		Files.writeString(file, content, StandardCharsets.UTF_8);
		CharSequence input = Utilities.readAllCharactersAsReadOnlyBuffer(file.toString(), "UTF-8");
		ImportWizardComponents components = new ImportWizardComponents(properties);
		List<List<Object>> rows = new ArrayList<>();
		try (InputDataFormat format = InputDataFormatFactories.newCharacterInputDataFormatFactory(components, input).makeInputDataFormat()) {
			// The size of the format is the number of characters in the input, not a count of data
			// objects.
			assertEquals(input.length(), format.size());
			// read() returns null once the input is used up, which ends the loop.
			for (DataObject dataObject; (dataObject = format.read()) != null;) {
				List<Object> row = new ArrayList<>();
				for (int i = 0; i < dataObject.size(); i++) {
					row.add(dataObject.getObject(i));
				}
				rows.add(row);
			}
			// Taken before the try block closes the format.
			position = format.position();
		}
		return rows;
	}

	/**
	 * Takes keys and values in alternating order, so ("format", "S") sets format to S.
	 */
	private static Properties properties(String... keysAndValues) {
		Properties properties = new Properties();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		return properties;
	}

	@Test
	void csvFileIsSplitAtDelimitersWithQuotesCommentsAndStartLine() throws Exception {
		String content = "Messwerte Export\n"
				+ "ID;NAME;WERT\r\n"
				+ "# Kommentar\n"
				+ "1; \"Brunnen; Nord\" ;12,5\n"
				+ "2;\"sagt \"\"hallo\"\"\";\n"
				+ "3;\"zwei\nZeilen\";  7  \n";
		// start.line "2" skips the first line, so the ID line becomes the first row; with no
		// header setting, it is read as data.
		List<List<Object>> rows = read(content, properties("format", "S", "csv.delims", ";", "comments", "#", "start.line", "2"));

		// Blanks outside quotes and around unquoted fields are dropped, and a doubled quote inside
		// quotes becomes one quote. A quoted line break stays in the field, the comment line is
		// skipped, and an empty last field reads as "".
		assertEquals(List.of(
				List.of("ID", "NAME", "WERT"),
				List.of("1", "Brunnen; Nord", "12,5"),
				List.of("2", "sagt \"hallo\"", ""),
				List.of("3", "zwei\nZeilen", "7")), rows);
	}

	@Test
	void excelStandardKeepsBlanksAroundFields() throws Exception {
		List<List<Object>> rows = read("a , b\n", properties("format", "S", "csv.delims", ",", "csv.excel", "true"));

		assertEquals(List.of(List.of("a ", " b")), rows);
	}

	@Test
	void fixedWidthFileIsCutAtTheWidths() throws Exception {
		String content = "001Nord 12.5\r\n002Sued\n";
		// The widths "3;5, 4" accept both ";" and "," with blanks. "001Nord 12.5" gives fields of
		// 3, 5 and 4 characters, while the shorter "002Sued" fills its missing last field with "".
		List<List<Object>> rows = read(content, properties("format", "F", "widths", "3;5, 4"));

		assertEquals(List.of(List.of("001", "Nord ", "12.5"), List.of("002", "Sued", "")), rows);
		// The position counts line terminators too, so at the end it is the length of the input.
		assertEquals(content.length(), position);
	}

	@Test
	void regexScannedFileGivesOneFieldPerGroup() throws Exception {
		// Only lines that match the anchored pattern become rows, so "unpassend" is skipped; each
		// row holds groups 1 and 2 of its match.
		List<List<Object>> rows = read("B1=12\nunpassend\nB2=7\n", properties("format", "R", "regex", "(?m)^(\\w+)=(\\d+)$"));

		assertEquals(List.of(List.of("B1", "12"), List.of("B2", "7")), rows);
	}

	@Test
	void formatAndWidthsAreChecked() throws Exception {
		// A missing format, a width that is not a number and a start line that is not a number are
		// each rejected.
		assertThrows(IllegalArgumentException.class, () -> read("x\n", properties()));
		assertThrows(IllegalArgumentException.class, () -> read("x\n", properties("format", "F", "widths", "3,x")));
		assertThrows(IllegalArgumentException.class, () -> read("x\n", properties("format", "S", "start.line", "eins")));
	}

	@Test
	void previewNamesColumnsByHeaderRowOrByPosition() throws Exception {
		Path file = dir.resolve("input.csv");
		Files.writeString(file, "ID,NAME\n1,a\n2,b\n", StandardCharsets.UTF_8);
		CharSequence input = Utilities.readAllCharactersAsReadOnlyBuffer(file.toString(), "UTF-8");
		// The same file is previewed once with a header row and once without.
		for (String header : new String[] { "true", "false" }) {
			Properties properties = properties("format", "S", "csv.delims", ",", "header", header);
			ImportWizardComponents components = new ImportWizardComponents(properties);
			InputDataFormatPreviewTableModel preview = ImportWizardTableModelDecorators.makeInputDataFormatPreviewTableModel(properties);
			preview.updateData(InputDataFormatFactories.newCharacterInputDataFormatFactory(components, input).makeInputDataFormat());

			boolean headerRow = Boolean.parseBoolean(header);
			// With a header, "ID,NAME" names the columns and 2 data rows remain. Without one, that
			// line is a third row and the columns are named by position, the second being "B".
			assertEquals(headerRow ? 2 : 3, preview.getRowCount());
			assertEquals(headerRow ? "NAME" : "B", preview.getColumnName(1));
			assertEquals(headerRow ? "a" : "NAME", preview.getValueAt(0, 1));
		}
	}
}
