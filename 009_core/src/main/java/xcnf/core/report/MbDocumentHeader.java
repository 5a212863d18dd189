package xcnf.core.report;

import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;

/**
 * A header or footer line with the room for the number of pages worked out from its font.
 */
final class MbDocumentHeader implements DocumentHeader {

    private final char wildcard;
    private final String text;
    private final Font font;
    private final MbDocument.Alignment position;
    private final int distance;
    /**
     * Worked out once, from the font given to the constructor.
     */
    private final double totalPagesLength;

    /**
     * @param totalPageDigits the number of digits kept for the number of pages
     */
    MbDocumentHeader(final char wildcard, final String text, final Font font, final MbDocument.Alignment position,
            final int distance, final int totalPageDigits) {
        this.wildcard = wildcard;
        this.text = text;
        this.font = font;
        this.position = position;
        this.distance = distance;
        // The room is the width of "0" repeated; 3 digits measure "000". A count of 0 or less
        // still keeps one digit.
        this.totalPagesLength = font.getBaseFont().getWidthPoint("0".repeat(Math.max(1, totalPageDigits)), font.getSize());
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public char getWildcard() {
        return wildcard;
    }

    @Override
    public Font getFont() {
        return font;
    }

    @Override
    public MbDocument.Alignment getPosition() {
        return position;
    }

    @Override
    public int getDistance() {
        return distance;
    }

    @Override
    public double getTextLength() {
        // A missing text takes no room.
        if (text == null) {
            return 0;
        }
        // the page number and the number of pages each get the room kept for the number of pages
        BaseFont baseFont = font.getBaseFont();
        double length = 0;
        int count = 0;
        int start = 0;
        // A wildcard as the last character has no letter after it and is measured as plain text.
        for (int pos = text.indexOf(wildcard); pos != -1 && pos + 1 < text.length(); pos = text.indexOf(wildcard, pos + 1)) {
            char next = text.charAt(pos + 1);
            if (next == 'n' || next == 'p') {
                length += baseFont.getWidthPointKerned(text.substring(start, pos), font.getSize());
                count++;
                start = pos + 2;
                // Skips the letter, so it is never taken as the start of the next placeholder.
                pos++;
            }
        }
        length += baseFont.getWidthPointKerned(text.substring(start), font.getSize());
        // For "Page #p of #n" this is width("Page ") + width(" of ") + 2 × totalPagesLength.
        return length + count * totalPagesLength;
    }

    @Override
    public double getTotalPagesLength() {
        return totalPagesLength;
    }
}
