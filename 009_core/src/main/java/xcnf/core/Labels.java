/*
 * Supplies the fixed texts and the symbol icons of the view functions. Symbol pairs each function
 * with one character drawn in the platform's Dialog font, and the public IconCode constants expose
 * these symbols. buildIcon turns any IconCode into an image whose size comes from the font
 * metrics. The label methods return constant German texts.
 */
package xcnf.core;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import jiconfont.IconCode;

/**
 * The labels, tooltips and icons of the standard functions of the views.
 */
public final class Labels {

	/**
	 * The symbols of the standard functions, drawn with a font of the platform.
	 */
	public enum Symbol implements IconCode {
		/**
		 * getUnicode returns each constant's character as written here. Because getFontFamily is
		 * Dialog for every constant, how the glyph looks depends on the fonts Java maps Dialog to
		 * on the platform.
		 */
		CONFIG_TABLE('\u25A6'),
		CONFIG_FILTER('\u25BD'),
		CONFIG_MASK('\u25A4'),
		ORDER_BY('\u21C5'),
		SEARCH('\u2315'),
		EXPORT('\u21E5'),
		IMPORT('\u21E4'),
		COPY('\u29C9'),
		PASTE('\u25A3'),
		INSERT('\u271A'),
		INSERT_COPY('\u2295'),
		DELETE('\u2716'),
		SAVE('\u2714'),
		SAVE_LAYOUT('\u25A7'),
		REFRESH('\u21BB'),
		XLSX_EXPORT('\u25A5'),
		/**
		 * HELP is the only symbol that uses a plain ASCII character.
		 */
		HELP('?');

		private final char character;

		Symbol(char character) {
			this.character = character;
		}

		@Override
		public char getUnicode() {
			return character;
		}

		@Override
		public String getFontFamily() {
			// Font.DIALOG is a logical font name, which Java maps to installed physical fonts when
			// drawing.
			return Font.DIALOG;
		}
	}

	/**
	 * These constants cover every Symbol except SAVE, which callers reach through getSaveIcon.
	 */
	public static final IconCode ICON_CONFIG_TABLE = Symbol.CONFIG_TABLE;
	public static final IconCode ICON_CONFIG_FILTER = Symbol.CONFIG_FILTER;
	public static final IconCode ICON_CONFIG_MASK = Symbol.CONFIG_MASK;
	public static final IconCode ICON_ORDER_BY = Symbol.ORDER_BY;
	public static final IconCode ICON_SEARCH = Symbol.SEARCH;
	public static final IconCode ICON_EXPORT = Symbol.EXPORT;
	public static final IconCode ICON_IMPORT = Symbol.IMPORT;
	public static final IconCode ICON_COPY = Symbol.COPY;
	public static final IconCode ICON_PASTE = Symbol.PASTE;
	public static final IconCode ICON_INSERT = Symbol.INSERT;
	public static final IconCode ICON_INSERT_COPY = Symbol.INSERT_COPY;
	public static final IconCode ICON_DELETE = Symbol.DELETE;
	public static final IconCode ICON_SAVE_LAYOUT = Symbol.SAVE_LAYOUT;
	public static final IconCode ICON_REFRESH = Symbol.REFRESH;
	public static final IconCode ICON_XLSX_EXPORT = Symbol.XLSX_EXPORT;
	public static final IconCode ICON_HELP = Symbol.HELP;

	private Labels() {
		// hidden
	}

	/**
	 * @return the symbol of the save function
	 */
	public static IconCode getSaveIcon() {
		return Symbol.SAVE;
	}

