/*
 * Opens an .xls file as a POI file system and builds an HSSF workbook from its root. The workbook
 * goes to initDataFormatFor and is closed afterwards, while the file system stays open until
 * close(). If setup fails with an IOException, the file system and the superclass are closed
 * before the exception is rethrown.
 */
package ixrevel.io;

import java.io.File;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Microsoft Excel (.xls) file format.
 *
 */
public final class XlsInputDataFormat<T extends DataFormatContext> extends ExcelInputDataFormat<T>
{
    private static final Logger logger = LoggerFactory.getLogger(XlsInputDataFormat.class);

    private POIFSFileSystem poiFSFileSystem;

    public XlsInputDataFormat(final T ctx, final File xlsxInputFile) throws IOException {
        this(ctx, xlsxInputFile, 0);
    }

    public XlsInputDataFormat(final T ctx, final File xlsxInputFile, final int rowsToSkip) throws IOException {
        super(ctx, xlsxInputFile, rowsToSkip);
        init();
    }

    private void init() throws IOException {
        try {
            tryToInit();
        }
        catch (IOException failure) {
            closeQuietly();
            throw failure;
        }
    }

    private void tryToInit() throws IOException {
        logger.debug("Initialize POIFSFileSystem for input file: {}", excelInputFile);
        poiFSFileSystem = openPOIFSFileSystem();
        try (Workbook workbook = new HSSFWorkbook(poiFSFileSystem.getRoot(), false)) {
            initDataFormatFor(workbook);
        }
    }

    private POIFSFileSystem openPOIFSFileSystem() throws IOException {
        return new POIFSFileSystem(excelInputFile);
    }

    private void closeQuietly() {
        try {
            close();
        }
        catch (IOException quiet) {
            logger.trace("quiet", quiet);
        }
    }

    @Override
    public void close() throws IOException {
        // The finally block makes the superclass close run even when closing the file system
        // throws.
        try {
            if (poiFSFileSystem != null) {
                poiFSFileSystem.close();
            }
        }
        finally {
            super.close();
        }
    }
}
