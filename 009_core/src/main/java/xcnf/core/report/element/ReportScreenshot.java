/*
 * Adds an image to an open PDF document as one report element, first shrinking it when its scaled
 * width is more than the room between the left and right margins; a failure in the PDF library
 * becomes an IllegalStateException.
 */
package xcnf.core.report.element;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;

import xcnf.core.report.helper.ViewRowModel;

/**
 * An image, scaled down to the width between the margins where it is wider.
 */
public final class ReportScreenshot implements ReportElement {

    private final Image image;

    public ReportScreenshot(final Image image) {
        this.image = image;
    }

    @Override
    public void addToDocument(final Document document, final ViewRowModel row) {
        float width = document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin();
        // scaleToFit keeps the aspect ratio and changes the held Image itself, so a later call
        // sees the reduced width and does not scale it again.
        if (image.getScaledWidth() > width) {
            image.scaleToFit(width, document.getPageSize().getHeight());
        }
        try {
            document.add(image);
        } catch (DocumentException exc) {
            throw new IllegalStateException("can't add image", exc);
        }
    }
}
