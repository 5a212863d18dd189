package xcnf.core.keylist;

/**
 * The formats of exchange exports (column EXPORT_FORMAT of the exchange); the value is the
 * extension of the exported files.
 */
public final class ExportFormat extends BuildinKeylist<Integer, String> {

  public static final int TXT = 1;
  public static final int CSV = 2;
  public static final int XML = 3;
  public static final int XLSX = 4;

  /**
   * The values are file extensions without the dot.
   */
  private static final Object[][] DATA = {
      { TXT, "txt" },
      { CSV, "csv" },
      { XML, "xml" },
      { XLSX, "xlsx" } };

  public ExportFormat(final String name) {
    // A shallow clone: the row arrays stay shared with the static table.
    super(name, DATA.clone());
  }
}
