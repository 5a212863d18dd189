package xcnf.core.report.pdf;

import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

/**
 * A PDF table whose cells added by text or phrase take the look (padding, border, alignment) of a
 * given template cell.
 */
public class ExtendedPdfPTable extends PdfPTable {

    /**
     * @param numColumns the number of columns
     * @param defaultCell the template of the cells added by text or phrase
     */
    public ExtendedPdfPTable(final int numColumns, final PdfPCell defaultCell) {
        // The base table's default cell is the template for cells added by text or phrase, so the
        // template's look is copied onto it.
        super(numColumns);
        PdfPCell cell = getDefaultCell();
        // This copies only the rectangle look of the template (border, border widths and colours,
        // background). Padding and alignments belong to the cell, so they are copied one by one
        // below.
        cell.cloneNonPositionParameters(defaultCell);
        cell.setPaddingLeft(defaultCell.getPaddingLeft());
        cell.setPaddingRight(defaultCell.getPaddingRight());
        cell.setPaddingTop(defaultCell.getPaddingTop());
        cell.setPaddingBottom(defaultCell.getPaddingBottom());
        cell.setHorizontalAlignment(defaultCell.getHorizontalAlignment());
        cell.setVerticalAlignment(defaultCell.getVerticalAlignment());
    }
}
