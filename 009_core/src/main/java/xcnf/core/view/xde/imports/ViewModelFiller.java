package xcnf.core.view.xde.imports;

import de.fraunhofer.iosb.xcnf.viewexport.ColumnType;
import de.fraunhofer.iosb.xcnf.viewexport.DataColumnType;
import de.fraunhofer.iosb.xcnf.viewexport.DataType;
import de.fraunhofer.iosb.xcnf.viewexport.LinkType;
import de.fraunhofer.iosb.xcnf.viewexport.LinksType;
import de.fraunhofer.iosb.xcnf.viewexport.ViewMetadataType;

import jakarta.xml.bind.JAXBElement;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.core.io.Resource;

import xcnf.core.context.ViewContext;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.Condition;
import xcnf.core.xml.XMLElementHandler;

/**
 * Imports the rows of XDE files into the tables of their views: each row is written to the row
 * of the view with the same key, or to a new row, and saved. The rows are committed once the file
 * read first and all files it links are imported.
 * <p>
 * The files of the linked (detail) views are imported after the view that links them, so master
 * rows exist before their details; each file once. Without deferred links a linked view is read
 * as soon as the linking view ends; with deferred links all linked views are read after the view
 * read first and everything it links at the first level, level by level.
 */
public class ViewModelFiller implements RowImporter {

    protected final ViewContext context;

    /** The model of the view being imported. */
    protected ViewModel modelToFill;

    /**
     * False by default: a linked view is read as soon as the linking view ends.
     */
    private boolean linksDeferred;

    private final List<String> columnNames = new ArrayList<>();

    /** The linked files of the current view. */
    private final List<Resource> viewLinks = new ArrayList<>();

    /** The linked files waiting to be read, when links are deferred. */
    private final Deque<Resource> deferredLinks = new ArrayDeque<>();

    /** The files read or queued, by description. */
    private final Set<String> knownFiles = new HashSet<>();

    /** Depth of nested reads of linked files. */
    private int depth;

    public ViewModelFiller(final ViewContext context) {
        this.context = context;
    }

    public ViewModelFiller(final ViewContext context, final boolean linksDeferred) {
        this(context);
        this.linksDeferred = linksDeferred;
    }

    public final void setLinksDeferred(final boolean linksDeferred) {
        this.linksDeferred = linksDeferred;
    }

    @Override
    public void startNewView(final String viewname, final JAXBElement<ViewMetadataType> viewMetadata,
            final Resource importData) throws IOException {
        // Marks the file as read, so a link back to it, e.g. from a detail to its master, doesn't
        // read it again.
        knownFiles.add(importData.getDescription());
        modelToFill = ViewModelGenerators.generateViewModel(context, viewname);
        // Per view state; links of the previous view were taken over and cleared by its endView.
        columnNames.clear();
        viewLinks.clear();
        ViewMetadataType metadata = viewMetadata.getValue();
        if (metadata.getColumnMetadata() != null) {
            for (ColumnType column : metadata.getColumnMetadata().getColumn()) {
                columnNames.add(column.getName());
            }
        }
        if (metadata.getLinks() != null) {
            handleLinks(metadata.getLinks(), importData);
        }
    }

    /**
     * Notes the files of the linked views, to be read after this view.
     */
    protected void handleLinks(final LinksType links, final Resource importData) throws IOException {
        for (LinkType link : links.getLink()) {
            String href = link.getHref();
            // Links without an href have no file to read.
            if (href == null || href.isEmpty()) {
                continue;
            }
            // The fragment after '#' is dropped and the file resolved beside the one read, e.g.
            // "detail.xml#rows" gives detail.xml in the same directory.
            int hash = href.indexOf('#');
            String file = hash == -1 ? href : href.substring(0, hash);
            viewLinks.add(importData.createRelative(file));
        }
    }

