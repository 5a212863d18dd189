package xcnf.core.view.column.editor;

import java.awt.Color;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JColorChooser;

import xcnf.core.Global;
import xcnf.core.view.column.field.EditField;

/**
 * Editor of a colour held as text "#rrggbb" (or "r,g,b"); the colour is chosen in a colour
 * chooser.
 */
public final class ColorEditor extends AbstractBasicTextEditorFactory<EditField> {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the colour of the text, null if it is none
	 */
	public static Color decodeColor(final String text) {
		if (text == null || text.isBlank()) {
			return null;
		}
		final String trimmed = text.trim();
		try {
			// A comma means "r,g,b"; commas and blanks both separate, so "255, 0, 0" is read too.
			if (trimmed.indexOf(',') != -1) {
				final StringTokenizer tokenizer = new StringTokenizer(trimmed, ", ");
				if (tokenizer.countTokens() != 3) {
					return null;
				}
				// Components outside 0 to 255 make Color throw IllegalArgumentException; the
				// NumberFormatException of a non-number is one too, so both yield null.
				return new Color(Integer.parseInt(tokenizer.nextToken()), Integer.parseInt(tokenizer.nextToken()),
						Integer.parseInt(tokenizer.nextToken()));
			}
			return Color.decode(trimmed);
		} catch (IllegalArgumentException invalid) {
			return null;
		}
	}

	/**
	 * @return the text "#rrggbb" of the colour
	 */
	static String encodeColor(final Color color) {
		// Two lowercase hex digits per component, independent of the locale: 255, 128, 0 gives
		// "#ff8000".
		return String.format(Locale.ROOT, "#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}

	@Override
	public boolean editOnClick(final boolean selectMode) {
		return !selectMode;
	}

	@Override
	public boolean supportEditNext() {
		return false;
	}

	@Override
	protected void startCellEditing() {
		if (isSelectMode) {
			super.startCellEditing();
			return;
		}
		// Unreadable or empty text starts the chooser at white.
		final Color initial = decodeColor(textField.getText());
		final Color chosen = JColorChooser.showDialog(Global.getMainFrame(), getEditDesc().getColumnLabel(),
				initial == null ? Color.WHITE : initial);
		// The chooser returns null when closed without a choice.
		if (chosen == null) {
			cancelCellEditing();
		} else {
			textField.setText(encodeColor(chosen));
			stopCellEditing();
		}
	}
}
