package xcnf.core.view.form.builder;

import java.awt.Font;
import java.io.IOException;
import java.util.Objects;

import xcnf.core.parser.XmlOutWriter;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Font helpers: converts fonts between the item model (three columns: name, style, size) and xml.
 */
final class RdFont {

	/** Represents 'no font without default'. */
	public static final RdNullFont NULL_FONT = new RdNullFont();

	private RdFont() {}

	/**
	 * Inserts a font element, where the Description
	 * is found in 3 columns of the vtm
	 *
	 * @param xmlout
	 * @param tagname
	 * @param tm
	 * @param 	row
	 * @param 	baseTypNr
	 * @param 	parentFont
	 * @throws 	IOException
	 */
	static void fontToXml(XmlOutWriter xmlout, String tagname, ViewModel tm, int row, int baseTypNr, Font parentFont) throws IOException {
		Font font = modelToFont(tm, row, baseTypNr, parentFont);
		writeFontToXml(xmlout, tagname, font, parentFont);
	}
	
	/**
	 * Insert a font element, where the Description
	 * is found in 3 columns of the vtm
	 *
	 * @param xmlout
	 * @param tagname
	 * @param tm
	 * @param 	row
	 * @param 	baseColumnName
	 * @param parentFont
	 * @throws IOException 
	 */
	static void fontToXml(XmlOutWriter xmlout, String tagname, ViewModel tm, int row, String baseColumnName, Font parentFont) throws IOException {
		Font font = modelToFont(tm, row, baseColumnName, parentFont);
		writeFontToXml(xmlout, tagname, font, parentFont);
	}

	
	/**
	 * Writes only the parts of font that differ from parentFont; a null font becomes an explicit
	 * "null" name with style and size 0, so a reader can tell "no font" from "inherit". parentFont
	 * must not be null when font is not null.
	 */
	private static void writeFontToXml(XmlOutWriter xmlout, String tagname, Font font, Font parentFont) throws IOException {
		if (font == null) { 
			xmlout.putSTag(tagname);
			xmlout.nl();
			xmlout.writeXml("name", "null");
			xmlout.writeXml("style", "0");
			xmlout.writeXml("size", "0");
			xmlout.putETag(tagname);
			return;
		}
		// An identical font writes no element at all, so the parent value is inherited on reading.
		if (font.getName().equals(parentFont.getName()) &&
			    font.getStyle() == parentFont.getStyle() &&
			    font.getSize() == parentFont.getSize()) {
			return; /* if no differences, no entry */
		}
		
		xmlout.putSTag(tagname);
		xmlout.nl();

		if (!font.getName().equals(parentFont.getName())) {
			xmlout.writeXml("name", font.getName());
		}
		if (font.getStyle() != parentFont.getStyle()) {
			// Style is written in the xcnf numbering 1..4, not the AWT bit mask; a Java style
			// outside the four known values is written as 0.
			xmlout.writeXml("style", Integer.toString(getXcnfStyle(font.getStyle())));
		}
		if (font.getSize() != parentFont.getSize()) {
			xmlout.writeXml("size", Integer.toString(font.getSize()));
		}
		xmlout.putETag(tagname);
	}
	
	private static void fontToModelWithoutDefault(Font font, ViewModel vtm, int row, int baseTypNr) {
		String fontName = font.getName();
		vtm.silentSetValue(fontName, row, baseTypNr);

		int style = font.getStyle();
		// The model stores the xcnf style code, so column base+1 holds 1..4 (or 0), never an AWT
		// style constant.
		vtm.silentSetValue(XtTableNode.getXcnfStyle(style), row, baseTypNr + 1);
		
		int fontSize = font.getSize();
		vtm.silentSetValue(fontSize, row, baseTypNr + 2);
	}
	
	/**
	 * Leaves a column untouched where the value equals parentFont, so that column keeps whatever
	 * it held before (normally null, meaning inherited).
	 */
	private static void fontToModelWithDefault(Font font, ViewModel vtm, int row, int baseTypNr, Font parentFont) {
		String fontName = font.getName();
		String parentFontName = parentFont.getName();
		if (!fontName.equals(parentFontName)) {
			vtm.silentSetValue(fontName, row, baseTypNr);
		}
		int style = font.getStyle();
		int parentStyle = parentFont.getStyle();
		if (style != parentStyle) {
			vtm.silentSetValue(XtTableNode.getXcnfStyle(style), row, baseTypNr + 1);
		}
		
		int fontSize = font.getSize();
		int parentFontSize = parentFont.getSize();
		if (fontSize != parentFontSize) {
			vtm.silentSetValue(fontSize, row, baseTypNr + 2);
		}
	}
	
