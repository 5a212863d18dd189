package xcnf.core.util;

import java.awt.Color;

/**
 * The colour numbers of the view configuration (columns TABLE_COLOUR_NR, MASK_COLOUR_NR): the 56
 * colours of the classic spreadsheet palette, numbered from 1.
 */
public final class XColourUtils {

	/**
	 * Entry n - 1 is colour number n. Some values repeat, so different numbers can give the same
	 * colour.
	 */
	private static final int[] PALETTE = { 0x000000, 0xFFFFFF, 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF00FF,
			0x00FFFF, 0x800000, 0x008000, 0x000080, 0x808000, 0x800080, 0x008080, 0xC0C0C0, 0x808080, 0x9999FF,
			0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF, 0x000080, 0xFF00FF, 0xFFFF00,
			0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF, 0x00CCFF, 0xCCFFFF, 0xCCFFCC, 0xFFFF99, 0x99CCFF,
			0xFF99CC, 0xCC99FF, 0xFFCC99, 0x3366FF, 0x33CCCC, 0x99CC00, 0xFFCC00, 0xFF9900, 0xFF6600, 0x666699,
			0x969696, 0x003366, 0x339966, 0x003300, 0x333300, 0x993300, 0x993366, 0x333399, 0x333333 };

	private XColourUtils() {
		// hidden
	}

	/**
	 * @param colourNr a colour number from 1 to 56
	 * @return the colour
	 * @throws IllegalArgumentException for another number
	 */
	public static Color getColor(int colourNr) {
		// The bound comes from the table length, 56, so the range follows the table if entries are
		// added.
		if (colourNr < 1 || colourNr > PALETTE.length) {
			throw new IllegalArgumentException("no colour number: " + colourNr);
		}
		// Example: number 1 reads PALETTE[0]. Color(int) ignores the top byte, so the result is
		// always opaque.
		return new Color(PALETTE[colourNr - 1]);
	}
}
