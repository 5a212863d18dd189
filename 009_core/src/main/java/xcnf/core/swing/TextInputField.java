/*
 * Single-line text field whose document is a LimitedLengthDocument built with maxChar, and whose
 * width in columns equals that same limit.
 */
package xcnf.core.swing;

import javax.swing.JTextField;
import javax.swing.text.Document;

import xcnf.core.swing.text.LimitedLengthDocument;

/**
 * Text field with a maximum number of characters that can be entered.
 */
public final class TextInputField extends JTextField {

    private static final long serialVersionUID = 1L;

    private final int stringMaxLen;


    public TextInputField(final int maxChar) {
        this(maxChar, maxChar);
    }


    private TextInputField(final int maxChar, final int columns) {
        super(columns);
        this.stringMaxLen = maxChar;
        final Document doc = new LimitedLengthDocument(maxChar);
        this.setDocument(doc);
    }


    /**
     * Null becomes empty text, and longer strings are cut to the limit first; with maxChar 5,
     * "abcdefg" is set as "abcde".
     */
    public void setValue(final String s) {
        if (s == null) {
            this.setText("");
        } else {
            this.setText(s.length() <= this.stringMaxLen ? s : s.substring(0, this.stringMaxLen));
        }
    }
    
}
