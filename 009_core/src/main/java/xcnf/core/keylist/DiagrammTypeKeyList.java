package xcnf.core.keylist;

import java.util.Arrays;

import xcnf.core.diagramm.DiagramType;

/**
 * Builds one row per DiagramType constant, keyed by its id and labelled by toString(), in enum order.
 */
public final class DiagrammTypeKeyList extends BuildinKeylist<Integer, String> {

  DiagrammTypeKeyList(final String name) {
    // Keys are the ids, so two constants with one id collapse to the first row in lookups.
    super(name,
        Arrays.stream(DiagramType.values()).map(value ->
            new Object[] { value.getId(), value.toString()}
        ).toArray(Object[][]::new));
  }
}
