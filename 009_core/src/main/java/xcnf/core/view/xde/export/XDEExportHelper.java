package xcnf.core.view.xde.export;

import com.ctc.wstx.api.InvalidCharHandler;
import com.ctc.wstx.stax.WstxOutputFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import xcnf.core.report.helper.ViewRowModel;
import xcnf.core.report.helper.ViewTableModel;
import xcnf.core.view.link.LinkDesc;

/**
 * All helper methods for writing a XDE XML structured view, that conforms with the view specification. This class does
 * not care about master-detail relationships.
 */
final class XDEExportHelper {

	private static final String SCHEMA_LOCATION = "ViewExport.xsd";

	private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

	private static final String XLINK_NAMESPACE = "http://www.w3.org/1999/xlink";

	private XDEExportHelper() {
		// static functions only
	}

	public static XMLStreamWriter startDocument(final OutputStream outputStream,
			final char invalidCharacterReplacement) throws XMLStreamException {
		// WstxOutputFactory is used to replace invalid characters while writing a view
		final XMLOutputFactory factory = new WstxOutputFactory();
		// Characters not allowed in XML are replaced by the given character instead of failing the
		// write.
		factory.setProperty("com.ctc.wstx.outputInvalidCharHandler",
				new InvalidCharHandler.ReplacingHandler(invalidCharacterReplacement));
		// The encoding given to the factory must match the one declared in the start document.
		final XMLStreamWriter writer = factory.createXMLStreamWriter(outputStream, "UTF-8");
		writer.writeStartDocument("UTF-8", "1.0");
		return writer;
	}

	public static void endDocument(final XMLStreamWriter writer) throws XMLStreamException {
		writer.writeEndDocument();
		writer.flush();
		// Closing the writer does not necessarily close the underlying stream, so callers close it
		// themselves.
		writer.close();
	}

	/**
	 * Ends all linked documents and closes their files.
	 */
	public static void endLinkedDocuments(final Collection<LinkViewDataExport> linkExporter)
			throws XMLStreamException, IOException {
		for (final LinkViewDataExport link : linkExporter) {
			link.endDocument();
		}
	}

	public static void writeViewExportStartElement(final XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement("viewExport");
		writer.writeDefaultNamespace("http://vendor.example/XCNF/ViewExport");
		writer.writeNamespace("xsi", XSI_NAMESPACE);
		writer.writeNamespace("xlink", XLINK_NAMESPACE);
		// The schema location pairs the default namespace with the schema file name, separated by
		// a space.
		writer.writeAttribute(XSI_NAMESPACE, "schemaLocation", "http://vendor.example/XCNF/ViewExport " + SCHEMA_LOCATION);
		writer.writeAttribute("version", "1.0");
	}

	public static void writeLink(final XMLStreamWriter writer, final String linkLocation) throws XMLStreamException {
		writer.writeStartElement("link");
		writer.writeAttribute(XLINK_NAMESPACE, "href", linkLocation);
		writer.writeAttribute(XLINK_NAMESPACE, "type", "simple");
		writer.writeEndElement();
	}

	public static void writeColumn(final XMLStreamWriter writer, final String columnName) throws XMLStreamException {
		writer.writeEmptyElement("column");
		writer.writeAttribute("name", columnName);
	}

	public static void writeViewDataStartElement(final XMLStreamWriter writer) throws XMLStreamException {
		writer.writeStartElement("viewData");
		// Columns with empty values are omitted from each row, as stated by this comment written
		// to the output.
		writer.writeComment("Contains only columns with not empty and not null values");
	}

	public static void writeViewStartElement(final XMLStreamWriter writer, final String viewName)
			throws XMLStreamException {
		writer.writeStartElement("view");
		writer.writeAttribute("viewName", viewName);
	}

	public static void writeColumnMetadata(final XMLStreamWriter writer, final ViewTableModel model,
			final ExportConfig config) throws XMLStreamException {
		writer.writeStartElement("columnMetadata");
		for (final String columnName : model.getColumnNames()) {
			if (config.isExportColumn(columnName)) {
				writeColumn(writer, columnName);
			}
		}
		writer.writeEndElement();
	}

	/**
	 * Writes the links for this model and exports the linked models, which are directly used by this view data.
	 * <p>
	 * Only the linked data, that is already exported using this model will be written. A completely export of linked view
	 * data should use a separated export of the detail view.
	 * </p>
	 */
	public static void writeLinks(final XMLStreamWriter writer, final ViewTableModel model, final ExportConfig config,
			final Map<String, LinkViewDataExport> linkExporterMap, final Path outputDirectory,
			final char invalidCharacterReplacement) throws XMLStreamException, IOException {
		// A mapper without a mapping is used, keeping detail view names unchanged.
		writeLinks(writer, model, config, linkExporterMap, outputDirectory, invalidCharacterReplacement,
				new ViewNameMapper(null));
	}

