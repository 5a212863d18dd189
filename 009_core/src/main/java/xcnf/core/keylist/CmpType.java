package xcnf.core.keylist;

/**
 * The kinds of rows of a comparison (column $XSORT of the compare view); the keys are the codes the
 * comparison renderer tests.
 */
public final class CmpType extends BuildinKeylist<Integer, String> {

  /**
   * These codes are the values of column $XSORT; changing one changes how existing comparison rows
   * are read.
   */
  public static final int DELETED = 1;
  public static final int MODIFIED = 2;
  public static final int INSERTED = 3;
  public static final int EMPTY = 4;

  private static final Object[][] DATA = {
      { DELETED, "gelöscht" },
      { MODIFIED, "geändert" },
      { INSERTED, "neu" },
      { EMPTY, "leer" } };

  CmpType(final String name) {
    // A shallow clone: the row arrays stay shared with the static table.
    super(name, DATA.clone());
  }
}
