/*
 * checkBuilddates must answer false for a directory with no builddate.txt. It must also answer
 * false for one whose builddate.txt holds a differing date.
 */
package de.priletia.uis.seldator.h2;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class H2DatabaseResourcesTest {

	@Test
	void checkBuilddatesIsFalseForEmptyOrDifferingDirectory(@TempDir Path dir) throws Exception {
		assertFalse(H2DatabaseResources.checkBuilddates(dir));
		Files.writeString(dir.resolve("builddate.txt"), "01.01.1970 00:00");
		assertFalse(H2DatabaseResources.checkBuilddates(dir));
	}
}
