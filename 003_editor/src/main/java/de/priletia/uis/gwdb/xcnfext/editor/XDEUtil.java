package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.fw.FWException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Stream;

import xcnf.core.context.ViewContext;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.FileTools;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.xde.export.ExportConfig;
import xcnf.core.view.xde.export.ViewDataExport;

public class XDEUtil {
	private static final String PROPFILE_NAME = "properties.txt";

	private XDEUtil() {
		// prevent instantiation
	}
	
	public static void doXDEExport(String fileName, int[] rowsToExport, ViewModel viewModel, XDEExportConfig config, ProgressTracker tracker) throws IOException {
		final String zipDirName = config.getDirName();
		FileTools.writeToNewZipFileSystem(Paths.get(fileName), zipFS -> {
			int[] exportRows = rowsToExport;
			
			Path outDirectory = zipFS.getPath("/", zipDirName);
			Files.createDirectories(outDirectory);
			
			final ViewModel modelToExport;
			
			String entryLink = config.getEntryLink();
			// With an entry link the selected rows become master rows of a derived model, so the
			// row filter applies to the master view, not to the exported one.
			if (entryLink != null) {
				modelToExport = ViewModelGenerators.generateViewModel(viewModel.getViewContext(), viewModel, entryLink);
				// A null selection means all rows, so every index 0..rowCount-1 becomes a master
				// row, e.g. rowCount 3 gives {0, 1, 2}.
				if (exportRows == null) {
					int[] rows = new int[viewModel.getRowCount()];
					for (int i = 0; i < rows.length; ++i) {
						rows[i] = i;
					}
					modelToExport.setMasterRows(rows);
				}
				else {
					modelToExport.setMasterRows(exportRows);
				}
				// Refresh must follow setMasterRows so the derived model reflects the new master
				// rows before export.
				modelToExport.refresh();
				
				// from now on, we export all rows of derived model
				exportRows = null;
			}
			else {
				modelToExport = viewModel;
			}
			
			ViewDataExport.export(
					modelToExport,
					exportRows,
					config.getConfig(),
					outDirectory,
					tracker);
			
			storeProperties(zipFS, config.getProperties());
		});
	}
	
	/**
	 * Exports the specified viewModel into zip files containing
	 * only the specified rows with identical column values for
	 * each group.
	 * 
	 * @param groups list of rows grouped by column values, each group becomes a separate export file
	 * @param viewModel model to export, all rows must be displayed in the model
	 * @param config export configuration
	 * @param tracker progress tracker
	 * @throws IOException in case of I/O errors
	 */
	public static void doXDEExport(Iterable<Group> groups, ViewModel viewModel, XDEExportConfig config, ProgressTracker tracker) throws IOException {
		// The derived model is built once and reused for every group, with only its master rows
		// reset per group.
		final ViewModel modelToExport;
		
		String entryLink = config.getEntryLink();
		if (entryLink != null) {
			modelToExport = ViewModelGenerators.generateViewModel(viewModel.getViewContext(), viewModel, entryLink);
		}
		else {
			modelToExport = viewModel;
		}
		
		final String zipDirName = config.getDirName();
		for (Group group : groups) {
			final int[] groupRows = group.toIntArray();
			final int[] rowsToExport;
			// Reference comparison tells whether a derived model was generated for an entry link.
			if (modelToExport != viewModel) {
				modelToExport.setMasterRows(groupRows);
				modelToExport.refresh();
				
				rowsToExport = null; // ignore filter below entryLink
			}
			else {
				rowsToExport = groupRows;
			}
			
			// The group name is used directly as the path of the zip file to write, so each group
			// needs a distinct name or earlier files are overwritten.
			final String exportFileName = group.getName();			
			
			FileTools.writeToNewZipFileSystem(Paths.get(exportFileName), zipFS -> {				
				Path outDirectory = zipFS.getPath("/", zipDirName);
				Files.createDirectories(outDirectory);
				
				ViewDataExport.export(
						modelToExport,
						rowsToExport,
						config.getConfig(),
						outDirectory,
						tracker);
				
				storeProperties(zipFS, config.getProperties());
			});
		}
	}

	/**
	 * Exports all rows of viewModel; the entry link in config is not applied here.
	 */
	public static void doXDEExport(String fileName, ViewModel viewModel, XDEExportConfig config, ProgressTracker tracker) throws IOException {
		final String zipDirName = config.getDirName();
		FileTools.writeToNewZipFileSystem(Paths.get(fileName), zipFS -> {
			Path outDirectory = zipFS.getPath("/", zipDirName);
			Files.createDirectories(outDirectory);
			ViewDataExport.export(
					viewModel,
					null,
					config.getConfig(),
					outDirectory,
					tracker);
			
			storeProperties(zipFS, config.getProperties());
		});
	}
	
