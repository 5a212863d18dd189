package xcnf.core.keylist;

/**
 * How a view shows its details (column DETAIL_TYPE of XCNF_VIEW); the keys are the codes the view
 * panel tests.
 */
public final class DetailType extends BuildinKeylist<Integer, String> {

  /**
   * These codes are stored in DETAIL_TYPE of XCNF_VIEW; changing one changes how stored views are
   * read.
   */
  public static final int NONE = 1;
  public static final int BUTTONS = 2;
  public static final int TABS = 3;
  public static final int DEFAULT_LINK = 4;

  private static final Object[][] DATA = {
      { NONE, "keine Details" },
      { BUTTONS, "Detail-Buttons" },
      { TABS, "Karteireiter" },
      { DEFAULT_LINK, "Standard-Verknüpfung" } };

  DetailType(final String name) {
    // A shallow clone: the row arrays stay shared with the static table.
    super(name, DATA.clone());
  }
}
