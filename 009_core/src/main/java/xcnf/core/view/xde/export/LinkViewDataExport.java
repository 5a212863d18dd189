package xcnf.core.view.xde.export;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import xcnf.core.report.helper.ViewRowModel;
import xcnf.core.report.helper.ViewTableModel;

/**
 * Responsible for exporting linked views (same file location for multiple views) and <b>only</b> the needed data, that
 * is used by the master view. All everything should be included with an separated export and used by file linkage.
 */
class LinkViewDataExport {

	private final OutputStream outStream;

	private final XMLStreamWriter writer;

	/** Contains the key values for this exporter. */
	private final Set<String> keyValues = new HashSet<>();

	private final Map<String, LinkViewDataExport> linkExporters;

	private final ExportConfig config;

	private final Path outDirectory;

	private final char invalidCharacterReplacement;

	private final ViewNameMapper viewNameMapper;

	public LinkViewDataExport(final Path outDirectory, final ViewTableModel viewModel, final ExportConfig config,
			final char invalidCharacterReplacement, final ViewNameMapper mapper,
			final Map<String, LinkViewDataExport> linkExporters) throws IOException, XMLStreamException {
		this.config = config;
		this.outDirectory = outDirectory;
		this.invalidCharacterReplacement = invalidCharacterReplacement;
		this.linkExporters = linkExporters;
		this.viewNameMapper = mapper;
		// The linked file name comes from the mapped view name, so two links mapping to the same
		// name would open the same file twice.
		final Path outFile = this.outDirectory.resolve(mapper.getViewNameFor(viewModel) + ".xml");
		outStream = Files.newOutputStream(outFile);
		writer = XDEExportHelper.startDocument(outStream, invalidCharacterReplacement);
		// The header, metadata and opening viewData element are written at construction; rows
		// follow through addData and the open elements are closed only by endDocument.
		writeXml(viewModel);
	}

	private void writeXml(final ViewTableModel model) throws XMLStreamException, IOException {
		XDEExportHelper.writeViewExportStartElement(writer);
		XDEExportHelper.writeViewStartElement(writer, viewNameMapper.getViewNameFor(model));
		writer.writeStartElement("viewMetadata");
		// The same shared map is passed down, so links of this linked view register their own
		// exporters beside those of the master view.
		XDEExportHelper.writeLinks(writer, model, config, linkExporters, outDirectory, invalidCharacterReplacement,
				viewNameMapper);
		XDEExportHelper.writeColumnMetadata(writer, model, config);
		writer.writeEndElement();
		XDEExportHelper.writeViewDataStartElement(writer);
	}

	/**
	 * Add only the not already exported data to the export.
	 * <p>
	 * The data is identified by the key values. If key values are not found, then the data will be included anyway.
	 * </p>
	 *
	 * @param viewModel
	 *            the linked data model
	 */
	public void addData(final ViewTableModel viewModel) throws XMLStreamException, IOException {
		for (final ViewRowModel row : viewModel) {
			final Object[] keys = row.getKeyValues();
			// Rows are deduplicated by the string form of their key values, so a detail row linked
			// from several master rows is written only once per link file. Rows without key values
			// cannot be identified and are always written, even if repeated.
			if (keys.length == 0 || keyValues.add(Arrays.toString(keys))) {
				XDEExportHelper.writeDataRow(writer, viewModel, row, config);
				// Nested links are written only for newly added rows, so detail data of an already
				// exported row is not exported a second time.
				XDEExportHelper.writeLinkedData(linkExporters, row, config);
			}
		}
	}

	/**
	 * Closes the three elements opened in writeXml in reverse order; calling it before all rows
	 * are added cuts the file short.
	 */
	public void endDocument() throws XMLStreamException, IOException {
		writer.writeEndElement(); // end viewData
		writer.writeEndElement(); // end view
		writer.writeEndElement(); // end viewExport
		XDEExportHelper.endDocument(writer);
		// The writer is closed by endDocument, but the stream opened in the constructor is closed
		// here explicitly.
		outStream.close();
	}

}
