package xcnf.core.report;

import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.PdfPCell;

import java.awt.Color;
import java.io.IOException;

import xcnf.core.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;

/**
 * A PDF document built element by element: headlines, tables of view rows, images, separators,
 * with headers and footers on every page. In the text of a header or footer the wildcard character
 * followed by 'p' stands for the page number, followed by 'n' for the number of pages.
 */
public interface MbDocument {

    /** Horizontal position of a text. */
    enum Alignment {
        /**
         * Each alignment carries the matching PDF library constant.
         */
        LEFT(Element.ALIGN_LEFT),
        CENTER(Element.ALIGN_CENTER),
        RIGHT(Element.ALIGN_RIGHT);

        private final int iTextAlignment;

        Alignment(final int iTextAlignment) {
            this.iTextAlignment = iTextAlignment;
        }

        /**
         * @return the alignment constant of the PDF library
         */
        public int getITextAlignment() {
            return iTextAlignment;
        }
    }

    /**
     * A font of the document: one of the standard PDF families "Helvetica", "Times" and "Courier",
     * a size in points, and the style.
     */
    record Font(String family, float size, boolean bold, boolean italic) {
    }

    /**
     * With wildcard '#', "Page #p of #n" shows the page number and the number of pages. The
     * distance is in points from the page's margin.
     */
    void setHeader(String text, char wildCardChar, Font font, Alignment pos, int distance) throws IOException;

    /**
     * Same rules as setHeader, at the bottom of the page.
     */
    void setFooter(String text, char wildCardChar, Font font, Alignment pos, int distance) throws IOException;

    /**
     * @param top the top margin in points
     * @param left the left margin
     * @param bottom the bottom margin
     * @param right the right margin
     */
    void setMargins(int top, int left, int bottom, int right);

    /**
     * Adds a horizontal line.
     *
     * @param points its thickness
     * @param color its colour
     */
    void addSeparator(int points, Color color);

    /**
     * A line of text in the given font, on the background colour.
     */
    void addHeadline(String text, Alignment align, Font font, Color background) throws IOException;

    /**
     * Adds an image at the current position.
     */
    void addImage(Image img);

    /**
     * Goes on with a new page.
     */
    void newLine();

    /**
     * Adds a table of rows of a view model laid out as the view's export profile says.
     *
     * @param context the context
     * @param viewName the view whose export profile lays out the table
     * @param layoutProfileNr the layout profile of the export profile
     * @param profileName the export profile, null for the default layout
     * @param xml the alignments of header and values per column ({@code <n>column</n><h>1</h><v>2</v>}), may be null
     * @param headerFont the font of the header row
     * @param valueFont the font of the values
     * @param model the model
     * @param rows the rows of the model, null for all
     * @param cols the columns of the model to show, null for all of the layout
     */
    void addTable(ViewContext context, String viewName, int layoutProfileNr, String profileName, String xml,
            Font headerFont, Font valueFont, ViewModel model, int[] rows, int[] cols) throws IOException, UserErrorException;

    /**
     * Sets a cell shown at the top of every page from the next page on; null removes it.
     */
    void addContentHeader(PdfPCell cell);

    /**
     * @param numberOfDigits the room kept for the number of pages in headers and footers
     */
    void setNumberOfDigitsOfTotalPages(int numberOfDigits);
}
