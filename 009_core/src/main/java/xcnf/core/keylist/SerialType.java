package xcnf.core.keylist;

/**
 * How the key of a new row is numbered.
 */
public final class SerialType extends BuildinKeylist<Integer, String> {

  /**
   * These are the keylist's keys; any change must be made in DATA and in the code using the
   * constants alike.
   */
  public static final int NONE = 0;
  public static final int SEQUENCE = 1;
  public static final int MAXIMUM = 2;

  private static final Object[][] DATA = {
      { NONE, "keine Nummerierung" },
      { SEQUENCE, "Sequenz" },
      { MAXIMUM, "Maximum + 1" } };

  SerialType(final String name) {
    // Each instance gets its own outer array; the rows inside are shared.
    super(name, DATA.clone());
  }
}
