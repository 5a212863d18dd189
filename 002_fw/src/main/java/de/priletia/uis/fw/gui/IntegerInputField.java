package de.priletia.uis.fw.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.NumberFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filters text field input on integers only.
 * Once the field's value is changed, only integers as inputs are accepted.
 * Value is set by {@link FWTextField#setText} and retrieved by {@link #getIntegerValue}.
 */
public class IntegerInputField extends FWTextField {

    private static final long serialVersionUID = -4393261102035551846L;
    private static final Logger logger = LoggerFactory.getLogger(IntegerInputField.class);

    private static final int DEFAULT_COLUMNS = 8;

    /**
     * Per-instance format; grouping is turned off in the constructor, so output such as 1234 stays
     * parseable by Integer.parseInt.
     */
    protected NumberFormat mFormat = NumberFormat.getIntegerInstance();

    private final MyAdapter mAdapter = new MyAdapter();

    /**
     * Constructs a default instance (numer of columns is {@link #DEFAULT_COLUMNS}
     * and no document is set, i.e. the max number of digits is not limited)
     */
    public IntegerInputField() {
        this(-1);
    }

    /**
     * Constructs an instance (numer of columns is <code>maxDigits</code>
     * and a document limiting the number of digits is set).
     * If parameter <b>maxDigits</b> is less than or equal to <code>0</code> {@link #DEFAULT_COLUMNS}
     * is used as number of columns and no document limiting the number of digits is set.
     * @param maxDigits the max number of digits
     */
    public IntegerInputField(int maxDigits) {
        this(maxDigits, 0);
    }

    /**
     * Constructs an instance (numer of columns is <code>maxDigits</code>
     * and a document limiting the number of digits to <code>maxDigits</code> is set).
     * If <code>maxDigits</code> is less than or equal to <code>0</code> {@link #DEFAULT_COLUMNS}
     * is used as number of columns and no document is set.
     * @param minDigits the min number of digit
     * @param maxDigits the max number of digits
     */
    public IntegerInputField(int maxDigits, int minDigits) {
        super(maxDigits <= 0 ? DEFAULT_COLUMNS : maxDigits);
        if (maxDigits > 0) {
            LimitedLengthDocument doc = new LimitedLengthDocument(maxDigits);
            // Input beyond maxDigits is left to the document to handle instead of being truncated
            // to fit.
            doc.setTruncateOnInsert(false);
            setDocument(doc);
        }

        addKeyListener(new OnlyNumberJTextFieldKeyAdapter());
        addFocusListener(mAdapter);
    	mFormat.setGroupingUsed(false);
    	if (minDigits > 0) {
    		// Pads with leading zeros; for example, minDigits 3 formats 7 as "007", which still
    		// parses back to 7.
    		mFormat.setMinimumIntegerDigits(minDigits);
    	}
    }

    /**
     * removes the internal action listener and adds it again
     */
    public void useInternalActionListener() {
        // Removing first keeps repeated calls from registering the listener twice.
        removeActionListener(mAdapter);
        addActionListener(mAdapter);
    }

    /**
     * Does the same thing as {@link #getIntegerValue} but
     * returns a scalar <code>int</code> value.
     * If the internal value cant be parsed, <code>0</code>
     * is returned.<br>
     * @return int the int value
     * @see #getIntegerValue()
     */
    public int getValue() {
        int retVal = 0;

        if (getText().length() > 0) {
            try {
                // An out-of-range value such as "99999999999" throws here and yields 0.
                retVal = Integer.parseInt(getText());
            } catch (NumberFormatException e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("getValue: could not parse: " + getText());
                }
            }
        }

        return retVal;
    }

    /**
     *
     * @param value
     * @see #setText(String)
     * @see #setIntegerValue(Integer)
     */
    public void setValue(int value) {
        setText(format(value));
    }

    /**
     * same as {@link #setText(String)} but prevents convertion to integer and back
     * @param i
     */
    public void setIntegerValue(Integer i) {
        setText(format(i));
    }

    public Integer getIntegerValue() {
        // An empty field maps to null, so the cell editor can tell a blank cell from 0.
        return getText().length() == 0 ? null : getValue();
    }

    protected String format(Integer n) {
    		return n == null ? "" : format(n.intValue());
    }
    protected String format(int n) {
    	return mFormat.format(n);
    }

    /**
     * reformats the value of the field
     */
    public void checkValue() {
    	// Unparseable text is normalized to "0", and blank text stays blank.
    	String text = format(getIntegerValue());
        if (!text.equals(getText()))
            setText(text);
    }

    private class MyAdapter extends FocusAdapter implements ActionListener {

        @Override
        public void focusLost(FocusEvent e) {
            // Temporary focus loss, such as switching windows, leaves the text untouched while
            // editing.
            if (e.isTemporary()) {
                return;
            }
            checkValue();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            checkValue();
        }
    }
}
