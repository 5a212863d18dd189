package xcnf.core.view.export;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.model.ViewModel;

/**
 * Writes cells into a sheet of an Excel (xlsx) workbook and the workbook into a file.
 * <p>
 * A cell is given with its value type (1 the value as stored, 2 the text the column's renderer
 * shows), its alignment (1 left, 2 center, 3 and 4 right, otherwise general) and its Excel type
 * (1 number, 2 date, 3 date and time, 4 text). A value that doesn't fit its Excel type is written
 * as text.
 */
public final class XlsxWriter {

    public static final int VALUE_ORIGINAL = 1;
    public static final int VALUE_DISPLAY = 2;

    public static final int EXCEL_NUMBER = 1;
    public static final int EXCEL_DATE = 2;
    public static final int EXCEL_DATE_TIME = 3;
    public static final int EXCEL_TEXT = 4;

    private final Path file;
    private final XSSFWorkbook workbook;
    private final Map<Integer, CellStyle> styles = new HashMap<>();
    private Sheet sheet;

    /**
     * @param file the file to write
     * @param append true to add the sheets to the workbook the file holds already
     * @throws IOException if the existing workbook can't be read
     */
    public XlsxWriter(final Path file, final boolean append) throws IOException {
        this.file = file;
        // A missing or zero-length file has no workbook to read, so a new workbook is started even
        // when appending.
        if (append && Files.exists(file) && Files.size(file) > 0) {
            try (InputStream in = Files.newInputStream(file)) {
                workbook = new XSSFWorkbook(in);
            }
        } else {
            workbook = new XSSFWorkbook();
        }
    }

    /**
     * Starts a new sheet; later cells go there.
     *
     * @param name the name of the sheet, null for "Tabelle" and the sheet's number
     */
    public void openSheet(final String name) {
        // The number is the count of sheets plus one. A sheet of that name may already exist; the
        // loop below handles that.
        String sheetName = name == null || name.isBlank() ? "Tabelle" + (workbook.getNumberOfSheets() + 1) : name;
        // sheet names are unique and at most 31 characters long
        sheetName = sheetName.replaceAll("[\\\\/?*\\[\\]:]", "_");
        if (sheetName.length() > 31) {
            sheetName = sheetName.substring(0, 31);
        }
        String unique = sheetName;
        // Tries _2, _3, … until the name is free, cutting the name so the suffix still fits in 31
        // characters. For example, a taken 31-character name becomes its first 29 characters plus
        // "_2".
        for (int i = 2; workbook.getSheet(unique) != null; i++) {
            String suffix = "_" + i;
            unique = sheetName.substring(0, Math.min(sheetName.length(), 31 - suffix.length())) + suffix;
        }
        sheet = workbook.createSheet(unique);
    }

    /**
     * Writes a label, such as a column header, as text.
     */
    public void addValue(final String label, final int valueType, final int alignment, final int excelType, final int row,
            final int column) {
        if (label == null) {
            return;
        }
        Cell cell = cell(row, column);
        cell.setCellValue(label);
        // A label is always styled as text, whatever Excel type is given.
        cell.setCellStyle(style(alignment, EXCEL_TEXT));
    }

    /**
     * Writes a value of the model.
     *
     * @param model the model of the value, for its column's renderer; may be null for a plain value
     * @param srcRow the row of the value in the model
     * @param srcColumn the column of the value in the model
     * @param value the value, null writes no cell
     */
    public void addValue(final ViewModel model, final int srcRow, final int srcColumn, final Object value,
            final int valueType, final int alignment, final int excelType, final int row, final int column) {
        if (value == null) {
            return;
        }
        Object cellValue = value;
        // A negative source column marks a plain value that has no column renderer.
        if (valueType == VALUE_DISPLAY && model != null && srcColumn >= 0) {
            cellValue = displayText(model, srcRow, srcColumn, value);
        }
        Cell cell = cell(row, column);
        int written = write(cell, cellValue, excelType);
        // The style follows the type actually written, so a value that fell back to text gets no
        // date format.
        cell.setCellStyle(style(alignment, written));
    }

