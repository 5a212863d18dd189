/*
 * Writes a view and its linked child views as XML into the element an XMLCollector passes to
 * generateXml. setEnvironment and setViewContext must be called first. The format string is parsed
 * into a tree of XMLExportFormat nodes. From that tree, a viewType block describes columns and
 * link types recursively, and a contents block holds rows, each with its data and, per child view,
 * the child rows loaded for that parent row. Selections are saved before and restored after, and
 * filters are switched off during each data export and restored in a finally block.
 */
package xcnf.core.view.export;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.jdom2.Element;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.filter.AbstractFilter;
import xcnf.core.view.panel.filter.SimpleFilterPanel;

/**
 * Methods for outputting data
 */
public final class XMLExport implements XMLGenerator {
    private ViewContext context;
    private Element root;
    private String myFormat;
    private ViewPanel myViewPanel;
    /**
     * Copy of the row indices for the top-level view only; null means all rows. Child views always
     * export all their rows.
     */
    private int[] mySelected;

    public XMLExport() {
       // Nothing
    }

    @Override
    public void generateXml(Element root) throws IOException {
        // The root must be stored before exportXML, which appends the view element to it.
        this.root = root;
        exportXML();
    }

    public void setEnvironment(String format, ViewPanel viewPanel, int[] selected) {
        myFormat = format;
        myViewPanel = viewPanel;
        mySelected = selected == null ? null : selected.clone();
    }

    public void setViewContext(ViewContext ctx) {
        this.context = ctx;
    }

    /** Exports the XML */
    private void exportXML() throws IOException {
        // The format is parsed anew on each call, so setEnvironment values take effect on the next
        // generation.
        XMLExportFormat exportFormat = new ExportFormatParser(context).parse(myFormat, myViewPanel);
        exportXML(exportFormat);
    }

    /**
     * Entry method of the data export
     *
     * @exception IOException
     */
    private void exportXML(XMLExportFormat exportFormat) throws IOException {
        // XML generieren
        exportFormat.saveSelection();
        // Selections are saved before any child model is reloaded by loadData. Afterwards the top
        // level is cleared and restored with null, so only the child models are refreshed,
        // following the restored parent selection.
        Element view = new Element("view");
        root.addContent(view);
        exportType(exportFormat, view);
        exportData(exportFormat, mySelected, view);
        exportFormat.viewPanel.clearSelection();
        exportFormat.restoreSelection(null);
    }

    /**
     * Recursion through exportLinkType nests a viewType inside each linkType, so the type block
     * mirrors the format tree. For example, view A with link L to view B gives viewType(A) >
     * linkTypes > linkType(L) > viewType(B).
     */
    private void exportType(XMLExportFormat exportFormat, Element view) {
        // Export Typobject
        Element viewType = new Element("viewType");
        view.addContent(viewType);

        Element viewName = new Element("viewName");
        viewType.addContent(viewName);
        viewName.addContent(exportFormat.vd.getViewName());

        // Null or empty arrays leave the element out entirely rather than writing an empty one.
        if (exportFormat.cds != null && exportFormat.cds.length > 0) {
            // Export Columns and their data
            exportColumns(exportFormat.cds, viewType);
        }
        if (exportFormat.format != null && exportFormat.format.length > 0) {
            // Are Child Views present? -> export links
            exportLinkTypes(exportFormat.format, viewType);
        }
    }

    private static void exportColumns(AbstractColumnDesc[] columnDescs, Element viewType) {
        Element columns = new Element("columns");
        viewType.addContent(columns);

        for (AbstractColumnDesc columnDesc : columnDescs) {
            exportColumn(columnDesc, columns);
        }
    }

    /**
     * The column name, not its label, is written, together with the descriptor's xmlType.
     */
    private static void exportColumn(AbstractColumnDesc columnDesc, Element columns) {
        Element col = new Element("col");
        columns.addContent(col);
        col.addContent(new Element("type").addContent(columnDesc.xmlType()));
        col.addContent(new Element("name").addContent(columnDesc.columnName));
    }

    private void exportLinkTypes(XMLExportFormat[] exportFormats, Element viewType) {
        Element linkTypes = new Element("linkTypes");
        viewType.addContent(linkTypes);

        for (XMLExportFormat exportFormat : exportFormats) {
            exportLinkType(exportFormat, linkTypes);
        }
    }

    private void exportLinkType(XMLExportFormat exportFormat, Element linkTypes) {
        Element linkType = new Element("linkType");
        linkTypes.addContent(linkType);
        linkType.addContent(new Element("linkName").addContent(exportFormat.ld.linkName));
        // Now call yourself in relation to export types
        exportType(exportFormat, linkType);
    }

