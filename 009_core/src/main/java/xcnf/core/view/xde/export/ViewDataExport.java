/*
 * Writes one view model as an XML view export to a file in the output directory and, for each
 * configured link, drives a separate exporter that writes the linked view's rows to its own file.
 * All public export overloads funnel into the private static export, which builds a fresh
 * instance, so the map of link exporters lives for one export only. Within writeView, metadata
 * must be written before data: writing the links fills the link exporter map, and each row's
 * linked data is then routed through that map. The master document is ended first and the linked
 * documents afterwards; IO and XML failures surface as ExportException.
 */
package xcnf.core.view.xde.export;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import xcnf.core.report.helper.SimpleViewTableModel;
import xcnf.core.report.helper.ViewRowModel;
import xcnf.core.report.helper.ViewTableModel;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.view.model.ViewModel;

/**
 * Responsible for exporting a view.
 * <p>
 * This export can either be the just replacement for a simple export of a view, or a export of a view which containing
 * links to other views only for master-detail relationships. Only linked view data which used directly in the context
 * of the master view can be exported. If all other application data should be included, the view has to be exported
 * directly as master view.
 * </p>
 */
public final class ViewDataExport {
	/**
	 * Characters that XML cannot hold are written as this space through the replacing handler set
	 * up in startDocument.
	 */
	private static final char DEFAULT_INVALID_CHARACTER_REPLACEMENT = ' ';

	private final Path outputDirectory;

	private final char invalidCharacterReplacement;

	/** Contains one exporter for each link name. */
	private final Map<String, LinkViewDataExport> linkExporter = new HashMap<>();

	/**
	 * Decides which columns are written and, through its per-link configs, which links are
	 * followed.
	 */
	private final ExportConfig config;

	/**
	 * Supplies the names used both for output file names and for the viewName attribute.
	 */
	private final ViewNameMapper viewNameMapper;

	private ViewDataExport(final Path outputDirectory, final ExportConfig config,
			final char invalidCharacterReplacement, final Map<String, String> viewNameMapping) {
		this.outputDirectory = outputDirectory;
		this.invalidCharacterReplacement = invalidCharacterReplacement;
		this.config = config;
		viewNameMapper = new ViewNameMapper(viewNameMapping);
	}

	/**
	 * Start the export process as a master view.
	 */
	private void exportModel(final ViewTableModel viewModel, final String viewFileName,
			final ProgressTracker tracker) throws IOException, XMLStreamException {
		// prefer user selected file name over model name
		final Path outFile;
		// A chosen name wins over the mapped name. For example, "orders" gives orders.xml, while
		// null or "" falls back to the mapped view name plus ".xml".
		if (viewFileName != null && !viewFileName.isEmpty()) {
			outFile = outputDirectory.resolve(viewFileName + ".xml");
		} else {
			outFile = outputDirectory.resolve(viewNameMapper.getViewNameFor(viewModel) + ".xml");
		}
		// The try-with-resources closes the master file's stream once writing ends or fails.
		try (final OutputStream outStream = Files.newOutputStream(outFile)) {
			writeXml(outStream, invalidCharacterReplacement, viewModel, tracker);
			outStream.flush();
		}
	}

	private static void export(final ViewTableModel view, final ExportConfig config, final Path outputDirectory,
			final char invalidCharacterReplacement, final Map<String, String> viewNameMap, final String viewFileName,
			final ProgressTracker tracker) throws ExportException {

		// A new instance per call keeps link exporters from one export out of the next.
		final ViewDataExport exporter = new ViewDataExport(outputDirectory, config, invalidCharacterReplacement,
				viewNameMap);
		try {
			exporter.exportModel(view, viewFileName, tracker);
		} catch (IOException | XMLStreamException exc) {
			// Both checked failures are wrapped, and since ExportException is an IOException,
			// callers may catch it as either.
			throw new ExportException("Export failed", exc);
		}
	}

	public static void export(final ViewModel view, final int[] selectedRows, final ExportConfig config,
			final Path outputDirectory) throws ExportException {
		// Passes null mapping and file name to the six-argument overload, which adds an idle
		// tracker.
		export(view, selectedRows, config, outputDirectory, null, null);
	}

	public static void export(final ViewModel view, final int[] selectedRows, final ExportConfig config,
			final Path outputDirectory, final ProgressTracker tracker) throws ExportException {
		// With a null file name, the output file is named after the mapped view name.
		export(view, selectedRows, config, outputDirectory, null, null, tracker);
	}

