/*
 * Calls the private static splitVorNachkomma of PNProtokollForm by reflection. It checks how that
 * method splits a value, rounded to a given count of decimals, into integer digits and zero-padded
 * decimal digits.
 */
package de.priletia.uis.gwdb.xcnfext.editor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

class PNProtokollFormTest {

	/**
	 * setAccessible opens the private method, and invoke gets null as its target because the
	 * method is static.
	 */
	private static String[] split(double value, int nachkomma) throws Exception {
		Method method = PNProtokollForm.class.getDeclaredMethod("splitVorNachkomma", double.class, int.class);
		method.setAccessible(true);
		return (String[]) method.invoke(null, value, nachkomma);
	}

	@Test
	void splitsPositiveAndNegativeValuesIntoRoundedIntegerAndPaddedDecimalDigits() throws Exception {
		assertArrayEquals(new String[] { "12", "35" }, split(12.345, 2));
		assertArrayEquals(new String[] { "-2", "35" }, split(-2.345, 2));
		assertArrayEquals(new String[] { "7", "000" }, split(7, 3));
		// -0.3 with one decimal keeps "-0", so the sign survives an integer part of zero.
		assertArrayEquals(new String[] { "-0", "3" }, split(-0.3, 1));
		// the case of its main: rounded to no decimals nothing of the sign is left
		assertArrayEquals(new String[] { "0", "" }, split(-0.3, 0));
	}
}
