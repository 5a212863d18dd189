package xcnf.core.keylist;

/**
 * How a view shows its standard buttons (column BUTTONS of the view layout); the keys are the codes
 * the view panel tests.
 */
public final class ButtonsType extends BuildinKeylist<Integer, String> {

  /**
   * These codes are stored in column BUTTONS; changing one changes how stored layouts are read.
   */
  public static final int EXPANDED = 0;
  public static final int REDUCED = 1;
  public static final int NONE = 2;

  private static final Object[][] DATA = {
      { EXPANDED, "ausgeklappt" },
      { REDUCED, "reduziert" },
      { NONE, "keine" } };

  ButtonsType(final String name) {
    // The table is cloned only one level deep; the row arrays are still shared.
    super(name, DATA.clone());
  }
}
