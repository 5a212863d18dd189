package xcnf.core.keylist;

import java.util.Arrays;

import xcnf.core.diagramm.Multiple;

/**
 * Builds one row per Multiple constant, keyed by its id and labelled by toString(), in enum order.
 */
public final class DiagrammMultipleKeyList extends BuildinKeylist<Integer, String> {

  DiagrammMultipleKeyList(final String name) {
    // Keys are the ids, so two constants with one id collapse to the first row in lookups.
    super(name,
        Arrays.stream(Multiple.values()).map(value ->
            new Object[] { value.getId(), value.toString()}
        ).toArray(Object[][]::new));
  }
}
