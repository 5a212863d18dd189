/*
 * Draws a horizontal line across the full width between the margins as one report element, by
 * wrapping a LineSeparator in a chunk inside its own paragraph; the row argument is ignored.
 */
package xcnf.core.report.element;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.draw.LineSeparator;

import java.awt.Color;

import xcnf.core.report.helper.ViewRowModel;

/**
 * A horizontal line across the page.
 */
public final class ReportSeparator implements ReportElement {

    private final int points;
    private final Color color;

    /**
     * @param points the thickness of the line
     * @param color the colour, null for black
     */
    public ReportSeparator(final int points, final Color color) {
        this.points = points;
        this.color = color;
    }

    @Override
    public void addToDocument(final Document document, final ViewRowModel row) {
        // The arguments are the thickness, the percentage of the available width (100), the
        // colour, the alignment and a vertical offset of 0.
        LineSeparator line = new LineSeparator(points, 100, color == null ? Color.BLACK : color, com.lowagie.text.Element.ALIGN_CENTER, 0);
        try {
            // The paragraph puts the line on a line of its own instead of next to earlier text.
            document.add(new Paragraph(new com.lowagie.text.Chunk(line)));
        } catch (DocumentException exc) {
            throw new IllegalStateException("can't add separator", exc);
        }
    }
}
