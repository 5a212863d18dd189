package xcnf.core.keylist;

import java.util.Arrays;

import xcnf.core.diagramm.LineStyle;

/**
 * Builds one row per LineStyle constant, keyed by its id and labelled by toString(), in enum order.
 */
public final class DiagrammLineStyleKeyList extends BuildinKeylist<Integer, String> {

  DiagrammLineStyleKeyList(final String name) {
    // Keys are the ids, so two constants with one id collapse to the first row in lookups.
    super(name,
        Arrays.stream(LineStyle.values()).map(value ->
            new Object[] { value.getId(), value.toString()}
        ).toArray(Object[][]::new));
  }
}
