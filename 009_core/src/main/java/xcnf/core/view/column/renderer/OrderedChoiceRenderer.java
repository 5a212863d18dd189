/*
 * Renders a string of integer keys as their keylist descriptions, in input order, joined by " | ".
 * Tokens may be separated by whitespace or '|'. Null gives an empty cell, and a non-string value
 * gives "ungültig: " plus the value. An unparsable or unknown key also marks the whole string
 * invalid. For example, "1|2 3" with descriptions A, B and C gives "A | B | C".
 */
package xcnf.core.view.column.renderer;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.awt.Component;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.keylist.Keylist;
import xcnf.core.view.table.DataModel;

public final class OrderedChoiceRenderer extends XcnfDefaultRenderer {

  private static final Logger logger = LoggerFactory.getLogger(OrderedChoiceRenderer.class);

  private static final String DELIMITER = " | ";

  /**
   * Must be set through init before any non-null value is rendered.
   */
  private Keylist keylist;

  public OrderedChoiceRenderer() {}

  /** Copy constructor used by {@link #makeClone()}. */
  private OrderedChoiceRenderer(OrderedChoiceRenderer original) {
    super(original);
    // The copy shares the original's keylist instance.
    init(original.keylist);
  }

  @Override
  public OrderedChoiceRenderer makeClone() {
    return new OrderedChoiceRenderer(this);
  }

  public final void init(Keylist keylist) {
    this.keylist = keylist;
  }

  @Override
  public Component getModelCellRendererComponent(DataModel table, Object value, int row, int column) {
    setText(renderValue(value));
    return getLabel();
  }

  private String renderValue(Object value) {
    if (value == null) {
      return "";
    } else if (value instanceof String) {
      // The cast selects the String overload; this is not recursion into this method.
      return renderValue((String) value);
    } else {
      return renderInvalid(value);
    }
  }

  private String renderValue(String value) {
    final StringBuilder buf = new StringBuilder();
    for (Iterator<String> delimitedValueIterator =
            // whitespace or '|' delimit the tokens
            Splitter.on(CharMatcher.whitespace().or(CharMatcher.is('|')))
                .omitEmptyStrings()
                .split(value)
                .iterator();
        delimitedValueIterator.hasNext(); ) {
      try {
        final Integer decimalKey = Integer.valueOf(delimitedValueIterator.next());
        // key 0 is skipped unless the keylist defines it
        if (decimalKey == 0 && !keylist.containsKey(decimalKey)) continue;
        buf.append(resolveKeyValue(decimalKey)).append(DELIMITER);
      } catch (NumberFormatException | NoSuchElementException exc) {
        logger.debug("", exc);
        return renderInvalid(value);
      }
    }
    return stripTrailingDelimiter(buf).toString();
  }

  private Object resolveKeyValue(Integer keyValue) throws NoSuchElementException {
    Object symbol = keylist.getValue(keyValue);
    // Turns a missing description into the same exception path as a malformed token.
    if (symbol == null) {
      throw new NoSuchElementException(keyValue.toString());
    }
    return symbol;
  }

  private static String renderInvalid(Object value) {
    return "ungültig: " + value;
  }

  private static StringBuilder stripTrailingDelimiter(StringBuilder builder) {
    // Drops the final " | ": "A | B | " becomes "A | B". An empty buffer, for example when every
    // token was a skipped 0, stays "".
    if (builder.length() > 0) builder.setLength(builder.length() - DELIMITER.length());
    return builder;
  }
}
