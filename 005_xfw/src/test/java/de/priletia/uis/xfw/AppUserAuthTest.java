/*
 * Exercises AppUserAuth's command line and its password handling. main with an encode option
 * prints an encoded form of its second argument. setPassword decides by the codec name whether the
 * value it gets is already encoded.
 */
package de.priletia.uis.xfw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class AppUserAuthTest {

	@Test
	void encodePrintsValueThatDecodesToInput() {
		// System.out is swapped for a buffer to catch what main prints, and restored in finally so
		// later code writes to the console again.
		final PrintStream out = System.out;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try {
			AppUserAuth.main(new String[] { "-ENCODE", "Kennwort für TMDB" });
		} finally {
			System.setOut(out);
		}
		final String printed = buffer.toString(StandardCharsets.UTF_8);
		assertNotEquals("Kennwort für TMDB", printed);
		// The printed value must differ from the input yet decode back to it through the shared
		// instance, so main's encoding and getInstance's decoding agree.
		assertEquals("Kennwort für TMDB", AppUserAuth.getInstance().decValue(printed));
	}

	@Test
	void mainNeedsTwoArguments() {
		// With only one argument, main throws IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> AppUserAuth.main(new String[] { "-encode" }));
	}

	@Test
	void setPasswordTakesCipherCodecAsEncoded() {
		final AppUserAuth auth = new AppUserAuth();
		final String encoded = auth.encValue("geheim");

		// The codec CIPHER_XCNF marks the value as encoded, so it is decoded to "geheim" and the
		// encoded form is kept as given.
		auth.setPassword(encoded, "CIPHER_XCNF");
		assertEquals("geheim", auth.getJdbcPassword());
		assertEquals(encoded, auth.getJdbcPasswordEncoded());

		// any other codec and no codec: the value is plain text
		auth.setPassword("geheim", "PLAIN");
		assertEquals("geheim", auth.getPassword());
		// Encoding "geheim" from plain text yields the same text as before, so the encoded form is
		// unchanged.
		assertEquals(encoded, auth.getJdbcPasswordEncoded());
		auth.setPassword("geheim");
		assertEquals(encoded, auth.getJdbcPasswordEncoded());

		// empty stays empty, null has no encoded form
		auth.setPassword("", "CIPHER");
		assertEquals("", auth.getPassword());
		assertEquals("", auth.getJdbcPasswordEncoded());
		auth.setPassword(null);
		assertNull(auth.getJdbcPasswordEncoded());
	}
}
