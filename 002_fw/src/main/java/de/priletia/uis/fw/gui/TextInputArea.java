package de.priletia.uis.fw.gui;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class TextInputArea extends JTextArea {

	////////////////////////////////////////////////////////////////////////////

	private static final long serialVersionUID = 3944287154499073944L;

	////////////////////////////////////////////////////////////////////////////
	// attributes
	// +++++++++++

	/**
	 * maximum length string of String field
	 */
	private final int mStringMaxLen;

	/**
	 * reference component from which background/foreground color and editable-property
	 * will be synchronised in {@link #setDisplayOnlyMode(boolean)}
	 */
	private final JTextField	mReferenceField	= new JTextField();

	////////////////////////////////////////////////////////////////////////////
	// methods
	// +++++++

	/**
	 * constructor of this class sets the rows (lines) of the text area based on
	 * maxChar parameter
	 * 
	 * @param maxChar maximum character count
	 * @param rows number of rows(lines)
	 */
	public TextInputArea(int maxChar, int rows) {
		// Columns are derived so that rows * cols holds maxChar, e.g. maxChar 100, rows 3 gives 34
		// columns. With a negative maxChar or zero rows, cols is 0, which also avoids dividing by
		// zero.
		this(maxChar, rows, maxChar>=0 && rows!=0
			? maxChar/rows+1
			: 0);
	}

	/**
	 * constructor of this class
	 * 
	 * @param maxChar maximum character count
	 * @param rows number of rows(lines)
	 * @param cols number of columns per row/line
	 */
	public TextInputArea(int maxChar, int rows, int cols) {
		super(rows, cols);
		// set's attributes
		mStringMaxLen = maxChar;

		// if maxChar given (not -1) limit document
		if(maxChar>=0) {
			// Only a maxChar of 0 or more installs a limited document; a negative maxChar keeps
			// the default document.
			LimitedLengthDocument doc = new LimitedLengthDocument(maxChar);
			doc.setTruncateOnInsert(true);
			this.setDocument(doc);
		}
		// set line wrap on
		setLineWrap(true);
		// set word wrap off
		setWrapStyleWord(false);
	}

	/**
	 * set line wrap and word wrapping on
	 * note: {@link #TextInputArea(int, int)} will also set line wrap behavior but NOT word wrap
	 * 
	 * @return this instance (to permit fluent programming)
	 */
	public TextInputArea useWordWrapping() {
		setLineWrap(true);
		setWrapStyleWord(true);
		return this;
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
		// null clears the text. With a limit of 0 or more, longer strings keep only their first
		// mStringMaxLen characters, e.g. limit 5 turns "abcdefg" into "abcde". A negative limit
		// passes the string through unchanged.
		if(s == null) {
			this.setText("");
		}
		else if (this.mStringMaxLen >= 0 && s.length() > this.mStringMaxLen) {
			this.setText(s.substring(0, this.mStringMaxLen));
		}
		else {
			this.setText(s);
		}
	}

	/**
	 * The reference field's editable flag is set before its colors are read, so the colors copied
	 * are the ones that field shows in the same mode.
	 */
	public void setDisplayOnlyMode(boolean displayOnly) {
		setEditable(!displayOnly);
		final JTextComponent ref = getReferenceComponent();
		// Subclasses may override getReferenceComponent to return null, in which case only the
		// editable flag changes.
		if(ref != null) {
			// adjust represent modes
			ref.setEditable(!displayOnly);

			// take over foreground and background colors
			setBackground(ref.getBackground());
			setForeground(ref.getForeground());
		}
	}

	/**
	 * Derived only from isEditable(), so calling setEditable elsewhere changes this result as
	 * well.
	 */
	public boolean isDisplayOnlyMode() {
		return !isEditable();				
	}

	/**
	 * @return reference component from which background/foreground color and editable-property
	 * 			will be synchronised in {@link #setDisplayOnlyMode(boolean)}
	 * 			(for more information what will be synchronised in detail look at
	 * 			{@link #setDisplayOnlyMode(boolean)}
	 */
	protected JTextComponent getReferenceComponent() {
		return mReferenceField;
	}
}
