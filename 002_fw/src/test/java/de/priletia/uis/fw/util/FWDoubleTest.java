/*
 * Pins down FWDouble rounding: halves go away from zero and are judged on the decimal form of the
 * value, negative digit counts round to tens or hundreds, and tiny residue from a division is
 * cleaned before rounding.
 */
package de.priletia.uis.fw.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FWDoubleTest {

	@Test
	void roundsHalfUpOnTheDecimalDigits() {
		assertEquals(12.3, FWDouble.round(12.25, 1));
		// 1.005 is stored as 1.00499999..., rounding goes by its decimal form
		assertEquals(1.01, FWDouble.round(1.005, 2));
		assertEquals(-2.35, FWDouble.round(-2.345, 2));
		assertEquals(0.5, FWDouble.round(0.5, 3));
		// -2.5 goes to -3, away from zero, where Math.round would give -2.
		assertEquals(-3, FWDouble.roundToInt(-2.5));
	}

	@Test
	void negativeDigitsRoundLeftOfThePoint() {
		// With -1 digits the value rounds to tens, so 12.25 becomes 10.
		assertEquals(10.0, FWDouble.round(12.25, -1));
		assertEquals(123500.0, FWDouble.round(123450.0, -2));
		assertEquals(-123500.0, FWDouble.round(-123450.0, -2));
	}

	@Test
	void residueOfADivisionIsCleanedFirst() {
		// 0.1249999999999999 stands for 0.125, which rounds up
		assertEquals(0.13, FWDouble.round(0.1249999999999999, 2));
		assertEquals(105.4, FWDouble.round(105.39999999999998, 2));
	}
}
