package xcnf.core.report.element;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;

import xcnf.core.report.helper.ViewRowModel;

/**
 * A table of a report. {@link Type#HORIZONTAL} lays out one line per record with a column per
 * field and the field names as header line; {@link Type#VERTICAL} one line per field, with the
 * field name in the first column and a column per record.
 */
public abstract class AbstractReportTable implements ReportElement {

    /** The direction of the records. */
    public enum Type {
        HORIZONTAL,
        VERTICAL
    }

    /**
     * Light grey behind the header cells.
     */
    private static final Color HEADER_BACKGROUND = new Color(0xE0, 0xE0, 0xE0);

    private final Type type;
    private final boolean header;
    /**
     * Defaults: 9 point Helvetica, bold for the names.
     */
    private Font headerFont = new Font(Font.HELVETICA, 9, Font.BOLD);
    private Font valueFont = new Font(Font.HELVETICA, 9);
    /**
     * null lays the fields out with equal widths.
     */
    private float[] widths;

    /**
     * @param type the direction of the records
     * @param header whether the field names are shown
     */
    protected AbstractReportTable(final Type type, final boolean header) {
        this.type = type;
        this.header = header;
    }

    public final void setHeaderFont(final Font headerFont) {
        this.headerFont = headerFont;
    }

    public final void setValueFont(final Font valueFont) {
        this.valueFont = valueFont;
    }

    /**
     * @param widths the relative widths of the fields
     */
    public final void setWidths(final float[] widths) {
        // Copied so that later changes to the caller's array have no effect.
        this.widths = widths == null ? null : widths.clone();
    }

    /**
     * @return the number of fields
     */
    protected abstract int getFieldCount();

    /**
     * @return the number of records
     */
    protected abstract int getRecordCount();

    protected abstract String getFieldName(int field);

    protected abstract String getText(int record, int field);

    /**
     * @return the alignment constant of the PDF library for the field's name
     */
    protected int getHeaderAlignment(final int field) {
        return Element.ALIGN_LEFT;
    }

    /**
     * @return the alignment constant of the PDF library for the field's values
     */
    protected int getValueAlignment(final int field) {
        return Element.ALIGN_LEFT;
    }

    @Override
    public void addToDocument(final Document document, final ViewRowModel row) {
        int fields = getFieldCount();
        // Without fields no table is added at all, not even a header.
        if (fields == 0) {
            return;
        }
        PdfPTable table;
        try {
            if (type == Type.HORIZONTAL) {
                table = new PdfPTable(fields);
                // Widths of another length are ignored, and the fields get equal widths.
                if (widths != null && widths.length == fields) {
                    table.setWidths(widths);
                }
                if (header) {
                    for (int f = 0; f < fields; f++) {
                        table.addCell(headerCell(getFieldName(f), getHeaderAlignment(f)));
                    }
                    // The PDF library repeats the header row on each page the table runs onto.
                    table.setHeaderRows(1);
                }
                for (int r = 0; r < getRecordCount(); r++) {
                    for (int f = 0; f < fields; f++) {
                        table.addCell(valueCell(getText(r, f), getValueAlignment(f)));
                    }
                }
            } else {
                // One column per record plus one for the field names. Example: 3 records with
                // header gives 4 columns. Widths are not applied in this direction.
                int columns = getRecordCount() + (header ? 1 : 0);
                if (columns == 0) {
                    // No records and no names means nothing is added.
                    return;
                }
                table = new PdfPTable(columns);
                for (int f = 0; f < fields; f++) {
                    if (header) {
                        table.addCell(headerCell(getFieldName(f), getHeaderAlignment(f)));
                    }
                    for (int r = 0; r < getRecordCount(); r++) {
                        table.addCell(valueCell(getText(r, f), getValueAlignment(f)));
                    }
                }
            }
            table.setWidthPercentage(100);
            document.add(table);
        } catch (DocumentException exc) {
            // Wrapped because addToDocument declares no checked exceptions.
            throw new IllegalStateException("can't add table", exc);
        }
    }

    private PdfPCell headerCell(final String text, final int alignment) {
        // A null name gives an empty cell.
        PdfPCell cell = new PdfPCell(new Phrase(text == null ? "" : text, headerFont));
        cell.setHorizontalAlignment(alignment);
        cell.setBackgroundColor(HEADER_BACKGROUND);
        return cell;
    }

    private PdfPCell valueCell(final String text, final int alignment) {
        PdfPCell cell = new PdfPCell(new Phrase(text == null ? "" : text, valueFont));
        cell.setHorizontalAlignment(alignment);
        return cell;
    }
}
