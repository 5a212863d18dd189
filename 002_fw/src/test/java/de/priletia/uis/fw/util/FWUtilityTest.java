/*
 * Checks two FWUtility helpers: dupname enumerates names for copies of a file, and tempname
 * proposes a file name in a directory that does not exist yet.
 */
package de.priletia.uis.fw.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Enumeration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FWUtilityTest {

	@Test
	void dupnameCountsTheCopies() {
		// The first copy carries no number, numbering starts at 2 with the second copy, and the
		// enumeration keeps offering names.
		Enumeration<String> en = FWUtility.dupname("Meine Datei");
		assertEquals("Kopie von Meine Datei", en.nextElement());
		assertEquals("Kopie (2) von Meine Datei", en.nextElement());
		assertEquals("Kopie (3) von Meine Datei", en.nextElement());
		assertTrue(en.hasMoreElements());
	}

	@Test
	void tempnameGivesAFreeRandomName(@TempDir Path dir) {
		File first = FWUtility.tempname(dir.toFile(), ".tmp");
		File second = FWUtility.tempname(dir.toFile(), ".tmp");
		assertEquals(dir.toFile(), first.getParentFile());
		// The name is eight digits or lower-case letters plus the given suffix, and tempname
		// leaves the file uncreated.
		assertTrue(first.getName().matches("[0-9a-z]{8}\\.tmp"), first.getName());
		assertFalse(first.exists());
		// Two calls give different names even though the first file was never created.
		assertNotEquals(first, second);
	}
}
