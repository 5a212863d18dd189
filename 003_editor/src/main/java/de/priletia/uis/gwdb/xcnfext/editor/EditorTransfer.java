/*
 * Builds the export configuration trees for each editor data category and reads exported ZIP
 * archives back in. Two factories fix the flags `fromEditor`, `exportDokumente` and
 * `exportMesswerte`, and `createExportConfig` uses them to decide the shape of the `ExportConfig`
 * tree. The export methods then pass that tree to XDEUtil. To import, the archive is opened as a
 * file system and the category is taken from the first category directory found in it. Each file
 * in that directory is then handed, by its view name, to a RowImporter. `importFile` records the
 * handled view names in `importedViewNames`, and the cleaning methods delete rows, either table by
 * table or by IDs read from an archive.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.xfw.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.xde.export.ExportConfig;
import xcnf.core.view.xde.imports.RowImporter;
import xcnf.core.view.xde.imports.ViewDataImport;

public class EditorTransfer {
	public static final String VIEW_NAME_MST = "GW_MST_GESAMT";
	public static final String VIEW_NAME_EWS = "GW_MO_EWS";
	public static final String VIEW_NAME_MW = "GW_MO";
	public static final String VIEW_NAME_PARAM = "GW_PARAMLISTE_EDITOR";
	private static final String VIEW_NAME_EXPORT_MESSORT = "EXP_GW_MESSORT";
	public static final String VIEW_NAME_EXPORT_AUFTRAG = "EXP_GW_AUFTRAG";
	public static final String VIEW_NAME_EXPORT_DOKUMENTE = "EXP_GW_DOKUMENT";
	public static final String VIEW_NAME_EXPORT_GWLEITER = "EXP_GW_ZUORD_MO_GWLEITER";
	private static final String VIEW_NAME_EXPORT_PARAMLISTE_EDITOR = "EXP_GW_PARAMLISTE_EDITOR";
	private static final String VIEW_NAME_EXPORT_PARAMLISTE = "EXP_GW_PARAMETERLISTE";
	public static final String VIEW_NAME_EXPORT_PARAM_OLD = "GW_PARAMETERLISTE";

	private static Map<String, String> VIEW_NAME_MAPPING_PARAM = new HashMap<>();
	private static Map<String, String> VIEW_NAME_MAPPING_MW_AUFTRAG;
	// maps view names found in an import file to the views they are imported into
	static {
		VIEW_NAME_MAPPING_PARAM.put(VIEW_NAME_EXPORT_PARAM_OLD, VIEW_NAME_EXPORT_PARAMLISTE_EDITOR);
		VIEW_NAME_MAPPING_PARAM.put("GW_ZUORD_PL_PARAMETER", "EXP_GW_ZUORD_PL_PARAM_EDITOR");
		VIEW_NAME_MAPPING_MW_AUFTRAG = new HashMap<>();
		VIEW_NAME_MAPPING_MW_AUFTRAG.put(VIEW_NAME_EXPORT_PARAM_OLD, "EXP_GW_PARAMETERLISTE");
		VIEW_NAME_MAPPING_MW_AUFTRAG.put("GW_ZUORD_PL_PARAMETER", "EXP_GW_ZUORD_PL_PARAMETER");
	}

	/**
	 * Each constant names the top-level archive directory its export is written to and looked up
	 * in; the import methods try constants in declaration order, so that order decides which
	 * category wins when an archive holds several directories.
	 */
	public enum Category {
		MST("mstEditorExport"), EWS("ewsEditorExport"), MW("mwEditorExport"), MW_AUFTRAG("auftragEditorExport"),
		PARAM("paramEditorExport");

		private String dataDirName;

		private Category(String dirName) {
			this.dataDirName = dirName;
		}

		/**
		 * MW and MW_AUFTRAG share one display view.
		 */
		public String getDisplayViewName() {
			switch (this) {
			case EWS:
				return VIEW_NAME_EWS;
			case MST:
				return VIEW_NAME_MST;
			case MW:
			case MW_AUFTRAG:
				return VIEW_NAME_MW;
			case PARAM:
				return VIEW_NAME_PARAM;
			default:
				throw new IllegalArgumentException();
			}
		}

		/**
		 * Returns null for MST, EWS and MW; `importFile` passes the result to the importer
		 * unchanged, so those categories import without renaming.
		 */
		private Map<String, String> getViewnameMapping() {
			switch (this) {
			case MW_AUFTRAG:
				return VIEW_NAME_MAPPING_MW_AUFTRAG;
			case PARAM:
				return VIEW_NAME_MAPPING_PARAM;
			default:
				return null;
			}
		}

		public Optional<String> getAdditionalViewName() {
			return Optional.empty();
		}

		/**
		 * Used only by `cleanData`: MST, EWS, MW and MW_AUFTRAG all return the same 25-table list,
		 * so cleaning any of them empties the tables of all four.
		 */
		private String[] getTableNames() {
			switch (this) {
			case EWS:
			case MST:
			case MW:
				return GROUP_MST_TABLE_NAMES;
			case MW_AUFTRAG:
				return GROUP_MST_TABLE_NAMES;
			case PARAM:
				return GROUP_PARAM_TABLE_NAMES;
			default:
				return new String[0];
			}
		}

		/**
		 * True when both categories clean the same table list: any two of MST, EWS, MW and
		 * MW_AUFTRAG overlap, while PARAM overlaps only itself. For example, MW.overlaps(MST) is
		 * true and MW.overlaps(PARAM) is false.
		 */
		public boolean overlaps(Category otherCat) {
			switch (this) {
			case EWS:
			case MST:
			case MW:
				return otherCat != PARAM;
			case MW_AUFTRAG:
				return otherCat != PARAM;
			case PARAM:
				return otherCat == PARAM;
			default:
				return false;
			}
		}

	}

	private static final String[] GROUP_PARAM_TABLE_NAMES = { "GW_ZUORD_PL_PARAM_EDITOR", "GW_PARAMLISTE_EDITOR" };
	/**
	 * `deleteData` issues its deletes in this array order.
	 */
	private static final String[] GROUP_MST_TABLE_NAMES = { "GW_MESSWERT_GUETE", "GW_MESSWERT_MENGE", "GW_PROBENAHME",
			"GW_MESSREIHENKOPF", "GW_ZUORD_DOK_MO", "GW_ZUORD_DOK_AU", "GW_ZUORD_DOK_MP", "GW_ZUORD_DOK_PN",
			"GW_DOKUMENT", "GW_ZUORD_MO_FILTERSTRECKE", "GW_ZUORD_MO_AQUIFER", "GW_ZUORD_MO_GWLEITER",
			"GW_ZUORD_MP_HOEHE", "GW_ZUORD_AU_HYDRO", "GW_ZUORD_AU_HYDRO_LGRB", "GW_ZUORD_AU_NUTZUNG",
			"GW_ZUORD_AU_VERFUELLUNG", "GW_ZUORD_MESSORT_AUFSCHLUSS", "GW_PROBENAHMESTELLE", "GW_MESSPUNKT",
			"GW_AUFSCHLUSS", "GW_MESSORT",
			"GW_AUFTRAG", "GW_ZUORD_PL_PARAMETER", "GW_PARAMETERLISTE" };

	private static final String SELECT_EDITOR_KEYLISTS = "select VIEW_NAME from SELDATOR_KEYLISTS";
	private static final String EDITOR_KEYLISTS_DATA_DIR_NAME = "keylistsEditorExport";
	private static final String EXPORT_LINK_NAME = "EXPORT";

	/**
	 * Editor exports carry document links and measurement-value links.
	 */
	public static EditorTransfer fromEditor() {
		EditorTransfer result = new EditorTransfer(true);
		result.exportDokumente = true;
		result.exportMesswerte = true;
		return result;
	}

	/**
	 * Application exports leave out document and measurement-value links.
	 */
	public static EditorTransfer fromApplication() {
		EditorTransfer result = new EditorTransfer(false);
		result.exportDokumente = false;
		result.exportMesswerte = false;
		return result;
	}

	private boolean exportDokumente;
	private boolean exportMesswerte;
	/**
	 * Read when each messort config is built, so columns must be added before `createExportConfig`
	 * is called to take effect.
	 */
	private final List<String> exportMessortIgnoreColumns = new ArrayList<>();
	private final boolean fromEditor;

	private EditorXDEImporter xdeImporter;

	/**
	 * Cleared at the start of each real `importFile` run and filled by the importer;
	 * `getImportedViewNames` hands out this same set.
	 */
	private final Set<String> importedViewNames = new HashSet<>();

	protected EditorTransfer(boolean fromEditor) {
		this.fromEditor = fromEditor;
	}

	public void addMessortExportIgnoreColumns(List<String> ignoreColumns) {
		this.exportMessortIgnoreColumns.addAll(ignoreColumns);
	}

	/**
	 * Builds a fresh root node on each call, so links added by one category never leak into
	 * another.
	 */
	private ExportConfig initExportConfigMO() {
		ExportConfig config = new ExportConfig(VIEW_NAME_EXPORT_MESSORT);
		if (!exportMessortIgnoreColumns.isEmpty()) {
			config.addIgnoreColumns(exportMessortIgnoreColumns.toArray(new String[exportMessortIgnoreColumns.size()]));
		}
		return config;
	}

	/**
	 * Returns the assignment node, not the Aufschluss node, so callers link the Aufschluss data in
	 * through EXP_GW_ZUORD_MESSORT_AUFSCHLUSS.
	 */
	private ExportConfig createExportConfigAU() {
		ExportConfig au = new ExportConfig("EXP_GW_AUFSCHLUSS");
		au.addLinks(new ExportConfig("EXP_GW_ZUORD_AU_HYDRO"));
		au.addLinks(new ExportConfig("EXP_GW_ZUORD_AU_HYDRO_LGRB"));
		au.addLinks(new ExportConfig("EXP_GW_ZUORD_AU_NUTZUNG"));
		au.addLinks(new ExportConfig("EXP_GW_ZUORD_AU_VERFUELLUNG"));
		if (exportDokumente) {
			au.addLinks(createConfig("EXP_GW_ZUORD_DOK_AU", VIEW_NAME_EXPORT_DOKUMENTE));
		}
		ExportConfig auZuord = new ExportConfig("EXP_GW_ZUORD_MESSORT_AUFSCHLUSS");
		auZuord.addLinks(au);
		return auZuord;
	}

	private void addExportConfigMW(ExportConfig config) {
		config.addLinks(new ExportConfig("EXP_GW_PROBENAHME"));
		config.addLinks(new ExportConfig("EXP_GW_MESSREIHENKOPF"));
		config.addLinks(new ExportConfig("EXP_GW_MESSWERT_GUETE"));
		config.addLinks(new ExportConfig("EXP_GW_MESSWERT_MENGE"));
	}

	/**
	 * Messort is the root, with filter, aquifer and GW-leiter assignments, the Aufschluss chain,
	 * Messpunkt with height and Probenahmestelle below it; document and measurement branches
	 * follow the flags.
	 */
	private XDEExportConfig createExportConfigForMst() {

		ExportConfig au = createExportConfigAU();
		
		ExportConfig mp = new ExportConfig("EXP_GW_MESSPUNKT");
		mp.addLinks(new ExportConfig("EXP_GW_ZUORD_MP_HOEHE"));

		ExportConfig pn = new ExportConfig("EXP_GW_PROBENAHMESTELLE_1");
		
		ExportConfig mo = initExportConfigMO();
		mo.addLinks(new ExportConfig("EXP_GW_ZUORD_MO_FILTERSTRECKE"));
		mo.addLinks(new ExportConfig("EXP_GW_ZUORD_MO_AQUIFER"));
		mo.addLinks(new ExportConfig("EXP_GW_ZUORD_MO_GWLEITER"));

		mo.addLinks(au, mp, pn);

		if (exportDokumente) {
			mo.addLinks(createConfig("EXP_GW_ZUORD_DOK_MO", VIEW_NAME_EXPORT_DOKUMENTE));
			mp.addLinks(createConfig("EXP_GW_ZUORD_DOK_MP", VIEW_NAME_EXPORT_DOKUMENTE));
			pn.addLinks(createConfig("EXP_GW_ZUORD_DOK_PN", VIEW_NAME_EXPORT_DOKUMENTE));
		}
		if (exportMesswerte) {
			addExportConfigMW(mo);
		}

		XDEExportConfig result = new XDEExportConfig(mo);
		result.setDirName(Category.MST.dataDirName);
		result.setEntryLink(EXPORT_LINK_NAME);
		return result;
	}

	/**
	 * Like MST but without Messpunkt, Probenahmestelle or measurement values.
	 */
	private XDEExportConfig createExportConfigForEWS() {
		ExportConfig mo = initExportConfigMO();
		ExportConfig au = createExportConfigAU();
		mo.addLinks(au);
		if (exportDokumente) {
			mo.addLinks(createConfig("EXP_GW_ZUORD_DOK_MO", VIEW_NAME_EXPORT_DOKUMENTE));
		}

		XDEExportConfig result = new XDEExportConfig(mo);
		result.setDirName(Category.EWS.dataDirName);
		result.setEntryLink(EXPORT_LINK_NAME);
		return result;
	}

	/**
	 * Shared by MW and MW_AUFTRAG; it returns the bare tree so the caller can wrap it or hang it
	 * under an Auftrag node.
	 */
	private ExportConfig createExportConfigMW() {
		ExportConfig mo = initExportConfigMO();

		ExportConfig mp = new ExportConfig("EXP_GW_MESSPUNKT");
		ExportConfig pn = new ExportConfig("EXP_GW_PROBENAHMESTELLE_1");
		mo.addLinks(mp, pn);
		if (exportDokumente) {
			pn.addLinks(createConfig("EXP_GW_ZUORD_DOK_PN", VIEW_NAME_EXPORT_DOKUMENTE));
		}
		if (exportMesswerte) {
			addExportConfigMW(mo);
		}

		return mo;
	}

	private XDEExportConfig createExportConfigForMW() {
		ExportConfig mo = createExportConfigMW();

		XDEExportConfig result = new XDEExportConfig(mo);
		result.setDirName(Category.MW.dataDirName);
		result.setEntryLink(EXPORT_LINK_NAME);
		return result;
	}

	/**
	 * From the editor, messort stays the root and gets an Auftrag child carrying the parameter
	 * list. From the application, Auftrag is the root, with the messort tree and the parameter
	 * list as its siblings.
	 */
	private XDEExportConfig createExportConfigForMWAuftrag() {
		ExportConfig mo = createExportConfigMW();
		ExportConfig param = createConfig(VIEW_NAME_EXPORT_PARAMLISTE, "PAR");
		if (fromEditor) {
			ExportConfig auf = new ExportConfig("EXP_GW_AUFTRAG");
			auf.addLinks(param);

			mo.addLinks(auf);

			XDEExportConfig result = new XDEExportConfig(mo);
			result.setDirName(Category.MW_AUFTRAG.dataDirName);
			result.setEntryLink(EXPORT_LINK_NAME);
			return result;
		}
		ExportConfig auf = new ExportConfig("EXP_GW_AUFTRAG");
		auf.addLinks(mo, param);

		XDEExportConfig result = new XDEExportConfig(auf);
		result.setDirName(Category.MW_AUFTRAG.dataDirName);
		result.setEntryLink(EXPORT_LINK_NAME);
		return result;
	}

	/**
	 * The editor variant exports the editor parameter list with its assignment view and the EXPORT
	 * entry link. The application variant uses GW_PARAMETERLISTE with a PAR link and sets no entry
	 * link.
	 */
	private XDEExportConfig createExportConfigForParam() {
		if (fromEditor) {
			ExportConfig config = createConfig(VIEW_NAME_EXPORT_PARAMLISTE_EDITOR, "EXP_GW_ZUORD_PL_PARAM_EDITOR");
			XDEExportConfig result = new XDEExportConfig(config);
			result.setDirName(Category.PARAM.dataDirName);
			result.setEntryLink(EXPORT_LINK_NAME);
			return result;
		} 
		else {
			ExportConfig config = new ExportConfig(VIEW_NAME_EXPORT_PARAM_OLD);
			config.addLinks(new ExportConfig("PAR"));
			
			XDEExportConfig result = new XDEExportConfig(config);
			result.setDirName(Category.PARAM.dataDirName);
			return result;
		}
	}

	/**
	 * Each link name becomes a leaf child; for example, createConfig("A", "B", "C") gives A with
	 * leaves B and C.
	 */
	private static ExportConfig createConfig(String name, String... linkNames) {
		ExportConfig result = new ExportConfig(name);
		for (String linkName : linkNames) {
			result.addLinks(new ExportConfig(linkName));
		}
		return result;
	}

	public XDEExportConfig createExportConfig(Category cat) {
		if (cat == Category.MST) {
			return createExportConfigForMst();
		} else if (cat == Category.EWS) {
			return createExportConfigForEWS();
		} else if (cat == Category.MW) {
			return createExportConfigForMW();
		} else if (cat == Category.MW_AUFTRAG) {
			return createExportConfigForMWAuftrag();
		} else if (cat == Category.PARAM) {
			return createExportConfigForParam();
		}
		// Every category is handled above, so only null reaches here.
		throw new IllegalArgumentException("nicht erlaubt: " + cat);
	}

	/**
	 * Passes a null context, which is harmless because the check-only path returns before any
	 * importer is created.
	 */
	public Category checkFile(File file) throws FWException, IOException {
		return importFile(null, file, true);
	}

	public void exportFile(File file, int[] rows, ViewModel viewModel, XDEExportConfig config) throws IOException {
		XDEUtil.doXDEExport(file.getAbsolutePath(), rows, viewModel, config, ProgressTracker.idle());
	}

	public void exportFile(File file, ViewModel viewModel, XDEExportConfig config) throws IOException {
		XDEUtil.doXDEExport(file.getAbsolutePath(), viewModel, config, ProgressTracker.idle());
	}

	public List<String> getEditorKeylistViewNames(ViewContext ctx) throws SQLException {
		return SqlExecutor.selectList(ctx, SELECT_EDITOR_KEYLISTS, String.class);
	}

	public void exportKeylists(File file, ViewContext ctx, List<String> viewNames) throws IOException {
		XDEUtil.doXDEExport(file.getAbsolutePath(), EDITOR_KEYLISTS_DATA_DIR_NAME, ctx, viewNames);
	}

	public void setXDEImporter(EditorXDEImporter importer) {
		xdeImporter = importer;
	}

	public Category importFile(ViewContext ctx, File file) throws FWException, IOException {
		return importFile(ctx, file, false);
	}

	/**
	 * Example: an archive holding both mwEditorExport and paramEditorExport resolves to MW,
	 * because MW is declared before PARAM. If no category directory exists, XDEUtil supplies the
	 * exception that is thrown.
	 */
	private Category importFile(ViewContext ctx, File file, boolean checkOnly) throws FWException, IOException {
		Path importPath = Paths.get(file.getAbsolutePath());
		Category resultingCategory = null;
		Path inDirectory = null;
		try (FileSystem zipFS = XDEUtil.openZIP(importPath)) {
			for (Category cat : Category.values()) {
				Path dir = zipFS.getPath("/" + cat.dataDirName);
				if (Files.exists(dir)) {
					resultingCategory = cat;
					inDirectory = dir;
					break;
				}
			}
			if (inDirectory == null) {
				throw XDEUtil.importDirNotFound(zipFS, importPath);
			}
			if (checkOnly) {
				return resultingCategory;
			}
			Path directoryToUse = inDirectory;

			// An importer injected through `setXDEImporter` takes precedence over a new one bound
			// to ctx.
			EditorXDEImporter importer = xdeImporter == null ? createXDEImporter(ctx) : xdeImporter;
			// The collector and mapping must be set before `processViews`, because the importer
			// uses them while rows are read.
			importedViewNames.clear();
			importer.setHandledViewsCollector(importedViewNames);
			importer.setViewnameMapping(resultingCategory.getViewnameMapping());
			processViews(directoryToUse, importer);

			return resultingCategory;
		}
	}

	/**
	 * Uses the same category detection as `importFile`, but `func` picks a reader per view and may
	 * return null to skip a view; `importedViewNames` is not touched.
	 */
	public Category readFile(File file, Function<String, RowImporter> func) throws FWException, IOException {
		Path importPath = Paths.get(file.getAbsolutePath());
		Category resultingCategory = null;
		Path inDirectory = null;
		try (FileSystem zipFS = XDEUtil.openZIP(importPath)) {
			for (Category cat : Category.values()) {
				Path dir = zipFS.getPath("/" + cat.dataDirName);
				if (Files.exists(dir)) {
					resultingCategory = cat;
					inDirectory = dir;
					break;
				}
			}
			if (inDirectory == null) {
				throw XDEUtil.importDirNotFound(zipFS, importPath);
			}
			processViews(inDirectory, func);

			return resultingCategory;
		}
	}

	/**
	 * Looks only in the keylists directory and always creates a new importer, even when one was
	 * injected, with no view-name mapping and no collector.
	 */
	public void importKeylists(ViewContext ctx, File file) throws FWException, IOException {
		Path importPath = Paths.get(file.getAbsolutePath());
		String dataDirName = EDITOR_KEYLISTS_DATA_DIR_NAME;
		try (FileSystem zipFS = XDEUtil.openZIP(importPath)) {
			Path dir = zipFS.getPath("/" + dataDirName);
			if (!Files.exists(dir)) {
				throw XDEUtil.importDirNotFound(zipFS, importPath);
			}
			Path directoryToUse = dir;

			EditorXDEImporter importer = createXDEImporter(ctx);
			processViews(directoryToUse, importer);
		}
	}

	/**
	 * Adapts a single importer so that every view in the directory goes to it.
	 */
	private static void processViews(Path inDirectory, RowImporter importer) throws IOException {
		processViews(inDirectory, viewName -> importer);
	}

	/**
	 * Walks the directory recursively and treats every regular file as one view. A file named
	 * EXP_GW_MESSORT with any extension is read as view EXP_GW_MESSORT, from the category
	 * directory.
	 */
	private static void processViews(Path inDirectory, Function<String, RowImporter> func) throws IOException {
		Files.walkFileTree(inDirectory, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				if (Files.isRegularFile(file)) {
					// the file name without extension is the view name
					String fileName = file.getFileName().toString();
					String viewName = FileUtils.stripExtension(fileName);
					RowImporter importer = func.apply(viewName);
					if (importer != null) {
						new ViewDataImport(importer).read(inDirectory, viewName);
					}
				}
				return FileVisitResult.CONTINUE;
			}
		});
	}

	private EditorXDEImporter createXDEImporter(ViewContext context) {
		return new EditorXDEImporter(context);
	}

	/**
	 * Deletes every row of the category's tables.
	 */
	public void cleanData(ViewContext ctx, Category cat) throws SQLException {
		String[] tableNames = cat.getTableNames();
		deleteData(ctx, tableNames);
	}

	/**
	 * Reads MO_NR from the messort view and PARLISTE_NR from either parameter-list view, ignoring
	 * all other views. It then deletes the Auftraege of those messorts and the parameters of those
	 * lists.
	 */
	public void cleanAuftragsData(ViewContext ctx, File file) throws FWException, IOException, SQLException {
		List<Long> messortIDs = new ArrayList<>();
		List<Long> listeIDs = new ArrayList<>();
		XDEColumnValuesHandler moReader = XDEColumnValuesHandler.createLongIDCollector("MO_NR", messortIDs);
		XDEColumnValuesHandler plReader = XDEColumnValuesHandler.createLongIDCollector("PARLISTE_NR", listeIDs);
		Function<String, RowImporter> func = viewName -> {
			if (VIEW_NAME_EXPORT_MESSORT.equals(viewName)) {
				return moReader;
			}
			if (VIEW_NAME_EXPORT_PARAMLISTE.equals(viewName) || VIEW_NAME_EXPORT_PARAM_OLD.equals(viewName)) {
				return plReader;
			}
			return null;
		};
		readFile(file, func);
		
		// Each delete runs only when at least one ID was collected.
		if (!messortIDs.isEmpty()) {
			SqlExecutor.executeCmd(ctx, EditorSQL.sqlDeleteAuftraegeForMessorte(messortIDs));
		}
		if (!listeIDs.isEmpty()) {
			SqlExecutor.executeCmd(ctx, EditorSQL.sqlDeleteParameterForAuftragParamlisten(listeIDs));
		}
	}

	/**
	 * Runs one unconditional delete per table; the first SQLException stops the loop and leaves
	 * the remaining tables untouched.
	 */
	private void deleteData(ViewContext ctx, String[] tableNames) throws SQLException {
		for (String tableName : tableNames) {
			SqlExecutor.executeCmd(ctx, "delete from " + tableName);
		}
	}

	public Set<String> getImportedViewNames() {
		return importedViewNames;
	}
}
