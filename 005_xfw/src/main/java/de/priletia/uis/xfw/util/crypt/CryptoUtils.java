package de.priletia.uis.xfw.util.crypt;

import java.util.HexFormat;

/**
 * Hilfsmethoden fuer die Chiffren: Kopieren von Bloecken und Darstellung von Bytefeldern als Hex-String.
 */
public final class CryptoUtils {

	private CryptoUtils() {
	}

	/**
	 * Kopiert <code>src</code> an den Anfang von <code>dst</code>; der Rest von <code>dst</code> bleibt unveraendert. Ist
	 * <code>dst</code> kuerzer, wird nur dessen Laenge kopiert.
	 */
	public static void copyBlock(final byte[] src, final byte[] dst) {
		System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
	}

	/**
	 * @return die Bytes als Hex-String, zwei Ziffern je Byte
	 */
	public static String toStringBlock(final byte[] block) {
		// HexFormat.of() writes lowercase digits with no separator, so {0x0A, 0xFF} gives "0aff"
		// and the result is always twice as long as the array.
		return HexFormat.of().formatHex(block);
	}

	/**
	 * Umkehrung von {@link #toStringBlock(byte[])}.
	 * 
	 * @throws IllegalArgumentException
	 *             wenn der String keine gerade Anzahl Hex-Ziffern ist
	 */
	public static byte[] fromStringBlock(final String block) {
		// parseHex accepts upper- and lowercase digits, so "0AFF" and "0aff" give the same two
		// bytes.
		return HexFormat.of().parseHex(block);
	}
}
