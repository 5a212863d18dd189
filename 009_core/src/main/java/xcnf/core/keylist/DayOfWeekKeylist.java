package xcnf.core.keylist;

import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.Locale;

/**
 * The days of the week, keyed from 1 (Monday) to 7 (Sunday), named in the given style.
 */
public final class DayOfWeekKeylist extends BuildinKeylist<Integer, String> {

  DayOfWeekKeylist(final String name, final TextStyle style) {
    // Keys run from 1 for Monday to 7 for Sunday; names are German whatever the default locale.
    super(name, Arrays.stream(DayOfWeek.values())
        .map(day -> new Object[] { day.getValue(), day.getDisplayName(style, Locale.GERMAN) })
        .toArray(Object[][]::new));
  }
}
