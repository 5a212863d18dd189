package xcnf.core.view.export;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaders;

import xcnf.core.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;

/**
 * Reads the rows of a view from an XML file as {@link XMLExport} writes it (the first view of
 * the file; linked views are not read): the columns named in the file are looked up in the view,
 * and each row's values are read by the column's own reader ({@code xmlObject}).
 */
public final class XcnfXmlImport {

    private final Reader reader;
    private int[] columns = new int[0];

    public XcnfXmlImport(final Reader reader) {
        this.reader = reader;
    }

    /**
     * Reads the rows into a model.
     *
     * @param model the model to add the rows to, null for a new model of the view named in the file
     * @param context the context
     * @return the model with the rows added
     * @throws IOException if the file can't be read
     * @throws UserErrorException if the file is no XCNF export
     */
    public ViewModel importXml(final ViewModel model, final ViewContext context) throws IOException, UserErrorException {
        Document document;
        try {
            SAXBuilder builder = new SAXBuilder(XMLReaders.NONVALIDATING);
            // Entity references are not replaced by their contents, so the file is read without
            // loading anything it refers to.
            builder.setExpandEntities(false);
            document = builder.build(reader);
        } catch (JDOMException exc) {
            // Only unparsable XML becomes a user error; an IOException from the reader passes
            // through unchanged.
            throw new UserErrorException("Die Datei ist keine XCNF-Exportdatei: " + exc.getMessage());
        }
        Element view = document.getRootElement().getChild("view");
        Element viewType = view == null ? null : view.getChild("viewType");
        if (viewType == null) {
            throw new UserErrorException("Die Datei enthält keine View.");
        }
        String viewName = viewType.getChildTextTrim("viewName");
        // A given model is used as it is; the view name in the file matters only when a new model
        // is generated.
        ViewModel target = model != null ? model
                : ViewModelGenerator.generator(context).viewName(viewName).noData().generateViewModel();

        Element columnsElement = viewType.getChild("columns");
        List<Element> cols = columnsElement == null ? List.of() : columnsElement.getChildren("col");
        columns = new int[cols.size()];
        for (int i = 0; i < cols.size(); i++) {
            // The value at position i of a row belongs to file column i, so this index maps it
            // into the model; -1 marks a column the view doesn't have.
            columns[i] = target.findColumn(cols.get(i).getChildTextTrim("name"));
        }

        Element contents = view.getChild("contents");
        if (contents != null) {
            // Listeners are off while rows are inserted and are switched on again in finally, even
            // if a column's reader throws.
            target.setListenersDisabled(true);
            try {
                for (Element row : contents.getChildren("row")) {
                    Element data = row.getChild("data");
                    if (data == null) {
                        continue;
                    }
                    List<Element> values = new ArrayList<>(data.getChildren("value"));
                    int newRow = target.insertRow();
                    // Values beyond the listed columns are ignored, and a row with fewer values
                    // leaves its remaining cells unset.
                    for (int i = 0; i < values.size() && i < columns.length; i++) {
                        if (columns[i] == -1) {
                            continue;
                        }
                        AbstractColumnDesc columnDesc = target.getColumnDesc(columns[i]);
                        target.setValueAt(columnDesc.xmlObject(values.get(i).getText()), newRow, columns[i]);
                    }
                }
            } finally {
                target.setListenersDisabled(false);
            }
        }
        return target;
    }

    /**
     * @return for each column of the file its index in the model read into, -1 for a column the
     *         view doesn't have
     */
    public int[] getColumns() {
        return columns.clone();
    }
}
