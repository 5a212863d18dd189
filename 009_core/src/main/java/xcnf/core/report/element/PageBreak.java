package xcnf.core.report.element;

import com.lowagie.text.Document;

import xcnf.core.report.helper.ViewRowModel;

/**
 * Goes on with a new page; on an empty page it does nothing.
 */
public final class PageBreak implements ReportElement {

    @Override
    public void addToDocument(final Document document, final ViewRowModel row) {
        // The row is not used.
        document.newPage();
    }
}
