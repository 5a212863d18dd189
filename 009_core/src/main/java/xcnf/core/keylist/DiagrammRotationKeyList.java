package xcnf.core.keylist;

import java.util.Arrays;

import xcnf.core.diagramm.Rotation;

/**
 * Builds one row per Rotation constant, keyed by its id and labelled by toString(), in enum order.
 */
public final class DiagrammRotationKeyList extends BuildinKeylist<Integer, String> {

  DiagrammRotationKeyList(final String name) {
    // Keys are the ids, so two constants with one id collapse to the first row in lookups.
    super(name,
        Arrays.stream(Rotation.values()).map(value ->
            new Object[] { value.getId(), value.toString()}
        ).toArray(Object[][]::new));
  }
}
