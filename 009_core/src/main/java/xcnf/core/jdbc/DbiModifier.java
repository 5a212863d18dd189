package xcnf.core.jdbc;

import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.SQLException;

import xcnf.core.view.model.ViewModel;

/**
 * Veraendert den Prozess des Ausfuehrens von DML-INSERT, DML-UPDATE und
 * DML-DELETE, in dem nach der DML-Operation ein Modifikator ausgefuehrt
 * werden kann.
 *
 *
 */
public interface DbiModifier {

  /**
   * Wird nach dem Speichern einer Zeile aufgerufen.
   *
   * @param type Typ der ausgefuehrten Operation.
   * @param vm
   * @param row
   * @param conf
   * @throws java.sql.SQLException
   * @throws java.net.URISyntaxException
   * @throws java.io.IOException
   */
  void addAfterStore(Dbi.OperationType type, ViewModel vm, int row, boolean[] conf) throws SQLException, URISyntaxException, IOException;

}//DbiModifier
