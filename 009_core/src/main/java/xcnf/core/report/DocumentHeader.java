package xcnf.core.report;

import com.lowagie.text.Font;

/**
 * A header or footer line of a document; see {@link MbDocument} for the wildcards.
 */
public interface DocumentHeader {

    /**
     * May hold the wildcard followed by 'p' or 'n'.
     */
    String getText();

    /**
     * The character that starts the page number and number of pages placeholders.
     */
    char getWildcard();

    /**
     * @return the font, with its base font set
     */
    Font getFont();

    /**
     * The horizontal alignment of the line.
     */
    MbDocument.Alignment getPosition();

    /**
     * @return the distance from the page's margin in points
     */
    int getDistance();

    /**
     * @return the width of the text in points, with the room for the number of pages in place of
     *         the wildcards
     */
    double getTextLength();

    /**
     * @return the width of the room for the number of pages in points
     */
    double getTotalPagesLength();
}
