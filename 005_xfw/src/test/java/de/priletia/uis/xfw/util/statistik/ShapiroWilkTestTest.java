/*
 * Checks ShapiroWilkTest through the printout of its main method and directly: W and the verdict
 * for a skewed sample of ten values, acceptance of a symmetric sample, and rejection of level 0.2
 * and of 51 values.
 */
package de.priletia.uis.xfw.util.statistik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ShapiroWilkTestTest {

	@Test
	void exampleValuesAreNotNormal() throws Exception {
		// System.out is swapped for a buffer to capture what main prints, and it is restored in
		// finally so that later output goes to the console again.
		final PrintStream out = System.out;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			ShapiroWilkTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Splitting on \R accepts any line separator; the lines hold W, the verdict and the
		// critical W, in that order.
		final String[] lines = buffer.toString(StandardCharsets.UTF_8).split("\\R");
		assertEquals(0.7620, Double.parseDouble(lines[0].substring("W: ".length())), 1e-4);
		// critical W for ten values at 0.05
		assertEquals("Normalverteilung? false", lines[1]);
		assertEquals("Wcrit: 0.842", lines[2]);

		final ShapiroWilkTest test = new ShapiroWilkTest();
		test.setValues(new double[] { 200, 545, 290, 165, 190, 355, 185, 205, 175, 255 });
		assertFalse(test.test(0.01));
	}

	@Test
	void symmetricValuesPass() {
		final ShapiroWilkTest test = new ShapiroWilkTest();
		test.setValues(new double[] { 148, 154, 158, 160, 161, 162, 166, 170, 182, 195 });
		assertTrue(test.test(0.05));
		assertThrows(IllegalArgumentException.class, () -> test.test(0.2));
		assertThrows(IllegalArgumentException.class, () -> test.setValues(new double[51]));
	}
}
