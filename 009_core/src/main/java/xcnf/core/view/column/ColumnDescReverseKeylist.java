package xcnf.core.view.column;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.util.NoSuchElementException;

import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;

/**
 * Like Keylist but with the applied ID instead of the displayed value. The
 * value must be a key defined in the keylist.
 *
 */
public final class ColumnDescReverseKeylist extends ColumnDescInteger {
  private static final long serialVersionUID = 1L;

  private Keylist<Integer, ?> myKeylist;


  /**
   * The first whitespace-separated token after the classes names the keylist; any later tokens are
   * ignored.
   */
  @Override
  public void parseParams() {
    String rem = parseClasses();

    Iterable<String> sp = Splitter.on(CharMatcher.breakingWhitespace()).split(rem);

    // Splitter always yields at least one element, so next() does not throw, even on empty input.
    @SuppressWarnings("null")
    String keylistName = sp.iterator().next();
    myKeylist = ViewContexts.getKeylist(getViewContext(), keylistName);
  }

  /**
   * The value is expected as a String holding an integer, or null; a non-numeric string throws
   * NumberFormatException before the key lookup.
   */
  @SuppressWarnings("element-type-mismatch")
  @Override
  public Object checkValue(Object value) {
    // Only null or a key of the keylist is accepted, otherwise NoSuchElementException is thrown.
    if (value != null && !myKeylist.containsKey(Integer.valueOf((String) value))) { throw new NoSuchElementException(
      "'%s' ist kein definierter Schlüsselwert!".formatted(value));
    }

    return value;
  }
}