	public static void export(final ViewModel view, final int[] selectedRows, final ExportConfig config,
			final Path outputDirectory, final Map<String, String> viewNameMap, final String viewFileName,
			final ProgressTracker tracker) throws ExportException {
		// The table model is built from only the selected rows of the view.
		export(new SimpleViewTableModel(view, selectedRows), config, outputDirectory,
				DEFAULT_INVALID_CHARACTER_REPLACEMENT, viewNameMap, viewFileName, tracker);
	}

	public static void export(final ViewModel view, final int[] selectedRows, final ExportConfig config,
			final Path outputDirectory, final Map<String, String> viewNameMap, final String viewFileName)
			throws ExportException {
		export(view, selectedRows, config, outputDirectory, viewNameMap, viewFileName, ProgressTracker.idle());
	}

	public static void export(final ViewModel view, final int[] selectedRows, final ExportConfig config,
			final Path outputDirectory, final Map<String, String> viewNameMap) throws ExportException {
		export(view, selectedRows, config, outputDirectory, viewNameMap, null);
	}

	public static void export(final ViewModel view, final Path outputDirectory) throws ExportException {
		// An empty mapping, so view names are used as the model supplies them.
		export(view, outputDirectory, Map.of());
	}

	public static void export(final ViewModel view, final Path outputDirectory, final Map<String, String> viewNameMap)
			throws ExportException {
		// Exports every row, with a config built from the model's own view name.
		final ViewTableModel model = new SimpleViewTableModel(view);
		export(model, new ExportConfig(model.getViewName()), outputDirectory, DEFAULT_INVALID_CHARACTER_REPLACEMENT,
				viewNameMap, null, ProgressTracker.idle());
	}

	private void writeXml(final OutputStream outStream, final char invalidCharacterReplacement,
			final ViewTableModel view, final ProgressTracker tracker) throws XMLStreamException, IOException {
		// write the master view, then close all linked view files
		final XMLStreamWriter writer = XDEExportHelper.startDocument(outStream, invalidCharacterReplacement);
		writeViewExport(writer, view, tracker);
		XDEExportHelper.endDocument(writer);
		// Linked files stay open while master rows are written, since each row may append to them;
		// only now are their documents ended and their streams closed.
		XDEExportHelper.endLinkedDocuments(linkExporter.values());
	}

	private void writeViewExport(final XMLStreamWriter writer, final ViewTableModel view,
			final ProgressTracker tracker) throws XMLStreamException, IOException {
		XDEExportHelper.writeViewExportStartElement(writer);
		writeView(writer, view, tracker);
		writer.writeEndElement();
	}

	private void writeView(final XMLStreamWriter writer, final ViewTableModel model, final ProgressTracker tracker)
			throws XMLStreamException, IOException {
		XDEExportHelper.writeViewStartElement(writer, viewNameMapper.getViewNameFor(model));
		// Must run before writeViewData, because writeLinks registers the link exporters that
		// writeLinkedData iterates. In the other order that map would be empty and no linked rows
		// would be written.
		writeViewMetadata(writer, model);
		writeViewData(writer, model, tracker);
		writer.writeEndElement();
	}

	/** Write all data rows. */
	private void writeViewData(final XMLStreamWriter writer, final ViewTableModel model, final ProgressTracker tracker)
			throws XMLStreamException, IOException {
		XDEExportHelper.writeViewDataStartElement(writer);
		// The tracker's maximum is the row count, and it advances by one per row.
		tracker.setMaximum(model.getRowCount());
		for (final ViewRowModel row : model) {
			XDEExportHelper.writeDataRow(writer, model, row, config);
			// Hands this row's linked models to each configured link exporter, which skips rows
			// whose non-empty key values were already written.
			XDEExportHelper.writeLinkedData(linkExporter, row, config);
			tracker.increaseValue();
		}
		writer.writeEndElement();
	}

	/** Writes associated views, links and columns. */
	private void writeViewMetadata(final XMLStreamWriter writer, final ViewTableModel model)
			throws XMLStreamException, IOException {
		writer.writeStartElement("viewMetadata");
		// Emits a links element only when the model has link descriptors, and creates each link's
		// exporter once per link name.
		XDEExportHelper.writeLinks(writer, model, config, linkExporter, outputDirectory, invalidCharacterReplacement,
				viewNameMapper);
		XDEExportHelper.writeColumnMetadata(writer, model, config);
		writer.writeEndElement();
	}

	public static final class ExportException extends IOException {
		private static final long serialVersionUID = 1L;

		public ExportException(String message, Throwable cause) {
			super(message, cause);
		}

		public ExportException(Throwable cause) {
			super(cause);
		}
	}

}
