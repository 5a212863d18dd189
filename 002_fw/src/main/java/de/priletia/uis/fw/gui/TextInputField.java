package de.priletia.uis.fw.gui;

// +++++++++++++++++++++++++++++++++++++ +++++++++++++++++++++++++++++++++++++
// +++++++++++++++++++++++++++++++++++++ +++++++++++++++++++++++++++++++++++++
public class TextInputField extends FWTextField {

	////////////////////////////////////////////////////////////////////////////
	// attributes
	// +++++++++++

	private static final long serialVersionUID = -1912806552686817571L;

	/**
	 * maximum length string of String field
	 */
	private int stringMaxLen = 0;

	////////////////////////////////////////////////////////////////////////////
	// methods
	// +++++++

	/**
	 * constructor of this class sets the maximum length of character of the field based on
	 * maxChar parameter
	 * 
	 * @param maxChar max count of characters
	 */
	public TextInputField(int maxChar) {
		// The display width in columns equals the character limit.
		this(maxChar, maxChar);
	}

	/**
	 * constructor of this class
	 * 
	 * @param maxChar max count of characters
	 * @param columns count columns for field to be displayed by
	 */
	public TextInputField(int maxChar, int columns) {
		// set super params
		super(columns);

		// set's attributes
		this.stringMaxLen = maxChar;

		// limit document
		LimitedLengthDocument doc = new LimitedLengthDocument(maxChar);
		// Unlike TextInputArea, the limited document is installed for every maxChar value.
		doc.setTruncateOnInsert(true);
		this.setDocument(doc);
	}

	/**
	 * get's the actual value of the String field<br>
	 * this method is meant to ease getting the value and to only rely on the value
	 * (rather than rely on the text value which would need an internal interpretion)<br>
	 * the same effect (in contrast to work as getText() does) is meant to have on
	 * the same named setter {@link #setValue(String)}
	 * @return {@link JTextComponent#getText()} (the similarity of this methods could never
	 * 			be more obvious)
	 */
	public String getValue() {
		return this.getText();
	}

	/**
	 * set the value of the String field<br>
	 * this method is meant to ease setting the value and to only rely on the value
	 * (rather than rely on the text value which would need an internal interpretion)<br>
	 * the same effect (in contrast to work as setText() does) is meant to have on
	 * the same named getter {@link #getValue()}
	 */
	public void setValue(String s) {
		// null clears the text; longer strings are cut to the first stringMaxLen characters.
		// stringMaxLen must be 0 or more, because a negative value makes substring throw for every
		// non-null string.
		if(s == null) {
			this.setText("");
		}
		else {
			this.setText(s.length() <= this.stringMaxLen
				? s
				: s.substring(0, this.stringMaxLen));
		}
	}
}
