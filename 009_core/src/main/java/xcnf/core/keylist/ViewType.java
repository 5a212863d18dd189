/*
 * Built-in keylist of the three ways a view shows its rows, keyed 1 to 3.
 */
package xcnf.core.keylist;

/**
 * How a view shows its rows.
 */
public final class ViewType extends BuildinKeylist<Integer, String> {

  public static final int TABLE = 1;
  public static final int MASK = 2;
  /**
   * TABLE_AND_MASK is 3, the sum of TABLE and MASK.
   */
  public static final int TABLE_AND_MASK = 3;

  private static final Object[][] DATA = {
      { TABLE, "Tabelle" },
      { MASK, "Maske" },
      { TABLE_AND_MASK, "Tabelle und Maske" } };

  ViewType(final String name) {
    super(name, DATA.clone());
  }
}
