/*
 * Checks MannKendallTest: the statistic S of a series, the significance decision against a limit
 * chosen by the number of values, and the rejection of four and of eleven values.
 */
package de.priletia.uis.xfw.util.statistik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MannKendallTestTest {

	@Test
	void computesSOfTheExampleSeries() {
		final MannKendallTest test = new MannKendallTest();
		test.setValues(new double[] { 100., 50., 85., 75., 50. });
		// S sums the sign of each later value minus each earlier one: from 100 come four drops
		// (-4), from 50 two rises and a tie (+2), from 85 two drops (-2), and from 75 one drop
		// (-1), giving -5.
		assertEquals(-5, test.getS());
		test.setValues(new double[] { 13.3, 14.8, 15.2, 16.8, 15.2, 18.9 });
		assertEquals(12, test.getS());
	}

	@Test
	void significanceUsesTheLimitForTheNumberOfValues() {
		final MannKendallTest test = new MannKendallTest();
		test.setValues(new double[] { 13.3, 14.8, 15.2, 16.8, 15.2, 18.9 });
		// limits for six values: 10 (0.05), 13 (0.01)
		assertTrue(test.signifikanzTest(0.05));
		assertFalse(test.signifikanzTest(0.01));
		test.setValues(new double[] { 5, 4, 3, 2, 1 });
		// Five strictly falling values give S = -10, so a falling trend is also found significant.
		assertTrue(test.signifikanzTest(0.05));
		assertThrows(IllegalArgumentException.class, () -> test.signifikanzTest(0.2));
	}

	@Test
	void rejectsTooFewAndTooManyValues() {
		final MannKendallTest test = new MannKendallTest();
		assertThrows(IllegalArgumentException.class, () -> test.setValues(new double[4]));
		assertThrows(IllegalArgumentException.class, () -> test.setValues(new double[11]));
	}
}
