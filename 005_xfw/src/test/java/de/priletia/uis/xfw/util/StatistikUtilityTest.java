package de.priletia.uis.xfw.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StatistikUtilityTest {

	@Test
	void percentilesOfTheExampleData() {
		// the data of the main method: 7 down to 1
		final StatistikUtility.Quantil quantil = new StatistikUtility.Quantil(Arrays.asList(7., 6., 5., 4., 3., 2., 1.));
		assertEquals(6.4, quantil.getQuantil(0.9), 1e-9);
		assertEquals(2.2, quantil.getQuantil(0.2), 1e-9);
		assertEquals(7.0, quantil.getQuantil(1.0), 1e-9);
		assertEquals(7.0, quantil.getQuantilNoInterpolation(0.9), 1e-9);
		assertEquals(4.0, quantil.getQuantilNoInterpolation(0.5), 1e-9);
		assertEquals(1.0, quantil.getQuantilNoInterpolation(0.0), 1e-9);
		assertEquals(4.0, StatistikUtility.median(new double[] { 7, 6, 5, 4, 3, 2, 1 }), 1e-9);
	}

	@Test
	void evenCountsAndMissingValues() {
		// n*p integral: mean of the two neighbours; null values are left out
		final StatistikUtility.Quantil quantil = new StatistikUtility.Quantil(Arrays.asList(4, null, 1, 3, 2));
		assertEquals(2.5, quantil.getQuantilNoInterpolation(0.5), 1e-9);
		assertEquals(2.5, quantil.getQuantil(0.5), 1e-9);
		assertEquals(2.5, StatistikUtility.median(new double[] { 4, 1, 3, 2 }), 1e-9);
	}

	@Test
	void twoObservationsWithoutPerfectTrendAreNotSignificant() {
		// n-2 leaves no degrees of freedom for the t distribution
		assertFalse(StatistikUtility.signifikanzTest(2, 0.05, 0.99));
	}
}
