package xcnf.core.jdbc;

import java.sql.SQLException;
import java.util.Optional;

import xcnf.core.view.WhereModifier;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.ViewQuery;

/**
 * Contract for loading and saving one ViewModel. setQuery, setWhereUsr, setWhereModifier and the
 * ORDER BY setters configure the next executeQuery. executeQuery runs the query and loadViewModel
 * fills the model. In SimpleSequentialDbi, executeQuery opens the cursor and loadViewModel reads
 * from it, so the two must be called in that order. Changes go back through save or store, or row
 * by row through insertRow, checkAndSaveRow and deleteRow. getState is empty when the outcome of
 * the last execution is unknown.
 */
public interface Dbi {

  /**
   * Fuer Datenbankoperationen.
   *
   */
  enum OperationType {

    /**
     * Passed to DbiModifier.addAfterStore so the modifier knows which DML statement has just run
     * for the row. INSERT means the row was new, which DbiException reports through isNew.
     */
    INSERT,
    /**
     * Stored changes to an existing row.
     */
    UPDATE,
    /**
     * Removal of a row. checkDelete can reject it beforehand with a DbiException.
     */
    DELETE;
  }

  /**
   * Status nach Ausfuehrung.
   *
   */
  enum State {

    /** Abgebrochen, z.b. durch Benutzer. */
    CANCELLED,

    /** Unvollstaendige Ausfuehrung. */
    INCOMPLETE,

    /**
     * Vollstaendige Ausfuehrung, aber zurueckgegebene Daten durch Beschraenkung
     * der Anzahl begrenzt.
     */
    LIMITED,

    /** Vollstaendige Ausfuehrung, aber zurueckgegebene Daten eingeschraenkt. */
    CONSTRAINED,

    /** Vollstaendige Ausfuehrung ohne Einschraenkungen. */
    COMPLETE;
  }

  /**
   * Setzt die Query fuer das naechste Laden der Daten.
   *
   * @param query
   *          die Suchbedingung.
   * @param keepLimit
   *          bewahrt ein schon gesetztes Limit.
   */
  void setQuery(ViewQuery query, @Deprecated boolean keepLimit);

  /**
   * Setzt die vom Benutzer spezifizierte Condition.
   *
   * @param cond
   *          oder null wenn entfernt werden soll.
   */
  void setWhereUsr(Condition cond);

  /**
   * Gibt die vom Benutzer editierte Bedingung zurueck.
   */
  Condition getWhereUsr();

  /**
   * Setzt einen Filter mit dem man die Where-Bedingungen nachtraeglich aendern
   * kann.
   *
   * @param modifier
   */
  void setWhereModifier(WhereModifier modifier);

  /**
   * Setzt "ORDER BY" f&uuml;r die Abfrage.
   *
   * @param orderby
   *          den String ohne ORDER BY.
   *
   * @see #setOrderByUsr(String)
   * @see #getLastQuery()
   */
  void setOrderBy(String orderby);

  /**
   * Setzt "ORDER BY" der User-Spezifikation f&uuml;r die Abfrage.
   *
   * @param orderbyUsr
   *          den String ohne ORDER BY.
   *
   * @see #setOrderBy(String)
   * @see #getLastQuery()
   */
  void setOrderByUsr(String orderbyUsr);

  /**
   * F&uuml;hrt die im Dbi konfigurierte Abfrage aus.
   *
   * @param viewModel
   *          das ViewModel, fuer das die Abfrage ausgefuehrt wird.
   */
  void executeQuery(ViewModel viewModel) throws SQLException;

  /**
   * Führt eine Abfrage aus, wobei explizit Strings für von außen modifizierte
   * Komponenten der Where/Order By-Klausel zur Verfügung gestellt werden können.
   *
   * @param viewModel           das ViewModel, fuer das die Abfrage ausgefuehrt wird.
   * @param unboundNonOptional  zu verwendende Where-Bedingung ohne Parameter.
   * @param unboundOptional     zu verwendende optionale Where-Bedingung ohne Parameter.
   * @param unboundOrderBy      Inhalt der zu verwendenden Order By-Klausel ohne Parameter.
   */
  void executeQuery(ViewModel viewModel,
      String unboundNonOptional,
      String unboundOptional,
      String unboundOrderBy) throws SQLException;

  /**
   * Baut die Query, die ausgeführt würde.
   *
   * @param viewModel  das ViewModel, fuer das die Query gebaut wird.
   * @param doNotCount steuert, ob die Anzahl der Auswahl mitermittelt wird.
   * @param doNotOrder steuert, ob die Sortierung weggelassen wird.
   */
  ViewQuery buildQuery(ViewModel viewModel, boolean doNotCount, boolean doNotOrder);

  /**
   * Gibt die letzte Query zurueck.
   */
  ViewQuery getLastQuery();

  /**
   * Liefert den Status der letzten Ausfuehrung, falls bekannt.
   *
   * @see #executeQuery(ViewModel)
   */
  Optional<State> getState();

