package xcnf.core.report.element;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;

import java.awt.Color;

import xcnf.core.report.helper.ViewRowModel;

/**
 * A paragraph of text, such as a headline.
 */
public final class ReportParagraph implements ReportElement {

    private final String text;
    private final Color background;
    private final Font font;
    /**
     * A PDF library constant, as given by MbDocument.Alignment.getITextAlignment.
     */
    private final int alignment;

    /**
     * @param text the text
     * @param background the background of the text, null for none
     * @param font the font
     * @param alignment the alignment constant of the PDF library
     */
    public ReportParagraph(final String text, final Color background, final Font font, final int alignment) {
        this.text = text;
        this.background = background;
        this.font = font;
        this.alignment = alignment;
    }

    @Override
    public void addToDocument(final Document document, final ViewRowModel row) {
        // A null text adds an empty paragraph.
        Chunk chunk = new Chunk(text == null ? "" : text, font);
        if (background != null) {
            // The colour lies behind the text only, not across the whole line.
            chunk.setBackground(background);
        }
        Paragraph paragraph = new Paragraph(chunk);
        paragraph.setAlignment(alignment);
        try {
            document.add(paragraph);
        } catch (DocumentException exc) {
            // Wrapped because addToDocument declares no checked exceptions.
            throw new IllegalStateException("can't add paragraph", exc);
        }
    }
}