	/**
	 * Exports each view from the specified list unfiltered.
	 * 
	 * @param fileName path of the zip file to create
	 * @param zipDirName directory within the zip file receiving the exported data
	 * @param ctx view context used to generate the view models
	 * @param viewNames names of the views to export
	 * @throws IOException in case of I/O errors
	 */
	public static void doXDEExport(String fileName, String zipDirName, ViewContext ctx, List<String> viewNames) throws IOException {
		FileTools.writeToNewZipFileSystem(Paths.get(fileName), zipFS -> {
			Path outDirectory = zipFS.getPath("/", zipDirName);
			Files.createDirectories(outDirectory);
			
			for (String viewName : viewNames) {
				ViewModel model = ViewModelGenerators.generateViewModel(ctx, viewName);
				ViewDataExport.export(
						model,
						null,
						new ExportConfig(viewName, new String[]{}),
						outDirectory);
			}
		});
	}

	/**
	 * Opens a zip file for reading. Throws a descriptive generic FWException if this file
	 * cannot be accessed with an appropriate root cause.
	 * 
	 * @param importPath path of the zip file
	 * @return zip file system of the opened file
	 * @throws FWException if the file cannot be read or opened as zip
	 */
	public static FileSystem openZIP(final Path importPath) throws FWException {
		// Any failure, whether missing file, lock or a non-zip format, is reported as the same
		// invalid-file FWException with the cause kept.
		try {
			// check if archive is readable
			try(InputStream reader = Files.newInputStream(importPath)) {
				// Reading one byte forces an early access error before the zip file system is
				// opened.
				reader.read();
			}
			
			//creates zip filesystem instance
			return FileTools.newZipFileSystem(importPath);
		} catch (Exception ex) {
			throw invalidImportFile(importPath, ex);
		}
	}

	/**
	 * Builds, but does not throw, an error for a zip lacking the expected import directory; the
	 * first directory found at the root is named as a hint to what the file contains.
	 */
	public static FWException importDirNotFound(FileSystem zipFS, final Path importPath) {
		Path rootDir = zipFS.getPath("/");
		if (!Files.exists(rootDir)) {
			return invalidImportFile(importPath, null);
		}
		
		try {
			try (Stream<Path> stream = Files.list(rootDir)) {
				Optional<Path> found = stream.filter(path -> {
					return Files.isDirectory(path);
				}).findFirst();
				
				StringBuilder message = new StringBuilder("Die Datei ist für den Import nicht geeignet:\n").append(importPath);
				if (found.isPresent()) {
					message.append("\nInhalt: ").append(found.get());
				}
				
				return new FWException(message.toString());
			}
		} catch (IOException ex) {
			return invalidImportFile(importPath, ex);
		}
	}
	
	/**
	 * A null cause yields a message without the word for locked, since no underlying error is
	 * known.
	 */
	public static FWException invalidImportFile(final Path importPath, Throwable cause) {
		if (cause == null) {
			return new FWException("Datei nicht lesbar oder ungültiges Format: \n" + importPath);
		}
		return new FWException("Datei nicht lesbar, gesperrt oder ungültiges Format: \n" + importPath, cause);
	}

	public static void storeProperties(FileSystem zipFS, Properties props) throws IOException {
		if (props == null) {
			return;
		}
		// Written at the zip root, beside the export directory, and read back by loadProperties.
		Path path = zipFS.getPath("/", PROPFILE_NAME);
		try (BufferedWriter writer = Files.newBufferedWriter(path)) {
			// The empty comment argument still makes Properties.store write a comment line
			// followed by a timestamp line.
			props.store(writer, "");
		}		
	}
	
	/**
	 * Returns empty properties when the zip has no properties file, never null.
	 */
	public static Properties loadProperties(FileSystem zipFS) throws IOException {
		Properties result = new Properties();
		Path path = zipFS.getPath("/", PROPFILE_NAME);
		if (Files.exists(path)) {
			try (BufferedReader reader = Files.newBufferedReader(path)) {
				result.load(reader);
			}		
		}
		return result;
	}
	
	/**
	 * Named set of row indices exported together into one zip file named after the group.
	 */
	public static class Group {
		private final String mName;
		private final List<Integer> mList;
		
		public Group(String name, int initialCapacity) {
			mName = name;
			mList = new ArrayList<>(initialCapacity);
		}
		
		public final String getName() {
			return mName;
		}

		public void addRow(int rowIndex) {
			mList.add(rowIndex);
		}

		/**
		 * Returns the live list, so changes made through it alter the group.
		 */
		public final List<Integer> getRows() {
			return mList;
		}
		
		public int[] toIntArray() {
			return mList.stream().mapToInt(Integer::intValue).toArray();
		}		
		
	}	
}
