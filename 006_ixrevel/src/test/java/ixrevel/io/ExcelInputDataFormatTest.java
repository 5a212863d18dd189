/*
 * Writes the same workbook with POI as .xls and as .xlsx and reads it back through the matching
 * input format. Each workbook has two sheets with the data sheet active, a title row, a header
 * row, a data row with text, number, date and formula, and a row with gaps. The test then checks
 * the rows read after skipping one row, and that skipping five rows yields nothing. The default
 * locale is switched for the whole class and restored afterwards.
 */
package ixrevel.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Workbooks written with POI and read back through {@link XlsInputDataFormat} and
 * {@link XlsxInputDataFormat}.
 */
class ExcelInputDataFormatTest {

	/**
	 * Captured at class load, before germanLocale runs, so restoreLocale can put the JVM's own
	 * default back.
	 */
	private static final Locale LOCALE = Locale.getDefault();

	/** The date cells are read with the calendar of the locale. */
	@BeforeAll
	static void germanLocale() {
		Locale.setDefault(Locale.GERMANY);
	}

	@AfterAll
	static void restoreLocale() {
		Locale.setDefault(LOCALE);
	}

	@TempDir
	Path dir;

	/**
	 * Midnight of that day in the JVM's default time zone; the styled date cell must read back as
	 * this same instant.
	 */
	private static final Date DATE = new GregorianCalendar(2021, Calendar.MARCH, 4).getTime();

	private File write(Workbook workbook, String name) throws Exception {
		// Closes the workbook after writing, also when writing fails.
		try (workbook) {
			CellStyle dateStyle = workbook.createCellStyle();
			// Without a date format the cell would be a plain number; with it the readers return a
			// Date.
			dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("dd.mm.yyyy"));

			// Sheet 0 has content of its own, so reading it instead of the active sheet would make
			// the assertions fail.
			Sheet ignored = workbook.createSheet("Leer");
			ignored.createRow(0).createCell(0).setCellValue("nicht lesen");
			Sheet sheet = workbook.createSheet("Daten");
			sheet.createRow(0).createCell(0).setCellValue("Titelzeile");
			Row header = sheet.createRow(1);
			header.createCell(0).setCellValue("NAME");
			header.createCell(1).setCellValue("WERT");
			header.createCell(2).setCellValue("DATUM");
			header.createCell(3).setCellValue("SUMME");
			Row data = sheet.createRow(2);
			data.createCell(0).setCellValue("Nord");
			data.createCell(1).setCellValue(12.5);
			data.createCell(2).setCellValue(DATE);
			data.getCell(2).setCellStyle(dateStyle);
			// B3 holds 12.5, so the formula gives 25.0; evaluateAll stores that result in the cell
			// before the file is written.
			data.createCell(3).setCellFormula("B3*2");
			workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();
			// Only cells 1 and 3 exist, to check that the readers keep the positions of the
			// missing cells 0 and 2.
			Row gaps = sheet.createRow(3);
			gaps.createCell(1).setCellValue(true);
			gaps.createCell(3).setCellValue("Ende");
			// The active sheet is read, not the first one.
			workbook.setActiveSheet(1);

			File file = dir.resolve(name).toFile();
			try (OutputStream out = Files.newOutputStream(file.toPath())) {
				workbook.write(out);
			}
			return file;
		}
	}

	private static List<List<Object>> readAll(InputDataFormat format) throws Exception {
		List<List<Object>> rows = new ArrayList<>();
		try (format) {
			for (DataObject dataObject; (dataObject = format.read()) != null;) {
				List<Object> row = new ArrayList<>();
				for (int i = 0; i < dataObject.size(); i++) {
					row.add(dataObject.getObject(i));
				}
				rows.add(row);
			}
		}
		return rows;
	}

	@ParameterizedTest
	@ValueSource(strings = { "daten.xls", "daten.xlsx" })
	void workbookIsReadFromTheStartLineOfTheActiveSheet(String name) throws Exception {
		boolean xls = name.endsWith(".xls");
		File file = write(xls ? new HSSFWorkbook() : new XSSFWorkbook(), name);
		// The context returns null for every key.
		DataFormatContext context = key -> null;

		List<List<Object>> rows = readAll(xls ? new XlsInputDataFormat<>(context, file, 1) : new XlsxInputDataFormat<>(context, file, 1));

		// The header, data and gap rows; the title row was skipped.
		assertEquals(3, rows.size());
		assertEquals(List.of("NAME", "WERT", "DATUM", "SUMME"), rows.get(0));
		// Numeric cells come back as Double, and the formula cell as its computed value.
		assertEquals(List.of("Nord", 12.5, DATE, 25.0), rows.get(1));
		// Missing cells keep the positions of the cells after them.
		assertEquals(Arrays.asList(null, true, null, "Ende"), rows.get(2));
		// Skipping more rows than the sheet holds leaves nothing to read.
		assertTrue(readAll(xls ? new XlsInputDataFormat<>(context, file, 5) : new XlsxInputDataFormat<>(context, file, 5)).isEmpty());
	}
}