	/**
	 * Draws the symbol of an icon code into an icon.
	 *
	 * @param iconCode the symbol and its font
	 * @param size the height of the icon in pixels
	 * @param color the color of the symbol
	 * @return the icon
	 */
	public static Icon buildIcon(IconCode iconCode, int size, Color color) {
		// size becomes the font's point size. The image height therefore follows the font's line
		// height, from getHeight, and need not equal size exactly.
		final Font font = new Font(iconCode.getFontFamily(), Font.PLAIN, size);
		final String text = String.valueOf(iconCode.getUnicode());
		// The 1x1 probe image only supplies a Graphics2D for measuring the text, and it is
		// disposed before the real image is created.
		final BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D probeGraphics = probe.createGraphics();
		final FontMetrics metrics = probeGraphics.getFontMetrics(font);
		// Both dimensions are clamped to at least 1 because BufferedImage rejects a zero width or
		// height, for example for a character the font measures as zero wide.
		final int width = Math.max(1, metrics.stringWidth(text));
		final int height = Math.max(1, metrics.getHeight());
		probeGraphics.dispose();

		final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D graphics = image.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		graphics.setFont(font);
		// A null color falls back to black.
		graphics.setColor(color == null ? Color.BLACK : color);
		// Drawing at the ascent places the baseline so that the glyph's top starts at the image's
		// upper edge and descenders fit below.
		graphics.drawString(text, 0, metrics.getAscent());
		graphics.dispose();
		return new ImageIcon(image);
	}

	/**
	 * Each label method returns one fixed German text, and none of them depends on locale or
	 * settings.
	 */
	public static String okLabel() { return "OK"; }
	public static String cancelLabel() { return "Abbrechen"; }
	public static String closeLabel() { return "Schließen"; }
	public static String yesLabel() { return "Ja"; }
	public static String noLabel() { return "Nein"; }
	public static String openLabel() { return "Öffnen"; }
	public static String saveLabel() { return "Speichern"; }
	public static String executeLabel() { return "Ausführen"; }
	public static String deleteLabel() { return "Löschen"; }
	/**
	 * This text starts with a space and ends with a question mark, so it reads as a sentence only
	 * after some preceding text.
	 */
	public static String deleteViewLabel() { return " löschen?"; }
	public static String insertLabel() { return "Neu"; }
	public static String insertCopyLabel() { return "Kopie einfügen"; }
	public static String copyLabel() { return "Kopieren"; }
	public static String pasteLabel() { return "Einfügen"; }
	/**
	 * searchLabel and selectDialogLabel return the same text.
	 */
	public static String searchLabel() { return "Suchen"; }
	public static String selectDialogLabel() { return "Suchen"; }
	public static String sortLabel() { return "Sortieren"; }
	public static String specialSortLabel() { return "Spezielles Sortieren"; }
	public static String orderByLabel() { return "Sortierung"; }
	public static String exportLabel() { return "Export"; }
	public static String importLabel() { return "Import"; }
	public static String refreshLabel() { return "Aktualisieren"; }
	public static String refreshTooltip() { return "Daten neu laden"; }
	public static String saveLayoutLabel() { return "Layout speichern"; }
	public static String loadDefaultLayoutLabel() { return "Standard-Layout laden"; }
	public static String deleteUserLayoutLabel() { return "Benutzer-Layout löschen"; }
	public static String deleteUserLayoutTooltip() { return "Löscht das eigene Layout dieser Sicht"; }
	public static String multipleEditLabel() { return "Mehrfach bearbeiten"; }
	public static String configTableLabel() { return "Tabelle konfigurieren"; }
	public static String configTableTitle() { return "Tabellen-Konfiguration"; }
	public static String configFilterLabel() { return "Filter konfigurieren"; }
	public static String configMaskLabel() { return "Maske konfigurieren"; }
	public static String configSelectLabel() { return "Suche konfigurieren"; }
	public static String columnsLabel() { return "Spalten"; }
	public static String columnCommandsLabel() { return "Spalten-Befehle"; }
	public static String optimalColumnWidthLabel() { return "Optimale Spaltenbreite"; }
	/**
	 * This text differs from optimalColumnWidthLabel only by the parenthetical, which states that
	 * headings are taken into account.
	 */
	public static String advancedOptimalColumnWidthLabel() { return "Optimale Spaltenbreite (mit Überschrift)"; }
	public static String optionsLabel() { return "Optionen"; }
	public static String allOffLabel() { return "Alle aus"; }
	public static String upLabel() { return "Nach oben"; }
	public static String downLabel() { return "Nach unten"; }
	public static String modifiedLabel() { return "geändert"; }
	public static String validateLabel() { return "Prüfen"; }
	public static String validateFullLabel() { return "Vollständig prüfen"; }
	/**
	 * historyLabel ends the label methods; like the others, it has no tooltip counterpart.
	 */
	public static String historyLabel() { return "Historie"; }
}