	/**
	 * Writes the links for this model and exports the linked models, which are directly used by this view data.
	 * <p>
	 * Only the linked data, that is already exported using this model will be written. A completely export of linked view
	 * data should use a separated export of the detail view.
	 * </p>
	 */
	public static void writeLinks(final XMLStreamWriter writer, final ViewTableModel model, final ExportConfig config,
			final Map<String, LinkViewDataExport> linkExporterMap, final Path outputDirectory,
			final char invalidCharacterReplacement, final ViewNameMapper mapper)
			throws XMLStreamException, IOException {
		final LinkDesc[] links = model.getLinkDescs();
		// No links element is written at all when the model has no links.
		if (links.length == 0) {
			return;
		}
		writer.writeStartElement("links");
		for (final LinkDesc link : links) {
			// Links without their own export configuration are neither referenced nor exported.
			if (hasLinkConfigFor(link.linkName, config)) {
				final String linkViewName = mapper.mapViewName(link.detailView);
				// The reference names the detail file and, after the hash, the view element inside
				// it, e.g. "Items.xml#Items".
				writeLink(writer, linkViewName + ".xml#" + linkViewName);

				// only the linked view data, that use this view will be exported
				if (!linkExporterMap.containsKey(link.linkName)) {
					// Creating the exporter immediately opens its file and writes its metadata,
					// which can recursively register nested link exporters in the same map.
					linkExporterMap.put(link.linkName, new LinkViewDataExport(outputDirectory,
							model.getLinkedModel(link.linkName), config.getLinkExportConfig(link.linkName),
							invalidCharacterReplacement, mapper, linkExporterMap));
				}
			}
		}
		writer.writeEndElement();
	}

	/**
	 * Writes all linked data of the linked views, which are exported for the given row of this view model.
	 */
	public static void writeLinkedData(final Map<String, LinkViewDataExport> linkExporter, final ViewRowModel row,
			final ExportConfig config) throws XMLStreamException, IOException {
		for (final Map.Entry<String, LinkViewDataExport> e : linkExporter.entrySet()) {
			// The map may hold exporters added by linked views, so each entry is checked against
			// the current configuration before its data is looked up in this row.
			if (hasLinkConfigFor(e.getKey(), config)) {
				e.getValue().addData(row.getLinkedModel(e.getKey()));
			}
		}
	}

	/**
	 * Determines if a export configuration is present for the given link name. Hence, the user wants to export the data by
	 * the link name.
	 *
	 * @param linkname
	 *            the link name to lookup
	 * @return if there is a export configuration
	 */
	private static boolean hasLinkConfigFor(final String linkname, final ExportConfig config) {
		final ExportConfig linkConfig = config.getLinkExportConfig(linkname);
		// A missing configuration means the link is not exported; the configuration's content is
		// not checked.
		return linkConfig != null;
	}

	public static void writeDataRow(final XMLStreamWriter writer, final ViewTableModel model, final ViewRowModel row,
			final ExportConfig config) throws XMLStreamException {
		writer.writeStartElement("row");
		writeRowData(writer, model, row, config);
		writer.writeEndElement(); // row
	}

	private static void writeRowData(final XMLStreamWriter writer, final ViewTableModel model, final ViewRowModel row,
			final ExportConfig config) throws XMLStreamException {
		writer.writeStartElement("data");
		// Column names come from the row's full model, while value formatting uses the given
		// model's column descriptions.
		for (final String columnName : row.getFullModel().getColumnNames()) {
			if (config.isExportColumn(columnName)) {
				writeColumnData(writer, model, row, columnName);
			}
		}
		writer.writeEndElement(); // data
	}

	private static void writeColumnData(final XMLStreamWriter writer, final ViewTableModel model, final ViewRowModel row,
			final String columnName) throws XMLStreamException {
		final String value = model.getColumnDesc(columnName).formatViewDataExportValue(row.getValueAt(columnName));

		// Empty formatted values produce no column element, keeping rows limited to columns that
		// hold data.
		if (value.isEmpty()) {
			return;
		}

		writer.writeStartElement("column");
		writer.writeAttribute("name", columnName);
		writer.writeCharacters(value);
		writer.writeEndElement();
	}
}
