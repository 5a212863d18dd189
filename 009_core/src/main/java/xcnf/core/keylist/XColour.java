package xcnf.core.keylist;

import java.util.stream.IntStream;

import xcnf.core.util.XColourUtils;

/**
 * The colour numbers of tables and masks, each shown with its RGB value.
 */
public final class XColour extends BuildinKeylist<Integer, String> {

  private static final int COLOURS = 56;

  XColour(final String name) {
    // Keys 1 to 56 inclusive. Masking drops the alpha bits so %06X prints six digits; an opaque
    // red gives "(#FF0000)".
    super(name, IntStream.rangeClosed(1, COLOURS)
        .mapToObj(nr -> new Object[] { nr, String.format("%d (#%06X)", nr, XColourUtils.getColor(nr).getRGB() & 0xFFFFFF) })
        .toArray(Object[][]::new));
  }
}