    /**
     * Filter state is captured, cleared for the export and restored in finally, so an IOException
     * still restores it. With no selection, the row count is read after clearing; for example, 3
     * rows give indices 0, 1, 2.
     */
    private void exportData(XMLExportFormat exportFormat, int[] selected, Element view) throws IOException {
        Element contents = new Element("contents");
        view.addContent(contents);

        // If active Filterung of this Masks is, switch off
        SimpleFilterPanel filterPanel = (SimpleFilterPanel) exportFormat.viewPanel.getFilterPanel();
        List<AbstractFilter> s = null;
        if (filterPanel != null) {
            s = filterPanel.saveStatus();
        } else {
            // No filter panel -> empty list
            s = Collections.emptyList();
        }
        SimpleFilterPanel.clearStatus(s);
        try {
            // Rows numbers to export defined? Otherwise export all rows
            if (selected == null) {
                selected = IntStream.range(0, exportFormat.viewPanel.getViewModel().getRowCount()).toArray();
            }
            exportRows(selected, exportFormat, contents);
        } finally {
            SimpleFilterPanel.restoreStatus(s);
        }
    }

    /**
     * Exports the given rows, skipping rows whose keys were already exported
     *
     * @param rows rows to export
     * @exception IOException
     */
    private void exportRows(int[] rows, XMLExportFormat exportFormat, Element contents) throws IOException {
        // The set lives for one call, so duplicates are dropped within one row list only, such as
        // the children of one parent row, not across parents.
        Set<String> exportedRows = new HashSet<>();
        ViewModel model = exportFormat.viewPanel.getViewModel();

        for (int row : rows) {
            // Suppression of duplicate rows when exporting
            Object[] key = model.getKeys(row);

            // If in the meantime the line with the same keys was exported, continue
            if (!exportedRows.add(getKeyString(key))) {
                continue;
            }
            // The row is new, export it
            exportRow(exportFormat, row, contents);
        }
    }

    /**
     * Uses the key contents to an unique Stringed key
     */
    private static String getKeyString(Object[] key) {
        // For example, keys 12, "A" and null give "12/A/null", since Objects.toString turns null
        // into "null".
        return Stream.of(key).map(Objects::toString).collect(Collectors.joining("/"));
    }

    /**
     * A row element is always added, even when there are neither columns nor links, giving an
     * empty row.
     */
    private void exportRow(XMLExportFormat exportFormat, int row, Element contents) throws IOException {
        Element rowElement = new Element("row");
        contents.addContent(rowElement);

        // Are data columns present?
        if (exportFormat.cds != null && exportFormat.cds.length > 0) {
            exportRowData(exportFormat.cds, exportFormat.viewPanel, row, rowElement);
        }
        // another Tab?
        if (exportFormat.format != null && exportFormat.format.length > 0) {
            exportLinkData(exportFormat.format, row, rowElement);
        }
    }

    private static void exportRowData(AbstractColumnDesc[] columnDescs, ViewPanel viewPanel, int row, Element rowElement) {
        ViewModel model = viewPanel.getViewModel();
        // Export data
        Element data = new Element("data");
        rowElement.addContent(data);

        String viewName = viewPanel.getViewName();
        data.addContent(new Element("viewName").addContent(viewName));

        for (AbstractColumnDesc columnDesc : columnDescs) {
            // Values are read by the descriptor's own columnIndex, not by its position in the
            // array.
            Object value = model.getValueAt(row, columnDesc.columnIndex);
            String xml = columnDesc.xmlValue(model, row, value, true);
            Element valueElement = new Element("value").addContent(xml);
            data.addContent(valueElement);
        }
    }

    /**
     * Each child format gets its own contents block inside the same linkData. The child model is
     * reloaded for every parent row, and recursion continues as deep as the format tree.
     */
    private void exportLinkData(XMLExportFormat[] exportFormats, int parentRow, Element rowElement) throws IOException {
        // Export eventual Childern
        Element linkData = new Element("linkData");
        rowElement.addContent(linkData);

        for (XMLExportFormat exportFormat : exportFormats) {
            // Load the data of the link view and export all its rows
            loadData(exportFormat, parentRow);
            exportData(exportFormat, null, linkData);
        }
    }

    /**
     * The master row must be set before refresh so that the reload fetches the children of that
     * parent.
     */
    private static void loadData(XMLExportFormat exportFormat, int parentRow) throws IOException {
        ViewModel model = exportFormat.viewPanel.getViewModel();
        model.setMasterRow(parentRow);
        model.refresh();
    }
}
