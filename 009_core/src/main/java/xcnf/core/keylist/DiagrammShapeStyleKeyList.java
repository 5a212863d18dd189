package xcnf.core.keylist;

import java.util.Arrays;

import xcnf.core.diagramm.ShapeStyle;

/**
 * Builds one row per ShapeStyle constant, keyed by its id and labelled by toString(), in enum order.
 */
public final class DiagrammShapeStyleKeyList extends BuildinKeylist<Integer, String> {

  DiagrammShapeStyleKeyList(final String name) {
    // Keys are the ids, so two constants with one id collapse to the first row in lookups.
    super(name,
        Arrays.stream(ShapeStyle.values()).map(value ->
            new Object[] { value.getId(), value.toString()}
        ).toArray(Object[][]::new));
  }
}
