package xcnf.core.report.element;

import com.lowagie.text.Document;

import xcnf.core.report.helper.ViewRowModel;

/**
 * A part of a report that adds itself to a PDF document.
 */
public interface ReportElement {

    /**
     * @param document the open document
     * @param row the row the element reports on, null for none
     */
    void addToDocument(Document document, ViewRowModel row);
}