	/**
	 * Inserts a Font into three columns of the vtm.
	 * parentFont may be null : then Font is fully
	 * inserted into vtm.
	 *
	 * @param font
	 * @param vtm
	 * @param row
	 * @param base
	 * @param parentFont
	 */
	static void fontToModel(Font font, ViewModel vtm, int row, int base, Font parentFont) {
		
		// Listeners stay off while the three columns are written, so observers see one change, not
		// three partial fonts; the finally block turns them back on even if a write throws.
		vtm.setListenersDisabled(true);
		
		try {
			
			if (font == null) { /* null */
				for (int idx = 0; idx < 3; idx++) {
					vtm.silentSetValue(null, row, base + idx);
				}
			}
			else if (font instanceof RdNullFont) { /* NullFont */
				// The literal "null" in the name column marks "explicitly no font"; modelToFont
				// maps it back to a null result, unlike an empty name column, which means
				// "inherit".
				vtm.silentSetValue("null", row, base);
				vtm.silentSetValue(null, row, base + 1);
				vtm.silentSetValue(null, row, base + 2);
			}
			else { /* a real Font */
				if (parentFont != null) { /* we insert the diffs of this Font in parentFont */
					fontToModelWithDefault(font, vtm, row, base, parentFont);
				}
				else { /* no basic Font given, so we must fill all these columns */
					fontToModelWithoutDefault(font, vtm, row, base);
				}
			}
		} finally {
			vtm.setListenersDisabled(false);
		}
	}
	
	
	/**
	 *	Inserts a Font into the VTM
	 */
	static void fontToModel(Font font, ViewModel vtm, int row, String baseName, Font parentFont) {
		int base = ViewModels.findColumn(vtm, baseName);
		fontToModel(font, vtm, row, base, parentFont);
	}

	/**
	 *
	 * Returns a Font built from the three font columns of the row;
	 * missing values are taken from parentFont.
	 *
	 * @param vtm
	 * @param row
	 * @param base
	 * @param parentFont
	 */
	static Font modelToFont(ViewModel vtm, int row, int base, Font parentFont) {

		// Columns base, base+1 and base+2 hold name (String), xcnf style (Integer) and size
		// (Integer); any null column falls back to parentFont, which must therefore not be null
		// unless the name is "null".
		String fontName = (String)vtm.getValueAt(row, base);

		if (Objects.equals(fontName, "null")) return null;
		if (fontName == null) fontName = parentFont.getName();
		
		Integer intStyle = (Integer)vtm.getValueAt(row, base + 1);
		// A stored style of 0 or any unknown code reads back as PLAIN.
		int style = intStyle != null ? getJavaStyle(intStyle) : parentFont.getStyle();

		Integer intSize = (Integer)vtm.getValueAt(row, base + 2);
		int size = intSize != null ? intSize : parentFont.getSize();
		
		if (fontName.equals(parentFont.getName()) &&
			style == parentFont.getStyle() &&
			size == parentFont.getSize()) {
			// Returning parentFont itself when nothing differs lets callers compare by value and
			// keeps writeFontToXml from emitting an element.
			return parentFont;
		}
		
		return new Font(fontName, style, size);
	}
	
	static Font modelToFont(ViewModel vtm, int row, String baseName, Font parentFont) {
		int base = ViewModels.findColumn(vtm, baseName);
		return modelToFont(vtm, row, base, parentFont);
	}
	

	/** Ensure: result is not null. */
	static Font getNnFont(Font font) {
		return font != null ? font : Defaults.SYSTEM_DEFAULT_FONT;
	}
	
	/**
	 * True if any of the three font columns holds a value, that is, the row overrides at least one
	 * part of the inherited font.
	 */
	static boolean hasDefaultFont(ViewModel vtm, int row, String baseName) {
		int base = ViewModels.findColumn(vtm, baseName);
		String fontName = (String)vtm.getValueAt(row, base);
		if (fontName != null) return true;
		Integer intStyle = (Integer)vtm.getValueAt(row, base + 1);
		if (intStyle != null) return true;
		return vtm.getValueAt(row, base + 2) != null;
	}

	
	/**
	 *
	 * @param vtm
	 * @param row
	 * @param baseName
	 */
	static boolean isFontModified(ViewModel vtm, int row, String baseName) {
		int y = ViewModels.findColumn(vtm, baseName);
		if (vtm.isModified(row,y)) return true;
		if (vtm.isModified(row, y + 1)) return true;
		return vtm.isModified(row, y + 2);
	}
	
	
	static void resetFontModified(ViewModel vtm, int row, String baseName) {
		int base = ViewModels.findColumn(vtm, baseName);
		for (int idx = 0; idx < 3; idx++) {
			vtm.setModified(false, row, base + idx);
		}
	}

	

	/**
	 * Style codes in the model run 1 PLAIN, 2 BOLD, 3 ITALIC, 4 BOLD|ITALIC; unknown codes map to
	 * PLAIN.
	 */
	private static int getJavaStyle(int xcnfStyle) {
		return switch (xcnfStyle) {
			case 1 -> Font.PLAIN;
			case 2 -> Font.BOLD;
			case 3 -> Font.ITALIC;
			case 4 -> Font.BOLD | Font.ITALIC;
			default -> Font.PLAIN;
		};
	}

	/**
	 * Inverse of getJavaStyle; an unknown AWT style gives 0, which getJavaStyle reads back as
	 * PLAIN.
	 */
	private static int getXcnfStyle(int javaStyle) {
		return switch (javaStyle) {
			case Font.PLAIN -> 1;
			case Font.BOLD -> 2;
			case Font.ITALIC -> 3;
			case Font.BOLD | Font.ITALIC -> 4;
			default -> 0;
		};
	}


}
