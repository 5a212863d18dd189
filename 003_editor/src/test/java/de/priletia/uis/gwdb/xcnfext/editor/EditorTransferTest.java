package de.priletia.uis.gwdb.xcnfext.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.priletia.uis.fw.FWException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.sql.Types;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;

/**
 * Saving the parameter lists into an XDE file and opening it again, as the editor does.
 */
class EditorTransferTest {

	@TempDir
	Path dir;

	private EditorTestDatabase database;
	private ViewContext ctx;

	@BeforeEach
	void login() throws Exception {
		database = new EditorTestDatabase();
		database.jdbc().execute("create table GW_PARAMLISTE_EDITOR(PARLISTE_NR bigint primary key, NAME varchar(40))");
		database.jdbc().execute("create table GW_ZUORD_PL_PARAM_EDITOR(ID bigint primary key, PARLISTE_NR bigint, PARAMETER varchar(40))");
		database.jdbc().update("insert into GW_PARAMLISTE_EDITOR values(1,'Grundprogramm'),(2,'Metalle')");
		database.jdbc().update("insert into GW_ZUORD_PL_PARAM_EDITOR values(10,1,'Nitrat'),(11,1,'Chlorid'),(12,2,'Blei')");
		database.addView("EXP_GW_PARAMLISTE_EDITOR", "select PARLISTE_NR,NAME from GW_PARAMLISTE_EDITOR", "PARLISTE_NR", null, null,
				new Object[] { "PARLISTE_NR", "Long", Types.BIGINT, 1 }, new Object[] { "NAME", "String", Types.VARCHAR, 0 });
		database.addView("EXP_GW_ZUORD_PL_PARAM_EDITOR", "select ID,PARLISTE_NR,PARAMETER from GW_ZUORD_PL_PARAM_EDITOR", "ID", null, null,
				new Object[] { "ID", "Long", Types.BIGINT, 1 }, new Object[] { "PARLISTE_NR", "Long", Types.BIGINT, 0 },
				new Object[] { "PARAMETER", "String", Types.VARCHAR, 0 });
		database.jdbc().update("insert into XCNF_LINK(MASTER_VIEW,LINK_NAME,DETAIL_VIEW,PANE_POS,LINK_TYPE,EXPORT_LINK)"
				+ "values('EXP_GW_PARAMLISTE_EDITOR','EXP_GW_ZUORD_PL_PARAM_EDITOR','EXP_GW_ZUORD_PL_PARAM_EDITOR',1,2,'x')");
		database.jdbc().update("insert into XCNF_LINK_COLUMN(MASTER_VIEW,LINK_NAME,MASTER_COLUMN,DETAIL_COLUMN,KEY_LINK)"
				+ "values('EXP_GW_PARAMLISTE_EDITOR','EXP_GW_ZUORD_PL_PARAM_EDITOR','PARLISTE_NR','PARLISTE_NR','x')");
		ctx = database.login();
	}

	@AfterEach
	void logout() throws Exception {
		ctx.destroy();
		database.close();
	}

	private List<Map<String, Object>> rows(String table) {
		return database.jdbc().queryForList("select * from " + table + " order by 1");
	}

	@Test
	void savedParameterListsAreRecognisedAndOpenIntoTheCleanedTables() throws Exception {
		List<Map<String, Object>> lists = rows("GW_PARAMLISTE_EDITOR");
		List<Map<String, Object>> params = rows("GW_ZUORD_PL_PARAM_EDITOR");
		EditorTransfer saving = EditorTransfer.fromEditor();
		XDEExportConfig config = saving.createExportConfig(EditorTransfer.Category.PARAM);
		ViewModel model = ViewModelGenerators.generateViewModel(ctx, config.getConfig().getName());
		File file = dir.resolve("parameterlisten.xde").toFile();
		saving.exportFile(file, model, config);

		assertEquals(EditorTransfer.Category.PARAM, EditorTransfer.fromApplication().checkFile(file));

		database.jdbc().update("update GW_PARAMLISTE_EDITOR set NAME='geändert'");
		database.jdbc().update("insert into GW_ZUORD_PL_PARAM_EDITOR values(13,2,'Zink')");
		EditorTransfer opening = EditorTransfer.fromApplication();
		EditorTransfer.Category opened = ViewContexts.applyInTransaction(ctx, dataSource -> {
			opening.cleanData(ctx, EditorTransfer.Category.PARAM);
			opening.setXDEImporter(new EditorXDEImporter(ctx).optimizeForEmptyData(true));
			return opening.importFile(ctx, file);
		});
		assertEquals(EditorTransfer.Category.PARAM, opened);

		assertEquals(lists, rows("GW_PARAMLISTE_EDITOR"));
		assertEquals(params, rows("GW_ZUORD_PL_PARAM_EDITOR"));
		assertEquals(Set.of("EXP_GW_PARAMLISTE_EDITOR", "EXP_GW_ZUORD_PL_PARAM_EDITOR"), opening.getImportedViewNames());
	}

	@Test
	void fileWithoutTheDirectoryOfACategoryIsRefusedNamingWhatItHolds() throws Exception {
		File file = dir.resolve("fremd.xde").toFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("viewDataExport/ITEMS.xml"));
			zip.write("<viewExport/>".getBytes());
			zip.closeEntry();
		}
		FWException refused = assertThrows(FWException.class, () -> EditorTransfer.fromApplication().checkFile(file));
		assertTrue(refused.getMessage().contains("Inhalt: /viewDataExport"), refused.getMessage());
	}
}
