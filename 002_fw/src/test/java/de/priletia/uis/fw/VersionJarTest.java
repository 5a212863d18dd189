package de.priletia.uis.fw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs Version from the built jar, as README's Version command does. The pom names the jar in the
 * system property "jar" for the test run after jar:jar; the run before it skips this test.
 */
class VersionJarTest {

	@Test
	void printsCopyrightBuildDateAndId() throws Exception {
		// Skipped unless the pom passed the jar path in the jar property.
		assumeTrue(System.getProperty("jar") != null);
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Starts a separate JVM with only the jar on the class path. Error output is merged into
		// the lines read below.
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("jar"), "de.priletia.uis.fw.Version")
				.redirectErrorStream(true).start();
		List<String> lines = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
		assertEquals(0, process.waitFor());

		assertEquals("FW Version 1.0-SNAPSHOT", lines.get(0));
		// Build date in the form dd.MM.yyyy HH:mm.
		assertTrue(lines.get(1).matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"), lines.get(1));
		// build id: the version, in a Git checkout followed by the commit
		assertTrue(lines.get(2).matches("1\\.0-SNAPSHOT(/\\p{XDigit}+)?"), lines.get(2));
		assertTrue(lines.get(3).endsWith("Copyright 1998-2013 Sample Lab."), lines.get(3));
	}
}
