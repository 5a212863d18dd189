/*
 * Supplies the shared spacing, border and size values for the dialog classes in this package; the
 * Dimension and Insets methods build a new object on each call, so callers may change what they
 * get.
 */
package xcnf.core.swing.dialog;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Helper class for internal use.
 * 
 */
final class DialogHelper {
	/**
	 * Seven pixels serve both as the empty border on every side and as the square gap ButtonPane
	 * puts before each button.
	 */
	static final int DEFAULT_SPACE = 7;

	private DialogHelper() {
		// Hide this helper
	}

	static Border defaultBorder() {
		return BorderFactory.createEmptyBorder(DEFAULT_SPACE, DEFAULT_SPACE, DEFAULT_SPACE, DEFAULT_SPACE);
	}

	static Dimension defaultButtonDimension() {
		return new Dimension(93, 27);
	}
	
	static Dimension defaultHFillerDimension() {
		return new Dimension(40, 27);
	}
	
	
	static Dimension defaultVFillerDimension() {
		return new Dimension(40, 15);
	}
	
	static Dimension defaultProgressDimension() {
		return new Dimension(400, 20);
	}

	static Insets defaultProgressInsets() {
		return new Insets(5, 5, 5, 5);
	}

}
