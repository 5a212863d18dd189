package de.priletia.uis.xfw.util.crypt;

/**
 * Basisklasse für alle Chiffierklassen. Diese Klasse implementiert Methoden zum Erzeugen des Schlüssels für eine Chiffre aus
 * einem Passwort.
 */
public abstract class Cipher {
	/** Schluessellaenge der Chiffre. */
	private final int keySize;

	/**
	 * Erzeugt eine neue Instanz mit der gegebenen Schluessellaenge.
	 * 
	 * @param keySize
	 *            wenn die gleich Null ist, wird die Laenge des Quellstrings verwendet
	 */
	protected Cipher(final int keySize) {
		this.keySize = keySize;
	}

	/**
	 * Initialisiert die Chiffre mit dem als Bytefeld vorliegenden Schluessel.
	 * 
	 * @param key
	 *            ein Bytefeld mit dem gewuenschten Schluessel
	 */
	protected abstract void setKey(byte[] key);

	/**
	 * Initialisiert die Chiffre mit einem aus dem String erzeugten Schluessel.
	 * 
	 * @param key
	 *            String, aus dem der Schluessel erzeugt wird
	 * @see #makeKey(String)
	 */
	protected void setKey(final String key) {
		setKey(makeKey(key));
	}

	/**
	 * Erzeugt den Cipher-Schluessel fuer die Ver- und Entschluesselung mit der jeweiligen Chiffre aus einem String. Der String
	 * wird genutzt, um ein Schluesselfeld voller Nullen mit den Zeichen des Strings per XOR zu fuellen; ist der String laenger
	 * als das Schluesselfeld, wird wieder von vorne begonnen.
	 * 
	 * @param key
	 *            String, aus dem der Schluessel erzeugt wird
	 * @return ein Byte-Array mit der Schluessellaenge bzw. der Laenge des Strings, wenn keine Schluessellaenge gesetzt ist
	 */
	private byte[] makeKey(final String key) {
		// A keySize of 0 makes the key exactly as long as the string, so every character lands in
		// its own byte.
		final byte[] schluessel = (keySize == 0) ? new byte[key.length()] : new byte[keySize];

		/* Init mit allen Bits 0, keine Parity */
		for (int z = 0; z < schluessel.length; z++) {
			schluessel[z] = 0;
		}

		/* XOR der Zeichen des Strings reihum ueber die Schluesselbytes */
		for (int ipos = 0, schpos = 0; ipos < key.length(); schpos = (schpos + 1) % schluessel.length, ipos++) {
			// The compound assignment narrows the char back to a byte, so only its low 8 bits
			// count. Example with keySize 4 and "ABCDEF": bytes 0 to 3 get A to D, then E is XORed
			// into byte 0 and F into byte 1.
			schluessel[schpos] ^= key.charAt(ipos);
		}
		return schluessel;
	}
}
