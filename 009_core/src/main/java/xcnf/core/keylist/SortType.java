/*
 * Built-in keylist of the two sort directions, keyed 0 and 1.
 */
package xcnf.core.keylist;

/**
 * The directions of sorting a column.
 */
public final class SortType extends BuildinKeylist<Integer, String> {

  public static final int ASCENDING = 0;
  public static final int DESCENDING = 1;

  private static final Object[][] DATA = {
      { ASCENDING, "aufsteigend" },
      { DESCENDING, "absteigend" } };

  SortType(final String name) {
    // A shallow copy: own outer array, shared rows.
    super(name, DATA.clone());
  }
}
