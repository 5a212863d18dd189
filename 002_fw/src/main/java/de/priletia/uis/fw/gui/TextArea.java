package de.priletia.uis.fw.gui;

import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Multi-line text input limited to a maximum number of characters.
 */
@Deprecated
public class TextArea extends JTextArea {

	private static final long serialVersionUID = -4249632471092579060L;

	/** maximum length of the text. */
	private int iStringMaxLen = 0;
	
	/**
	 * Field that is never shown; provides the colors
	 * for the display-only mode.
	 */
	private final JTextField mReferenceField = new JTextField();

	/**
	 * @param characters Max number of characters
	 */
	public TextArea(int characters) {
		// With 0 rows and 0 columns the size is left to the layout; only the character limit
		// applies.
		this(0, 0, characters);
	}

	/**
	 * @param rows Number of rows visible
	 * @param columns Number of columns visible
	 */
	public TextArea(int rows, int columns) {
		// The limit defaults to the visible area; for example 5 rows by 40 columns allows 200
		// characters.
		this(rows, columns, rows * columns);
	}

	/**
	 * @param rows Number of rows visible
	 * @param columns Number of columns visible
	 * @param characters Max number of characters
	 */
	public TextArea(int rows, int columns, int characters) {
		super(rows, columns);
		iStringMaxLen = characters;
		LimitedLengthDocument doc = new LimitedLengthDocument(iStringMaxLen);
		doc.setTruncateOnInsert(true);
		setDocument(doc);
	}

	public String getValue() {
		return getText();
	}

	public void setValue(String value) {
		if ( value != null ) {
			// Longer values are cut to the limit, and null leaves the text unchanged.
			if ( value.length() <= iStringMaxLen )
			{
				setText(value);
			}
			else
			{
				setText(value.substring(0,iStringMaxLen));
			}
		}
	}

	public void setDisplayOnlyMode(boolean displayOnly) {
		setEditable(!displayOnly);
		// take the colors of a text field in the same mode
		mReferenceField.setEditable(!displayOnly);
		setBackground(mReferenceField.getBackground());
		setForeground(mReferenceField.getForeground());
	}

	public boolean isDisplayOnlyMode() {
		return !isEditable();
	}

}
