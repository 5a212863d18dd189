package ixrevel.io;

import java.io.File;
import java.io.IOException;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code XlsxInputDataFormat} extends ExcelInputDataFormat and reads the Excel2007-XLSX file format.
 * <p>
 * Opens the input file read-only as an {@link OPCPackage} and initializes the data format from an {@link XSSFWorkbook}.
 */
public final class XlsxInputDataFormat<T extends DataFormatContext> extends ExcelInputDataFormat<T> {

	private static final Logger logger = LoggerFactory.getLogger(XlsxInputDataFormat.class);

	private OPCPackage opcPackage;

	public XlsxInputDataFormat(T ctx, File xlsxInputFile) throws IOException {
		this(ctx, xlsxInputFile, 0);
	}

	/**
	 * Opening the package and building the data format happen inside the constructor, so a
	 * half-built instance is never returned; on failure everything opened so far is closed first.
	 */
	public XlsxInputDataFormat(T ctx, File xlsxInputFile, int rowsToSkip) throws IOException {
		super(ctx, xlsxInputFile, rowsToSkip);
		init();
	}

	/**
	 * Initialize this {@code XlsxInputDataFormat} instance.
	 * <p>
	 * Do not leave it in an inconsistent state if fails.
	 * 
	 * @throws IOException If the initialization failed.
	 */
	private void init() throws IOException {
		try {
			tryToInit();
		} catch(IOException failure) {
			// Releases the package if it was opened before the workbook failed, then rethrows the
			// original failure unchanged.
			closeQuietly();
			throw failure;
		}
	}

	private void tryToInit() throws IOException {
		logger.debug("Initialize OPCPackage for input file: {}", excelInputFile);

		opcPackage = openOpcPackage();
		// The workbook is only needed to initialize the data format and is closed right away; the
		// package stays open in opcPackage until close().
		try (Workbook workbook = new XSSFWorkbook(opcPackage)) {
			initDataFormatFor(workbook);
		}
	}

	private OPCPackage openOpcPackage() throws IOException {
		try {
			return OPCPackage.open(excelInputFile, PackageAccess.READ);
		} catch(InvalidFormatException invalidFormat) {
			// Wraps the POI format error so that callers only have to handle IOException.
			throw new IOException(invalidFormat);
		}
	}

	/**
	 * Close this {@code XlsxInputDataFormat} quietly.
	 */
	private void closeQuietly() {
		try {
			close();
		} catch(IOException quiet) {
			// A close failure here is logged at trace level only, so it never hides the
			// initialization failure being rethrown.
			logger.trace("quiet", quiet);
		}
	}

	/**
	 * Close this {@code XlsxInputDataFormat}.
	 * 
	 * @throws IOException If an I/O error occurs.
	 */
	@Override
	public void close() throws IOException {
		// The parent is closed in finally, so its resources are released even when closing the
		// package throws.
		try {
			if(opcPackage != null) {
				opcPackage.close();
			}
		} finally {
			super.close();
		}
	}

}
