package de.priletia.uis.gwdb.xcnfext.editor;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.priletia.uis.fw.FWException;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The check of a file to open, as the editor makes it before opening (saving and opening the
 * files of each category: SELDATORJobsTest of 007_seldator).
 */
class EditorTransferTest {

	@Test
	void fileWithoutTheDirectoryOfACategoryIsRefusedNamingWhatItHolds(@TempDir Path dir) throws Exception {
		// The archive holds only a viewDataExport entry and no directory of any category, so
		// checkFile has to refuse it.
		File file = dir.resolve("fremd.xde").toFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("viewDataExport/ITEMS.xml"));
			zip.write("<viewExport/>".getBytes());
			zip.closeEntry();
		}
		FWException refused = assertThrows(FWException.class, () -> EditorTransfer.fromApplication().checkFile(file));
		// The message has to name the top-level directory the archive does hold, so the user sees
		// what was opened.
		assertTrue(refused.getMessage().contains("Inhalt: /viewDataExport"), refused.getMessage());
	}
}