  /**
   * Lädt die Werte in das übergebene ViewModel.
   *
   * @param m_viewModel das ViewModel, das gefüllt wird.
   * @return das übergebene {@link ViewModel}
   */
  ViewModel loadViewModel(ViewModel m_viewModel);

  /**
   * Schreibt die Änderungen in die Datenbank.
   *
   * @param m_viewModel Das Viewmodel, dessen Änderungen gespeichert werden sollen
   * @param m_ignoreinserts Falls <code>true</code>, werden neue Einträge ignoriert
   * @param m_ignoreupdates Falls <code>true</code>, werden geänderte Einträge ignoriert
   * @param m_ignoredeletes Falls <code>true</code>, werden entfernte Einträge ignoriert
   * @param m_addconstraints sollen neue bzw. geänderte Einträge gegen die
   * WHERE-Konstruktionen geprüft werden.
   * @throws Exception im Fehlerfall.
   */
  void save(ViewModel m_viewModel, boolean m_ignoreinserts, boolean m_ignoreupdates, boolean m_ignoredeletes, boolean m_addconstraints) throws Exception;

  /**
   * Speichert die Änderungen des ViewModels.
   *
   * @param m_viewModel Das Viewmodel, dessen Änderungen gespeichert werden sollen
   * @param m_ignoreinserts Falls <code>true</code>, werden neue Einträge ignoriert
   * @param m_ignoreupdates Falls <code>true</code>, werden geänderte Einträge ignoriert
   * @param m_ignoredeletes Falls <code>true</code>, werden entfernte Einträge ignoriert
   * @throws Exception im Fehlerfall.
   *
   * @see #save(xcnf.core.view.model.ViewModel, boolean, boolean, boolean, boolean)
   */
  void store(ViewModel m_viewModel, boolean m_ignoreinserts, boolean m_ignoreupdates, boolean m_ignoredeletes) throws Exception;

  /**
   * Legt fest, welcher Datensatz bzw. welche Attribute geändert wurden.
   */
  void setUpdated(int row, int[] cells);

  /**
   * Bestätigt den Stand des ViewModels.
   *
   * @param m_viewModel Das betroffene Viewmodel
   */
  void confirm(ViewModel m_viewModel);

  /**
   * Setzt diesen Dbi zurück.
   */
  void reset();

  /**
   * Fügt eine neue Zeile in die Datenbank ein.
   *
   * @param m_viewModel Das Viewmodel, in das ein neuer Eintrag aufgenommen werden soll
   * @param m_row Index der Zeile, die eingefügt werden soll
   * @throws Exception im Fehlerfall.
   */
  void insertRow(ViewModel m_viewModel, int m_row) throws Exception;

  /**
   * Speichert Änderungen an der Zeile.
   *
   * @param m_viewModel Das Viewmodel, dessen Änderungen gespeichert werden sollen
   * @param m_row Index der Zeile, für die Änderungen übertragen werden sollen
   * @return true, wenn Daten explizit gespeichert wurden, andernfalls false
   * @throws Exception im Fehlerfall.
   */
  boolean checkAndSaveRow(ViewModel m_viewModel, int m_row) throws Exception;

  /**
   * Löscht eine Zeile.
   *
   * @param m_viewModel Das betroffene Viewmodel
   * @param m_row Index der zu löschenden Zeile
   */
  void deleteRow(ViewModel m_viewModel, int m_row) throws DbiException;

  /**
   * Prüft, ob eine Zeile gelöscht werden darf.
   *
   * @param m_viewModel Das betroffene Viewmodel
   * @param m_row Index der zu prüfenden Zeile
   */
  void checkDelete(ViewModel m_viewModel, int m_row) throws DbiException;

  /**
   * Setzt den Link.
   *
   * @param m_link der Link
   */
  void setLink(String m_link);

  /**
   * Liefert den Link.
   *
   * @return der Link
   */
  String getLink();

  /**
   * Setzt den Modifier, der nach DML-Operationen aufgerufen wird.
   *
   * @param m_modifier der Modifier
   *
   * @see #store(xcnf.core.view.model.ViewModel, boolean, boolean, boolean)
   * @see DbiModifier
   */
  void setModifier(DbiModifier m_modifier);

  /**
   * Erzeugt fuer eine Zeile den zugehoerigen Key.
   *
   * @param m_sb Ausgabestelle
   * @param m_row die Zeile
   * @param m_viewModel das betroffene ViewModel
   * @param m_mode der Modus
   * @param m_wrapvals steuert das Einschliessen der Werte
   * @return der geänderte {@link StringBuilder}
   */
  StringBuilder getKeys(StringBuilder m_sb, int m_row, ViewModel m_viewModel, int m_mode, boolean m_wrapvals);

  /**
   * Liest eine Zeile erneut aus der Datenbank.
   *
   * @param m_viewModel Das betroffene Viewmodel
   * @param m_row die Zeile
   * @return die gelesenen Werte
   * @throws java.sql.SQLException
   */
  Object[] refreshRow(ViewModel m_viewModel, String m_row) throws SQLException;
}
