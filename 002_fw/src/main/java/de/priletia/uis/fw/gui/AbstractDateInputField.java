package de.priletia.uis.fw.gui;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.Date;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class to implement {@link FWTextField}s that input Date Objects.
 * This class has two "contructor" hook methods: {@link #internalParse(String)} and
 * {@link #internalFormat(Date)}.
 *
 */
public abstract class AbstractDateInputField extends FWTextField {

  private static final long serialVersionUID = -9043770045228132991L;

  private static final Logger logger = LoggerFactory.getLogger(AbstractDateInputField.class);



  /**
   * The document is replaced with a non-truncating length-limited one, so input past the length is
   * refused rather than cut.
   */
  public AbstractDateInputField(int length) {
    super(length);
    LimitedLengthDocument doc = new LimitedLengthDocument(length);
    doc.setTruncateOnInsert(false);
    setDocument(doc);
    addKeyListener(new MyKeyAdapter());
    // Focus can only leave the field when the text parses; leaving also reformats it.
    setInputVerifier(new MyInputVerifier());
  }



  /**
   * Returns null instead of throwing when the text does not parse, so callers must check for null.
   */
  public Date getValue() {
    try {
      return this.internalParse(getText());
    } catch (ParseException e) {
      if (logger.isDebugEnabled()) {
        logger.debug("could not parse: " + getText());
      }
      return null;
    }
  }

  public void setValue(Date value) {
    setText(this.internalFormat(value));
  }

  public boolean checkValue() {
    return this.checkAndFormatValue(true);
  }

  /**
   * Characters listed here are let through the number-only key filter; the default allows the date
   * separator.
   */
  protected String getSpecialInputCharacters() {
    return ".";
  }



  /**
   * Parses the given String according to the specific implementation.
   * Implementations of this method should not change the Text value of this TextField.
   *
   * @param text the String to parse
   * @return the resulting Date object
   * @throws ParseException throw if String format was not valid
   */
  protected abstract Date internalParse(String text) throws ParseException;

  /**
   * Formats the given Date according to the specific implementation.
   *
   * @param date the Date object to format as String
   * @return Formatted Date as String
   */
  protected abstract String internalFormat(Date date);



  /**
   * Calls {@code checkAndFormatValue(false)}.
   *
   * @see #checkAndFormatValue(boolean)
   * @deprecated use {@link #checkAndFormatValue(boolean)} instead.
   */
  @Deprecated
  protected final void checkAndFormatValue() {
    checkAndFormatValue(false);
  }

  /**
   * Uses the implementation of {@link #internalParse(String)} and {@link #internalFormat(Date)}
   * to {@linkplain #getText() get the Text value} of this text field an format it.
   * In case the value changes, the TextField's value will be set to the formatted String.
   *
   * @param checkOnly don't apply changes, just check for correct format
   * @return true if text is valid, false otherwise.
   */
  protected boolean checkAndFormatValue(boolean checkOnly) {
    // Returns true only when internalParse accepts the text; a null text is parsed as the empty
    // string.
    try {
      String text = getText();
      if (text == null) {
        text = "";
      }
      Date result = this.internalParse(text);
      if (!checkOnly) {
        String formatted = this.internalFormat(result);

        logger.trace("Input: {}", formatted);

        // setText is skipped when the text is already in formatted form, so no document events
        // fire for an unchanged value.
        if (!text.equals(formatted)) {
          // Did Text value change ?
          setText(formatted);
        }
      }
      return true;

    } catch (ParseException ex) {
      // In case of error, ask the user to correct the input
      logger.trace("", ex);

      // In check-only mode a failed parse only returns false, with no beep and no selection.
      if (!checkOnly) {
        requestCorrectionOfInput();
      }
      return false;
    }
  }

  /**
   * Method called from {@link #checkAndFormatValue(boolean)} when the value in the TextField
   * cannot be formatted due to an error in {@link #internalParse(String)}.
   */
  protected void requestCorrectionOfInput() {
    // Beeps and selects all text so the next keystroke replaces the invalid input.
    Toolkit.getDefaultToolkit().beep();
    selectAll();
  }



  private class MyKeyAdapter extends OnlyNumberJTextFieldKeyAdapter {

    public MyKeyAdapter() {
    }

    // Special input characters bypass the number-only filter
    @Override
    public void keyTyped(KeyEvent e) {
      char c = e.getKeyChar();
      if (getSpecialInputCharacters().indexOf(c) >= 0) {
        return;
      }
      super.keyTyped(e);
    }
  }



  private class MyInputVerifier extends InputVerifier {

    @Override
    public boolean shouldYieldFocus(JComponent source, JComponent target) {
      // Reformats and may beep on failure; focus stays in the field while this returns false.
      return checkAndFormatValue(false);
    }

    @Override
    public boolean verify(JComponent input) {
      // Must not change the text, since verify may be called without the focus moving.
      return checkAndFormatValue(true);
    }

  }
}
