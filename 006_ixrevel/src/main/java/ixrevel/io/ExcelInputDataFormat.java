/*
 * Reads the active sheet of an Excel workbook row by row and turns each row into one data object,
 * with each cell converted to a Java value. A subclass must call initDataFormatFor with an opened
 * workbook before the first read, because that call sets the row iterator and factory that read
 * depends on. It also skips the leading rows. Once the rows run out, read returns null.
 */
package ixrevel.io;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Objects;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared superclass of Excel input data formats.
 *
 * @param <T>
 *            type of the data format context
 */
public abstract class ExcelInputDataFormat<T extends DataFormatContext> extends AbstractInputDataFormat<T> {

	private static final Logger LOGGER = LoggerFactory.getLogger(ExcelInputDataFormat.class);

	protected final File excelInputFile;

	protected DataObjectFactory factory;

	protected Iterator<Row> rowIterator;

	/**
	 * Number of leading rows that initDataFormatFor consumes before the first read; zero or a
	 * negative value skips none.
	 */
	protected final int rowsToSkip;

	ExcelInputDataFormat(T ctx, File excelInputFile) {
		this(ctx, excelInputFile, 0);
	}

	ExcelInputDataFormat(T ctx, File excelInputFile, int rowsToSkip) {
		super(ctx);
		this.excelInputFile = Objects.requireNonNull(excelInputFile);
		this.rowsToSkip = rowsToSkip;
	}

	@Override
	public DataObject read() throws IOException {

		DataObject dataObject = null;

		if (this.rowIterator.hasNext()) {
			dataObject = this.factory.makeDataObject();
			Row row = this.rowIterator.next();
			// getLastCellNum is one past the last cell index and missing cells come back null, so
			// gaps stay in place: cells only in A and C give three values, a, null, c.
			for (int i = 0; i < row.getLastCellNum(); i++) {
				Cell cell = row.getCell(i);
				Object value = null;
				// A cell that cannot be converted adds null instead of failing the whole row.
				try {
					value = valueOf(cell);
				} catch (Exception silentlyIgnored) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(String.format("Ignored failure to read value of cell: %s", cell), silentlyIgnored);
					}
				}
				dataObject.add(value);
			}
		}

		return dataObject;
	}

	private static Object valueOf(Cell cell) {
		if (cell == null) {
			return null;
		}

		final Object o;
		switch (cell.getCellType()) {
		case NUMERIC:
			o = numericValueOf(cell);
			break;
		case BOOLEAN:
			o = cell.getBooleanCellValue();
			break;
		case FORMULA:
			o = formulaResultValueOf(cell);
			break;
		case ERROR:
			o = null;
			break;
		case STRING:
			o = cell.getStringCellValue();
			break;
		// Other types, such as blank, fall back to the cell's string value.
		default:
			o = cell.getStringCellValue();
			break;
		}

		return o;
	}

	private static Object formulaResultValueOf(Cell cell) {
		final Object o;
		switch (cell.getCachedFormulaResultType()) {
		case NUMERIC:
			o = numericValueOf(cell);
			break;
		case STRING:
			o = cell.getStringCellValue();
			break;
		default:
			o = null;// skip BLANK, BOOLEAN ERROR _NONE
			break;
		}
		return o;
	}

	private static Object numericValueOf(Cell cell) {
		// Date-formatted numbers become a Date; all other numbers become a Double.
		return DateUtil.isCellDateFormatted(cell) ? cell.getDateCellValue() : Double.valueOf(cell.getNumericCellValue());
	}

	/**
	 * Initializes this data format for the specified workbook.
	 * 
	 * @param workbook
	 *            model of an Excel document in raw format
	 */
	protected void initDataFormatFor(Workbook workbook) {
		LOGGER.debug("Get active sheet for workbook: {}", workbook);
		// Only the sheet marked active is read; the workbook's other sheets are ignored.
		Sheet sheet = workbook.getSheetAt(workbook.getActiveSheetIndex());

		this.rowIterator = sheet.rowIterator();

		this.factory = new SimpleDataObjectFactory();

		skipRowsToSkip();
	}

	private void skipRowsToSkip() {
		if (rowsToSkip > 0) {
			// Stops early if the sheet has fewer rows than rowsToSkip, in which case read then
			// returns null.
			for (int i = 0; i < rowsToSkip; i++) {
				if (!rowIterator.hasNext()) {
					break;
				}
				this.rowIterator.next();
			}
		}
	}

	@Override
	public void close() throws IOException {
		this.factory = null;
	}

}
