package xcnf.core.view.form.builder;

import java.awt.Font;

/**
 * The font "none" of a form description (name {@code null}): the component keeps the font of its
 * look and feel, and no default font is inherited.
 */
final class RdNullFont extends Font {

    private static final long serialVersionUID = 1L;

    RdNullFont() {
        // Font.equals compares name, style and size only, so this is told apart from a real font
        // by its class.
        super(Font.DIALOG, Font.PLAIN, 12);
    }
}