    @Override
    public void handleElement(final JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException, IOException {
        Map<String, Object> dataMap = buildDataMap(element);
        fillDataIntoModel(dataMap);
        try {
            // Each row is saved at once and committed only when the outermost view ends.
            modelToFill.save(false);
        } catch (IOException exc) {
            // I/O failures pass unchanged; any other save failure carries the row's data and view
            // name.
            throw exc;
        } catch (Exception exc) {
            throw new XMLElementHandler.XMLHandlingException(
                    "can't save row " + dataMap + " of view " + modelToFill.getViewDesc().getViewName(), exc);
        }
    }

    @Override
    public void endView() throws IOException {
        // Copied and cleared first: a nested read calls startNewView and endView on this same
        // object and reuses viewLinks.
        List<Resource> links = new ArrayList<>(viewLinks);
        viewLinks.clear();
        for (Resource link : links) {
            // add is false for files already read or queued, so each file is read once, even when
            // links form a cycle.
            if (knownFiles.add(link.getDescription())) {
                if (linksDeferred) {
                    deferredLinks.add(link);
                } else {
                    readLinked(link);
                }
            }
        }
        // Only the outermost endView drains the queue; views read from it run at depth 1 and only
        // queue their links, so the files are read level by level.
        if (linksDeferred && depth == 0) {
            while (!deferredLinks.isEmpty()) {
                readLinked(deferredLinks.poll());
            }
        }
        // Every nested read has returned here; modelToFill is then the model of the last view
        // read, not that of the file read first.
        if (depth == 0) {
            // the rows of the file and of all files it links are saved: commit them together
            modelToFill.commit();
        }
    }

    private void readLinked(final Resource link) throws IOException {
        // A missing linked file is skipped without error.
        if (!link.exists()) {
            // the linking view's rows had no linked data
            return;
        }
        // Restored in finally, so depth stays right when a nested read fails.
        depth++;
        try {
            new ViewDataImport(this).read(link);
        } finally {
            depth--;
        }
    }

    /**
     * Converts the values of a row with the import readers of the model's columns; columns the
     * model doesn't have are left out.
     */
    protected Map<String, Object> buildDataMap(final JAXBElement<DataType> element) throws XMLElementHandler.XMLHandlingException {
        Map<String, Object> dataMap = new HashMap<>();
        for (DataColumnType column : element.getValue().getColumn()) {
            // Columns the model lacks are dropped; a key column missing from the file is then
            // matched with "is null".
            int columnIndex = getColumnIndex(column.getName());
            if (columnIndex == -1) {
                continue;
            }
            try {
                dataMap.put(column.getName(), modelToFill.getColumnDesc(columnIndex).readViewDataImportValue(column.getValue()));
            } catch (RuntimeException exc) {
                throw new XMLElementHandler.XMLHandlingException(
                        "invalid value '" + column.getValue() + "' of column " + column.getName(), exc);
            }
        }
        return dataMap;
    }

    /**
     * Loads the row with the key of the data, or inserts a new one, and writes the data into it;
     * the model's other columns keep their values.
     */
    protected void fillDataIntoModel(final Map<String, Object> dataMap) throws XMLElementHandler.XMLHandlingException, IOException {
        // Loads only the rows with the data's key, so row 0 is the existing row if there is one.
        modelToFill.refreshByTerm(buildWhereTerm(dataMap));
        int rowIndex = retrieveRowIndex();
        for (Map.Entry<String, Object> data : dataMap.entrySet()) {
            int columnIndex = getColumnIndex(data.getKey());
            // Entries naming columns the model lacks are skipped.
            if (columnIndex >= 0) {
                modelToFill.setValueAt(data.getValue(), rowIndex, columnIndex);
            }
        }
    }

    /**
     * @return the condition that finds the row with the key values of the data: each key column
     *         equal to its value, bound to the condition, or null when the value is missing
     * @throws XMLElementHandler.XMLHandlingException if the view has no key
     */
    protected Condition buildWhereTerm(final Map<String, Object> dataMap) throws XMLElementHandler.XMLHandlingException {
        StringBuilder where = new StringBuilder();
        List<Object> bindings = new ArrayList<>();
        // Key columns are joined with "and", e.g. keys ID and NR with ID=5 and NR absent give
        // "ID=? and NR is null" with bindings [5].
        for (int key : keyIndizes()) {
            if (where.length() > 0) {
                where.append(" and ");
            }
            AbstractColumnDesc columnDesc = modelToFill.getColumnDesc(key);
            Object value = dataMap.get(columnDesc.columnName);
            // "=?" bound to null matches no row in SQL, so a null key value needs "is null".
            if (value == null) {
                where.append(columnDesc.getColumnSQL()).append(" is null");
            } else {
                where.append(columnDesc.getColumnSQL()).append("=?");
                bindings.add(value);
            }
        }
        return Condition.of(where.toString(), bindings.toArray());
    }

    private int[] keyIndizes() throws XMLElementHandler.XMLHandlingException {
        int[] keys = modelToFill.getKeyIndizes();
        // Without a key the condition would be empty and couldn't single out a row, so the import
        // is refused.
        if (keys == null || keys.length == 0) {
            throw new XMLElementHandler.XMLHandlingException(
                    "view " + modelToFill.getViewDesc().getViewName() + " has no key to find imported rows");
        }
        return keys;
    }

    /**
     * @return the first row of the model, after it was loaded with the row of the key; a new row if
     *         there is none
     */
    protected int retrieveRowIndex() {
        // If several rows match the key, the first is written.
        return modelToFill.getRowCount() > 0 ? 0 : modelToFill.insertRow();
    }

    /**
     * @return the names of the columns of the view being imported, as the file lists them
     */
    protected List<String> getColumnNames() {
        return columnNames;
    }

    /**
     * @return the index of the column in the model, or -1
     */
    protected int getColumnIndex(final String columnName) {
        return modelToFill.findColumn(columnName);
    }
}
