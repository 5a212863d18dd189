package de.priletia.uis.xfw.util.crypt;

import java.nio.charset.Charset;

/**
 * Diese Klasse stellt Methoden bereit, die den einfachen Umgang mit der Verschlüsselung von Passwörtern erlauben.
 * 
 * @see BlowfishCipher
 */
public final class Password {
	/**
	 * Diese Kodierung wird verwendet, um den Klartext in Bytes für die Blowfish-Chiffre zu verwandeln und aus den
	 * entschlüsselten Bytes wieder zu erzeugen.
	 */
	private static final Charset PREFERRED_PLAINTEXT_ENCODING = Charset.forName("Cp1252");

	private Password() {
		super();
	}

	/**
	 * Diese Methode verschlüsselt ein Passwort mit einem beliebigen Schlüssel. Als Schlüssel sollte ein möglichst
	 * ungewöhnlicher String verwendet werden.
	 * 
	 * @param key
	 *            Schlüssel, mit dessen Hilfe verschlüsselt wird.
	 * @param plaintext
	 *            zu verschlüsselndes Passwort
	 * @return den chiffrierten Text als Hex-String
	 * 
	 * @see BlowfishCipher#encrypt(byte[], byte[])
	 * @see BlowfishCipher#BlowfishCipher(String)
	 * @see CryptoUtils#copyBlock(byte[], byte[])
	 * @see CryptoUtils#toStringBlock(byte[])
	 */
	public static String encValue(final String key, final String plaintext) {
		final StringBuilder res = new StringBuilder();
		// A fresh cipher is built on every call; decValue must be given the same key string.
		final BlowfishCipher cipher = new BlowfishCipher(key);
		boolean done = false;
		String value = plaintext;
		while (!done) {
			String plainBlock;
			// The text is cut into 8-character pieces, and Cp1252 encodes each character as one
			// byte, so a piece becomes one 8-byte block. Example: 11 characters give a block of 8
			// and a block of 3.
			if (value.length() > 8) {
				plainBlock = value.substring(0, 8);
				value = value.substring(8);
			} else {
				plainBlock = value;
				done = true;
			}

			// Eingabe ist nun auf acht Zeichen reduziert. Diese Zeichen müssen
			// passend zu Cp1252 in ein Bytefeld verwandelt werden.
			final byte[] plainBytes = plainBlock.getBytes(PREFERRED_PLAINTEXT_ENCODING);

			byte[] clearText;
			final int mod = plainBytes.length % 8;
			// A short final block is extended to a multiple of 8, and the new array starts as
			// zeros: 3 bytes give a length of 3 + 8 - 3 = 8.
			if (mod > 0) {
				clearText = new byte[plainBytes.length + 8 - mod];
				CryptoUtils.copyBlock(plainBytes, clearText);
			} else {
				clearText = plainBytes;
			}
			final byte[] cipherText = new byte[clearText.length];

			cipher.encrypt(clearText, cipherText);
			res.append(CryptoUtils.toStringBlock(cipherText));
		}
		return res.toString();
	}

	/**
	 * Entschlüsselt ein Passwort, das mit der Methode <code>encValue()</code> verschlüsselt wurde.
	 * 
	 * @param key
	 *            zum Entschlüsseln verwendeter Schlüssel
	 * @param encrypted
	 *            chiffrierter Text, wie ihn <code>encValue()</code> erzeugt hat
	 * @return das Klartext-String wie vor der Verschlüsselung durch <code>encValue(String, String)</code>.
	 * 
	 * @see BlowfishCipher#decrypt(byte[], byte[])
	 * @see CryptoUtils#fromStringBlock(String)
	 */
	public static String decValue(final String key, final String encrypted) {
		final StringBuilder res = new StringBuilder();
		final BlowfishCipher cipher = new BlowfishCipher(key);
		boolean done = false;
		String value = encrypted;
		while (!done) {
			String cipheredBlock;
			// Each 8-byte block is read back as 16 characters, the width of one block in the hex
			// string that encValue writes.
			if (value.length() > 16) {
				cipheredBlock = value.substring(0, 16);
				value = value.substring(16);
			} else {
				cipheredBlock = value;
				done = true;
			}

			final byte[] cipherText = CryptoUtils.fromStringBlock(cipheredBlock);
			final byte[] clearText = new byte[cipherText.length];

			cipher.decrypt(cipherText, clearText);

			/* abschliessende 0-Bytes des Auffuellens entfernen */
			for (int i = clearText.length - 1; i >= 0; i--) {
				if (clearText[i] != 0) {
					res.append(new String(clearText, 0, i + 1, PREFERRED_PLAINTEXT_ENCODING));
					break;
				}
			}

		}
		return res.toString();
	}
}
