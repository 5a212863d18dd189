/*
 * Checks NalimovTest on the example series, where getResult returns one flag per input value.
 * Iterative mode goes on testing after each flagged value, and a single pass flags fewer values.
 */
package de.priletia.uis.xfw.util.statistik;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class NalimovTestTest {

	/** The example series of {@link NalimovTest#main(String[])}. */
	private static final double[] VALUES = { 125d, 136d, 119d, 104d, 91.3d, 84.5d, 78.1d, 72.1d, 72.5d, 69d, 78.7d, 73.9d,
			63.1d, 64.4d, 60.8d, 75.4d, 67.5d, 81.7d, 62.3d, 61.6d, 61.8d, 59.8d, 61.3d, };

	/**
	 * Builds the expected result: one flag per value of VALUES, true only at the given indexes.
	 */
	private static boolean[] flags(int... outliers) {
		final boolean[] result = new boolean[VALUES.length];
		for (int i : outliers) {
			result[i] = true;
		}
		return result;
	}

	@Test
	void iterativeTestFlagsTheOutliersOfTheExampleSeries() {
		final NalimovTest test = new NalimovTest();
		test.setIterativ(true);
		test.setValues(VALUES);
		// 136 first, then 125, 119 and 104 one per pass (critical values interpolated for 20 and 21 degrees of freedom)
		assertArrayEquals(flags(0, 1, 2, 3), test.getResult(0.01));
	}

	@Test
	void singlePassFlagsOnlyTheFirstOutlier() {
		final NalimovTest test = new NalimovTest();
		test.setValues(VALUES);
		assertArrayEquals(flags(1), test.getResult(0.01));
		// At the looser level 0.05 the single pass flags 125 as well as 136.
		assertArrayEquals(flags(0, 1), test.getResult(0.05));
	}

	@Test
	void rejectsTooFewValuesAndUnknownLevel() {
		final NalimovTest test = new NalimovTest();
		assertThrows(IllegalArgumentException.class, () -> test.setValues(new double[] { 1, 2 }));
		test.setValues(VALUES);
		// Two values are too few, and 0.02 is not a supported level.
		assertThrows(IllegalArgumentException.class, () -> test.getResult(0.02));
	}
}
