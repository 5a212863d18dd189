package xcnf.core.swing;

import javax.swing.JTextArea;

/**
 * The text area of the framework: it wraps lines at word boundaries.
 */
public class XJTextArea extends JTextArea {

	private static final long serialVersionUID = 1L;

	public XJTextArea() {
		// Word wrapping needs both settings: line wrap turns wrapping on, and word style breaks at
		// spaces rather than inside a word.
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	/**
	 * @param rows the number of rows shown
	 * @param columns the number of columns shown
	 */
	public XJTextArea(int rows, int columns) {
		super(rows, columns);
		setLineWrap(true);
		setWrapStyleWord(true);
	}
}
