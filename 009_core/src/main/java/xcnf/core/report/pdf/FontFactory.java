package xcnf.core.report.pdf;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;

import java.io.IOException;
import java.util.Locale;

import xcnf.core.report.MbDocument;

/**
 * Turns the fonts of an {@link MbDocument} into fonts of the PDF library, based on the standard
 * PDF fonts (not embedded, Windows-1252 encoding).
 */
public final class FontFactory {

    private FontFactory() {
    }

    /**
     * @param font the font, null for Helvetica 10 pt
     * @return the PDF font, with its base font set
     * @throws IOException if the base font can't be created
     */
    public static Font convertFont(final MbDocument.Font font) throws IOException {
        // A null font becomes plain Helvetica 10 pt.
        MbDocument.Font f = font == null ? new MbDocument.Font("Helvetica", 10, false, false) : font;
        // A null family counts as Helvetica. Lower-casing with the root locale keeps the prefix
        // tests independent of the default locale.
        String family = f.family() == null ? "helvetica" : f.family().toLowerCase(Locale.ROOT);
        String name;
        if (family.startsWith("times")) {
            name = f.bold() ? (f.italic() ? BaseFont.TIMES_BOLDITALIC : BaseFont.TIMES_BOLD)
                    : (f.italic() ? BaseFont.TIMES_ITALIC : BaseFont.TIMES_ROMAN);
        } else if (family.startsWith("courier")) {
            name = f.bold() ? (f.italic() ? BaseFont.COURIER_BOLDOBLIQUE : BaseFont.COURIER_BOLD)
                    : (f.italic() ? BaseFont.COURIER_OBLIQUE : BaseFont.COURIER);
        } else {
            name = f.bold() ? (f.italic() ? BaseFont.HELVETICA_BOLDOBLIQUE : BaseFont.HELVETICA_BOLD)
                    : (f.italic() ? BaseFont.HELVETICA_OBLIQUE : BaseFont.HELVETICA);
        }
        try {
            // Only the standard PDF fonts are used. They are not embedded and take text in
            // Windows-1252.
            return new Font(BaseFont.createFont(name, BaseFont.CP1252, BaseFont.NOT_EMBEDDED), f.size());
        } catch (DocumentException exc) {
            // The library's DocumentException is wrapped, so callers handle only IOException.
            throw new IOException("can't create font " + name, exc);
        }
    }
}
