package xcnf.core.keylist;

import java.util.Arrays;

import xcnf.core.diagramm.LegendPosition;

/**
 * Builds one row per LegendPosition constant, keyed by its id and labelled by toString(), in enum order.
 */
public final class DiagrammPositionKeyList extends BuildinKeylist<Integer, String> {

  DiagrammPositionKeyList(final String name) {
    // Keys are the ids, so two constants with one id collapse to the first row in lookups.
    super(name,
        Arrays.stream(LegendPosition.values()).map(value ->
            new Object[] { value.getId(), value.toString()}
        ).toArray(Object[][]::new));
  }
}
