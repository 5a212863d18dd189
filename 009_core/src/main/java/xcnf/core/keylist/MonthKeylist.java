package xcnf.core.keylist;

import java.time.Month;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Locale;

/**
 * The months, keyed from 1 (January) to 12 (December), named in the given style.
 */
public final class MonthKeylist extends BuildinKeylist<Integer, String> {

  MonthKeylist(final String name, final TextStyle style) {
    // Keys 1 to 12; the names are always German, whatever the default locale.
    super(name, Arrays.stream(Month.values())
        .map(month -> new Object[] { month.getValue(), month.getDisplayName(style, Locale.GERMAN) })
        .toArray(Object[][]::new));
  }
}
