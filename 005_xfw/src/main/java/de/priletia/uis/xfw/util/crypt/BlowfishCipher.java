package de.priletia.uis.xfw.util.crypt;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish-Chiffre (64-Bit-Bloecke, ECB ohne Auffuellen) auf Basis der Blowfish-Implementierung des JDK. Der Schluessel
 * wird mit {@link Cipher#setKey(String)} aus einem String erzeugt und hat die maximale Blowfish-Laenge von 448 Bit.
 * 
 * @see Password
 */
public class BlowfishCipher extends Cipher {
	/** Blockgroesse der Chiffre in Bytes. */
	private static final int BLOCK_SIZE = 8;

	/** Schluessellaenge in Bytes (448 Bit, das Maximum fuer Blowfish). */
	private static final int KEY_SIZE = 56;

	/**
	 * ECB without padding encrypts every 8-byte block on its own, so input must be whole blocks,
	 * and equal blocks give equal output under one key.
	 */
	private static final String TRANSFORMATION = "Blowfish/ECB/NoPadding";

	/** Chiffre zum Verschluesseln. */
	private javax.crypto.Cipher encryptor;

	/** Chiffre zum Entschluesseln. */
	private javax.crypto.Cipher decryptor;

	/**
	 * Erzeugt eine Blowfish-Chiffre mit einem aus dem String erzeugten Schluessel.
	 * 
	 * @param key
	 *            String, aus dem der Schluessel erzeugt wird
	 */
	public BlowfishCipher(final String key) {
		// The key size must reach the superclass before setKey is called.
		super(KEY_SIZE);
		setKey(key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void setKey(final byte[] key) {
		// One key spec serves two separate cipher instances, so neither needs a new init when
		// encrypting and decrypting alternate. javax.crypto.Cipher is not thread-safe, so an
		// instance must not be used by several threads at once.
		final SecretKeySpec spec = new SecretKeySpec(key, "Blowfish");
		try {
			encryptor = javax.crypto.Cipher.getInstance(TRANSFORMATION);
			encryptor.init(javax.crypto.Cipher.ENCRYPT_MODE, spec);
			decryptor = javax.crypto.Cipher.getInstance(TRANSFORMATION);
			decryptor.init(javax.crypto.Cipher.DECRYPT_MODE, spec);
		} catch (final GeneralSecurityException ex) {
			// A missing algorithm or an unusable key length becomes an unchecked exception.
			throw new IllegalStateException("Blowfish nicht verfuegbar", ex);
		}
	}

	/**
	 * Verschluesselt den Klartext blockweise.
	 * 
	 * @param clearText
	 *            Klartext, Laenge ein Vielfaches von 8
	 * @param cipherText
	 *            nimmt den chiffrierten Text auf, mindestens so lang wie <code>clearText</code>
	 */
	public void encrypt(final byte[] clearText, final byte[] cipherText) {
		crypt(encryptor, clearText, cipherText);
	}

	/**
	 * Entschluesselt den chiffrierten Text blockweise.
	 * 
	 * @param cipherText
	 *            chiffrierter Text, Laenge ein Vielfaches von 8
	 * @param clearText
	 *            nimmt den Klartext auf, mindestens so lang wie <code>cipherText</code>
	 */
	public void decrypt(final byte[] cipherText, final byte[] clearText) {
		crypt(decryptor, cipherText, clearText);
	}

	private static void crypt(final javax.crypto.Cipher cipher, final byte[] in, final byte[] out) {
		// Checked up front with the length in the message: 16 bytes are two blocks, while 12 bytes
		// are refused here rather than by doFinal.
		if (in.length % BLOCK_SIZE != 0) {
			throw new IllegalArgumentException("Laenge " + in.length + " ist kein Vielfaches von " + BLOCK_SIZE);
		}
		try {
			// Writes in.length bytes to out from index 0. An out that is too short fails, and the
			// failure becomes an IllegalArgumentException.
			cipher.doFinal(in, 0, in.length, out, 0);
		} catch (final GeneralSecurityException ex) {
			throw new IllegalArgumentException(ex);
		}
	}
}
