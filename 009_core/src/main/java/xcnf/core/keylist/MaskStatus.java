package xcnf.core.keylist;

import java.util.Arrays;

/**
 * The STATUS bits of mask tabs, links and selections: a tab is hidden at the expert levels whose
 * bits it has. The bit of a level is its mask shifted by four, as the view description tests it.
 */
public final class MaskStatus extends BuildinKeylist<Integer, String> {

  private static final int STATUS_SHIFT = 4;

  MaskStatus(final String name) {
    // Example: a level with bit mask 2 gets key 32.
    super(name, Arrays.stream(ExpertLevel.Level.values())
        .map(level -> new Object[] { level.getBitMask() << STATUS_SHIFT, "verborgen bei " + level.getLabel() })
        .toArray(Object[][]::new));
  }
}