    /**
     * @return the text the column's renderer shows for the value, else the column's formatted value;
     *         "" for none
     */
    static String displayText(final ViewModel model, final int srcRow, final int srcColumn, final Object value) {
        AbstractColumnDesc columnDesc = model.getColumnDesc(srcColumn);
        CellRenderer renderer = columnDesc.getRenderer();
        if (renderer != null) {
            return renderer.getText(model, value, srcRow, srcColumn);
        }
        String text = columnDesc.formatValue(value);
        return text == null ? "" : text;
    }

    /**
     * @return the Excel type actually written
     */
    private static int write(final Cell cell, final Object value, final int excelType) {
        switch (excelType) {
            case EXCEL_NUMBER:
                if (value instanceof Number number) {
                    cell.setCellValue(number.doubleValue());
                    return EXCEL_NUMBER;
                }
                // A value that is not a Number is parsed from its text, such as a formatted
                // display text.
                Double parsed = parseNumber(value.toString());
                if (parsed != null) {
                    cell.setCellValue(parsed);
                    return EXCEL_NUMBER;
                }
                break;
            case EXCEL_DATE:
            case EXCEL_DATE_TIME:
                if (value instanceof Date date) {
                    cell.setCellValue(date);
                    // The requested type is returned so the style picks the date or the
                    // date-and-time format.
                    return excelType;
                }
                break;
            default:
                break;
        }
        // Booleans are written as "x" for true and as empty text for false.
        cell.setCellValue(value instanceof Boolean bool ? (bool ? "x" : "") : value.toString());
        return EXCEL_TEXT;
    }

    /**
     * Reads a number as written in German ("1.234,5") or plainly ("1234.5").
     */
    private static Double parseNumber(final String text) {
        String t = text.trim();
        if (t.isEmpty()) {
            return null;
        }
        // A comma marks the German form: dots are thousands separators and are dropped, and the
        // comma becomes the decimal point ("1.234,5" → "1234.5"). Without a comma, "1.234" reads
        // as 1.234.
        if (t.indexOf(',') != -1) {
            t = t.replace(".", "").replace(',', '.');
        }
        try {
            return Double.valueOf(t);
        } catch (NumberFormatException exc) {
            return null;
        }
    }

    private Cell cell(final int rowIndex, final int columnIndex) {
        if (sheet == null) {
            // A cell written before any openSheet call opens a default sheet.
            openSheet(null);
        }
        Row row = sheet.getRow(rowIndex);
        if (row == null) {
            row = sheet.createRow(rowIndex);
        }
        Cell cell = row.getCell(columnIndex);
        return cell != null ? cell : row.createCell(columnIndex);
    }

    private CellStyle style(final int alignment, final int excelType) {
        // Styles are shared per alignment and type, keyed alignment*10+type (alignment 3, date →
        // 32), so each cell doesn't add a style to the workbook. Alignments 3 and 4 get separate
        // but identical styles.
        return styles.computeIfAbsent(alignment * 10 + excelType, key -> {
            CellStyle style = workbook.createCellStyle();
            style.setAlignment(switch (alignment) {
                case 1 -> HorizontalAlignment.LEFT;
                case 2 -> HorizontalAlignment.CENTER;
                case 3, 4 -> HorizontalAlignment.RIGHT;
                default -> HorizontalAlignment.GENERAL;
            });
            if (excelType == EXCEL_DATE) {
                style.setDataFormat(workbook.createDataFormat().getFormat("dd.mm.yyyy"));
            } else if (excelType == EXCEL_DATE_TIME) {
                style.setDataFormat(workbook.createDataFormat().getFormat("dd.mm.yyyy hh:mm:ss"));
            }
            return style;
        });
    }

    /**
     * Writes the workbook into the file and releases it.
     */
    public void writeAndClose() throws IOException {
        // At least one sheet is written, even if no cell was added.
        if (workbook.getNumberOfSheets() == 0) {
            openSheet(null);
        }
        try (OutputStream out = Files.newOutputStream(file)) {
            workbook.write(out);
        } finally {
            // The workbook is closed even if writing fails; this writer can't be used afterwards.
            workbook.close();
        }
    }
}
