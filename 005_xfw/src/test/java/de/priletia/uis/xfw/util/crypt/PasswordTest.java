/*
 * Checks the Blowfish-based encValue and decValue of Password, which encode a string to lowercase
 * hex under a text key and back, against reference vectors, in round trips of several lengths and
 * with a wrong key.
 */
package de.priletia.uis.xfw.util.crypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PasswordTest {

	private static final String KEY = "Grundwasser-Schluessel";

	@Test
	void encodesWithBlowfish() {
		// Blowfish reference vectors: an all-zero (all-0xFF) key cycled over the key field and a zero (0xFF) block
		assertEquals("4ed1590ca89a2470", Password.encValue("", "\0\0\0\0\0\0\0\0"));
		assertEquals("5167a84cb0dcfa7d", Password.encValue("\u00ff".repeat(56), "\u00ff".repeat(8)));
	}

	@Test
	void decodesWhatItEncoded() {
		// The inputs cover less than one block, exactly eight characters, umlauts, and 17
		// characters, which start a third block.
		for (String plain : new String[] { "a", "geheim", "genau8Zc", "längeres Kennwort über 8 Zeichen", "x".repeat(17) }) {
			final String enc = Password.encValue(KEY, plain);
			// 16 hex digits per started block of 8 characters
			assertEquals(16 * ((plain.length() + 7) / 8), enc.length(), plain);
			assertTrue(enc.matches("[0-9a-f]+"), enc);
			assertEquals(plain, Password.decValue(KEY, enc));
		}
	}

	@Test
	void wrongKeyDoesNotGiveThePassword() {
		final String enc = Password.encValue(KEY, "geheim");
		// The key differs from KEY only in its last character.
		assertNotEquals("geheim", Password.decValue("Grundwasser-Schluessem", enc));
		assertNotEquals(enc, Password.encValue("anderer Schluessel", "geheim"));
	}
}
