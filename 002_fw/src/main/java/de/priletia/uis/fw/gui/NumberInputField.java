/*
 * A text field that accepts only text that parses as a number within set integer and fraction
 * digit limits, and shows values in the German number format without grouping. The inner document
 * checks every insert and removal by building the resulting text and running it through parse. It
 * silently drops edits that fail the parse or exceed the length limit, and sets mChanged on each
 * edit it accepts. Values go in through the format and setValue methods, which first round to the
 * fraction limit. They come out of getNumberValue and its typed variants, which return null for
 * empty or unparseable text, and a permanent focus loss rewrites the text in its formatted form.
 */
package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.util.FWDouble;
import de.priletia.uis.fw.util.FWParser;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class NumberInputField extends FWTextField {
    
    private static final long serialVersionUID = -946714923062430862L;

    /**
     * Used both for display and for input checks: its maximum fraction digits also decide in parse
     * whether input is read as a whole number or as a decimal.
     */
    protected NumberFormat format;
    
    private final FWParser mParser = FWParser.getInstance();

    /**
     * Set by every accepted insert or removal in the document, including text set through setText
     * or setValue; resetChanged clears it.
     */
    protected boolean mChanged = false;
    
    /** maximale Anzahl Nachkommastellen */
    private int mMaxNachkomma;
    
    /** minimale Anzahl Nachkommastellen */
    private int mMinNachkomma;
    
    /** maximale Anzahl Vorkommastellen */
    private final int mVorkomma;
    
    /**
     * Column count used when either digit limit is negative, meaning unbounded.
     */
    private static final int DEFAULT_COLUMNS = 8;

    /**
     * Empfehlung: Die Verwendung dieser Methode umgehen, indem konkrete
     * Methoden zur Textverarbeitung genutzt werden, siehe {@link NumberInputField#format(Number)}
     * etc.
     */
    @Deprecated
    public NumberFormat getFormat() {
        return format;
    }

    public NumberInputField() {
    	this(-1, -1);
    }

    /**
     * 
     * @param iMaxVorkomma
     *            Maximale Anzahl Vorkommastellen
     * @param iMaxNachkomma
     *            Maximale Anzahl Nachkommastellen
     */
    public NumberInputField(int iMaxVorkomma, int iMaxNachkomma) {
        this(iMaxVorkomma, iMaxNachkomma, 0);
    }

    /**
     * 
     * @param iMaxVorkomma
     *            maximale Anzahl Vorkommastellen
     * @param iMaxNachkomma
     *            maximale Anzahl Nachkommastellen
     * @param iMinNachkomma
     *            minimale Anzahl Nachkommastellen (für die Anzeige)
     */
    public NumberInputField(int iMaxVorkomma, int iMaxNachkomma, int iMinNachkomma) {
        // The column count matches the length limit: 5 integer and 2 fraction digits give 5 + 2 +
        // 1 = 8, the extra one for the decimal comma; with no fraction digits it is just the
        // integer count.
        super(iMaxVorkomma >= 0 && iMaxNachkomma >= 0
                ? (iMaxNachkomma == 0 ? iMaxVorkomma : iMaxVorkomma + iMaxNachkomma + 1)
                : DEFAULT_COLUMNS);
        
        mVorkomma = iMaxVorkomma;
        mMaxNachkomma = iMaxNachkomma;
        mMinNachkomma = iMinNachkomma;
        
        // The German locale makes the comma the decimal separator; grouping is switched off below,
        // so no thousands dots are shown or need to be typed.
        format = NumberFormat.getInstance(Locale.GERMANY);
        if (mMaxNachkomma >= 0)
            format.setMaximumFractionDigits(mMaxNachkomma);
        else
            format.setMaximumFractionDigits(20);
        format.setMinimumFractionDigits(mMinNachkomma);
        if (mVorkomma >= 0)
            format.setMaximumIntegerDigits(mVorkomma);
        format.setGroupingUsed(false);
        // The document is installed only after the digit fields are set, because its checks call
        // parse and getMaxLength.
        setDocument(new MyDocument(getMaxLength()));
        addFocusListener(new MyFocusAdapter());
    }

    public void setMinimumNachkomma(int iMinNachkomma) {
        mMinNachkomma = iMinNachkomma;
        format.setMinimumFractionDigits(mMinNachkomma);
    }

    /**
     * The document's length limit is recomputed from the new value; a negative value makes it
     * unbounded but leaves the format's earlier fraction limit in place.
     */
    public void setMaximumNachkomma(int iMaxNachkomma) {
        mMaxNachkomma = iMaxNachkomma;
        if (mMaxNachkomma >= 0)
            format.setMaximumFractionDigits(mMaxNachkomma);

        MyDocument doc = (MyDocument) getDocument();
        doc.setMaxLength(getMaxLength());
    }

    /**
     * Integer digits plus fraction digits plus one separator, or no limit if either bound is
     * negative; 4 and 0 give 4.
     */
    private int getMaxLength() {
        if (mVorkomma >= 0 && mMaxNachkomma >= 0)
            return mMaxNachkomma == 0 ? mVorkomma : mVorkomma + mMaxNachkomma + 1;
        else
            return Integer.MAX_VALUE;
    }

    public String format(Number n) {
        if (n == null)
            return "";
        // Rounds with FWDouble.round to the format's fraction limit before formatting; a null
        // number gives the empty string, which matches an empty field.
        return format.format(FWDouble.round(n.doubleValue(), format.getMaximumFractionDigits()));
    }

    public String format(float n) {
        return format.format(FWDouble.round(n, format.getMaximumFractionDigits()));
    }

    public String format(double n) {
        return format.format(FWDouble.round(n, format.getMaximumFractionDigits()));
    }

    public boolean isChanged(Number oldNumber) {
        String text = getText();
        if (text != null)
            text = text.trim();
        // Compares formatted text, not numbers: with at least two minimum fraction digits the old
        // value 1.5 gives "1,50", so a field holding "1,5" counts as changed. Null text never
        // matches and reports a change.
        return !format(oldNumber).equals(text);
    }

    public void setValue(float number) {
        setText(format(number));
    }

    public void setValue(double number) {
        setText(format(number));
    }

    public void setNumberValue(Number number) {
        setText(format(number));
    }

    public java.lang.Integer getIntegerValue() {
        Number number = getNumberValue();
        // Any other Number type is narrowed with intValue, so a fraction is dropped.
        if (number == null || number instanceof Integer)
            return (Integer) number;
        return Integer.valueOf(number.intValue());
    }

    public java.lang.Long getLongValue() {
        Number number = getNumberValue();
        if (number == null || number instanceof Long)
            return (Long) number;
        return Long.valueOf(number.longValue());
    }

    public java.lang.Float getFloatValue() {
        Number number = getNumberValue();
        if (number == null || number instanceof Float)
            return (Float) number;
        return Float.valueOf(number.floatValue());
    }

    public java.lang.Double getDoubleValue() {
        Number number = getNumberValue();
        if (number == null || number instanceof Double)
            return (Double) number;
        return Double.valueOf(number.doubleValue());
    }

    /**
     * Returns null both for an empty field and for text the parser rejects, so callers cannot tell
     * the two apart.
     */
    public Number getNumberValue() {
        String text = getText();
        if (text == null || text.length() == 0)
            return null;

        try {
            return parse(text);
        }
        catch (ParseException e) {
            return null;
        }
    }

    public boolean isChanged() {
        return mChanged;
    }

    public void resetChanged() {
        mChanged = false;
    }
    
    private Number parse(String text) throws ParseException {
        text = text.trim();

        // With no fraction digits allowed the text is read as a long; otherwise it is read as a
        // general number.
        if (format.getMaximumFractionDigits() == 0) {
            // A lone minus counts as 0 so a negative whole number can be started.
            if (isSpecialInt(text))
                return Long.valueOf(0);
            return mParser.parseLong(text);
        }
        else { // Nachkomma
            // Bare signs and separators such as "-," are the first keystrokes of inputs like
            // "-,5"; without this case the document would reject them.
            if (isSpecialNumber(text))
                return Double.valueOf(0.0);
            return mParser.parseNumber(text);
        }
    }

    private static boolean isSpecialNumber(String text) {
        return (text.equals("-") || text.equals(".") || text.equals(",") || text.equals("-.")
                || text.equals("-,"));
    }

    private static boolean isSpecialInt(String text) {
        return (text.equals("-"));
    }

    private class MyFocusAdapter extends FocusAdapter {
        @Override
        public void focusLost(FocusEvent e) {
            // Temporary losses, such as a popup or another window taking focus, leave the text as
            // typed.
            if (e.isTemporary())
                return; // nur vorübergehender Fokusverlust

            Number newValue = getNumberValue();
            if (newValue != null) {
                // Formatting through the double value puts the text in standard form, e.g. "1,5"
                // with two minimum fraction digits becomes "1,50". The comparison skips the
                // setText, and the changed flag it would set, when the text already has that form.
                String newInput = format(newValue.doubleValue());
                if (!newInput.equals(getText()))
                    setText(newInput);
            }
        }
    }

    /**
     * Non-static, so it can call the outer parse and set the outer mChanged; setMaximumNachkomma
     * keeps its length limit current.
     */
    private class MyDocument extends PlainDocument {
        private static final long serialVersionUID = -685185584707246423L;
        private int mMaxLength;
        
        private int getMaxLength() {
            return mMaxLength;
        }
        
        public void setMaxLength(int maxLength) {
            mMaxLength = maxLength;
        }
        
        public MyDocument(int maxLength) {
            mMaxLength = maxLength;
        }
        
        @Override
        public void insertString(int offs, String str, AttributeSet a)
                throws BadLocationException {
            
            // The check runs on the text as it would be after the insert, since the inserted
            // fragment alone can be valid while the result is not.
            String text = getText(0, getLength());
            String str1 = text.substring(0, offs);
            String str2 = text.substring(offs, text.length());
            String result = str1 + str + str2;

            try {
                // A leading minus is not counted: with a limit of 5, "-12345" has length 6 minus 1
                // and is accepted. Throwing ParseException sends an overlong result down the same
                // rejection path as an unparseable one.
                if (result.length() - (result.trim().startsWith("-") ? 1 : 0) > getMaxLength())            
                	throw new ParseException(result, 0);
                
                parse(result);
                // Reached only when parse did not throw; the insert is then applied and recorded
                // as a change.
                super.insertString(offs, str, a);
                mChanged = true;
            } catch (ParseException e) {
            	// ungültige Eingabe wird verworfen
            }
        }

        @Override
        public void remove(int offs, int len) throws BadLocationException {
            String text = getText(0, this.getLength());
            String str1 = text.substring(0, offs);
            String str2 = text.substring(len + offs, text.length());
            String result = str1 + str2;
            
            try {
                // An empty result skips parsing, so the field can always be cleared completely.
                if (result.length() != 0)
                    parse(result);
                super.remove(offs, len);
                mChanged = true;
            }
            catch (ParseException e) {
            	// ungültiges Ergebnis: Entfernen wird verworfen
            }
        }
    }
}
