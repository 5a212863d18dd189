package xcnf.core.jdbc;

import java.sql.SQLException;
import java.util.Optional;

import xcnf.core.view.model.ViewModel;

/**
 * Eine lesbar aufbereitete SQL-Exception.
 *
 *
 */
public final class DbiException extends SQLException {

	private static final long serialVersionUID = 1L;

	/** Unbekannter SQL-Fehler. */
  public static final int UNKNOWN = 0;

  /** Kein SQL. */
  public static final int NON_SQL = 1;

  /**
   * Benutzer hat fehlerhafte Eingabe gemacht.
   */
  public static final int VALIDATION = 2;

  /**
   * Type codes passed to the constructors. getMessage formats only INSERT, UPDATE, DELETE and the
   * ACCESS_INSERT, ACCESS_UPDATE, ACCESS_DELETE and ACCESS_GRANT codes specially. SELECT,
   * ACCESS_SELECT, SUMMARY and all other values use the default row-plus-text format.
   */
  public static final int SELECT = 3, INSERT = 4, UPDATE = 5, DELETE = 6,
          ACCESS_INSERT = 7, ACCESS_UPDATE = 8, ACCESS_DELETE = 9, ACCESS_GRANT = 11,
          ACCESS_SELECT = 12;

  public static final int SUMMARY = 13;

  private final String mySql;

  private int myRowIndex;
  private final int myType;
  private final Object[] myKey;
  private final boolean inserted;
  private final String myName;
  private final ViewModel viewModel;

  DbiException(final int m_type,
          final String m_sql,
          final Throwable m_cause,
          final int m_rowIdx,
          final ViewModel m_model,
          final boolean m_wasInsert) {
    // The key and view name are taken from the model, so m_model must not be null here.
    this(m_type, m_sql, m_cause, m_rowIdx, m_model.getDbiKey(m_rowIdx), m_wasInsert, m_model.getName(), m_model);
  }

  private DbiException(final int m_type,
          final String m_sql,
          final Throwable m_cause,
          final int m_rowIdx,
          final Object[] m_key,
          final boolean m_wasInsert,
          final String m_name,
          final ViewModel m_myModel) {
    super(m_sql, m_cause);
    myType = m_type;
    mySql = m_sql;
    myRowIndex = m_rowIdx;
    // Cloned so later changes to the caller's array do not alter the exception. m_key must not be
    // null; the public constructors pass an empty array.
    myKey = m_key.clone();
    this.inserted = m_wasInsert;
    myName = m_name;
    viewModel = m_myModel;
  }

  /**
   * Konstruktor für Validierungsfehler ( kein SQL-Fehler ! )
   */
  public DbiException(final int m_type, final String m_reason) {
    // The reason is stored in the SQL slot. With row -1 and no cause, the default message is just
    // the reason text.
    this(m_type, m_reason, null, -1, new Object[0], false, null, null);
  }

  public DbiException(final int m_type, final String m_sql, final Throwable m_cause) {
    this(m_type, m_sql, m_cause, -1);
  }

  /**
   * The message text is fixed. For ACCESS_* types, getMessage builds its own text from the view
   * name and row instead.
   */
  public DbiException(final int m_type,
          final int m_rowIdx,
          final Object[] m_key,
          final boolean m_wasInsert,
          final String m_name) {
    this(m_type, "keine Berechtigung", null, m_rowIdx, m_key, m_wasInsert, m_name, null);
  }

  public DbiException(final int m_type, final String m_sql, final Throwable m_cause, final int m_rowIndex) {
    this(m_type, m_sql, m_cause, m_rowIndex, new Object[0], false, null, null);
  }

  /**
   * Gibt eine lesbar aufbereitete Zusammenfassung zurueck.
   */
  @Override
  public String getMessage() {
    final String s;
    switch (myType) {
      case INSERT:
      case UPDATE:
      case DELETE:
        // Only the cause's message is shown, and the SQL text is dropped. Without a cause the
        // message is empty.
        s = (getCause() == null) ? "" : getCause().getMessage();
        break;
      case ACCESS_INSERT:
      case ACCESS_UPDATE:
      case ACCESS_DELETE:
      case ACCESS_GRANT:
        s = getAccessMessage();
        break;
      default:
        s = getDefaultMessage();
    }
    return s;
  }

  private String getAccessMessage() {
    final StringBuilder msg = new StringBuilder();
    if (myName != null) {
      msg.append("View ").append(myName).append(":\n");
    }
    msg.append("Keine Berechtigung ");
    switch (myType) {
      case ACCESS_INSERT:
        msg.append("zum Einfügen");
        break;
      case ACCESS_UPDATE:
        msg.append("zum Ändern");
        break;
      case ACCESS_DELETE:
        msg.append("zum Löschen");
        break;
      case ACCESS_GRANT:
        msg.append("zur Rechtevergabe");
    }
    // -1 marks "no row". Example: name "V", ACCESS_DELETE, row 3 gives "View V:\nKeine
    // Berechtigung zum Löschen von Zeile[3]".
    if (myRowIndex != -1) {
      msg.append((myType == ACCESS_GRANT) ? " in " : " von ");
      msg.append("Zeile[").append(myRowIndex).append(']');
    }
    return msg.toString();
  }

  /**
   * Examples: row 2 with SQL "x" gives "row[2]: x". Row -1 gives just "x". Row -1 with null SQL
   * gives "".
   */
  private String getDefaultMessage() {
    StringBuilder msg = new StringBuilder();
    if (myRowIndex != -1) {
      msg.append("row[").append(myRowIndex).append(']');
    }
    if (msg.length() > 0) {
      msg.append(": ");
    }
    if (mySql != null) {
      msg.append(mySql);
    }
    return msg.toString();
  }

  public String getSql() {
    // Returns the text "null" rather than null, so callers can concatenate it without a check.
    return mySql == null ? "null" : mySql;
  }

  /**
   * Gibt die betroffene Zeile zurück.
   *
   * @return Index der betroffenen Zeile oder <code>-1</code>
   */
  public int getRowIndex() {
    return myRowIndex;
  }

  /**
   * Gibt den Schlüssel der betroffenen Zeile zurück.
   *
   * @return Schlüssel der betroffenen Zeile
   */
  public Object[] getKey() {
    // Returns a copy, so callers cannot change the stored key.
    return myKey.clone();
  }

  /**
   * Gibt an, ob es sich um einen abgelehnten Einfügevorgang handelte.
   *
   * @return <code>true</code>, wenn eine neue Zeile nicht eingefügt werden konnte
   */
  public boolean isNew() {
    return inserted;
  }

  /**
   * Legt die Zeile fest, die nicht gespeichert werden konnte.
   *
   * @param m_rowIndex Index der betroffenen Zeile
   */
  public void setRowIndex(final int m_rowIndex) {
    // The row index is the only mutable field. Changing it also changes the text from getMessage.
    myRowIndex = m_rowIndex;
  }

  public int getType() {
    return myType;
  }

  /**
   * Liefert, ob der Fehler angezeigt werden soll.
   *
   * @return falsch bei Validierungsfehlern, wahr sonst.
   */
  public boolean showErr() {
    // Validation errors are expected user mistakes, so only they are reported as not to be shown.
    return myType != VALIDATION;
  }

  /**
   * Liefert das ViewModel, für das die Ausnahme erzeugt wurde, falls vorhanden.
   */
  public Optional<ViewModel> getViewModel() {
    return Optional.ofNullable(viewModel);
  }
}
