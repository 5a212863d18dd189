/*
 * Keylist with one row per Darstellung constant, in declaration order, keyed by getId with
 * toString as the displayed value.
 */
package xcnf.core.keylist;

import java.util.Arrays;

import xcnf.core.diagramm.Darstellung;

public final class DiagrammDarstellungKeyList extends BuildinKeylist<Integer, String> {

  DiagrammDarstellungKeyList(final String name) {
    super(name,
        Arrays.stream(Darstellung.values()).map(darstellung ->
            new Object[] { darstellung.getId(), darstellung.toString()}
        ).toArray(Object[][]::new));
  }
}
