package xcnf.core.view.creator;

import java.awt.Component;
import java.beans.PropertyVetoException;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.SwingUtilities;
import xcnf.core.swing.dialog.NotifyDialog;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.dialog.XViewDialogs;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * SimpleCreator - nutzt ein Viewsatellite (Dialog) für die Abfrage von Werten.
 * Verfolgt eine Masterdetailabhängigkeit und liest über MaskPane-Editoren automatisch
 * Werte für nicht explizit gelinkte Spalten ein.
 */
public class SimpleCreator extends DefaultCreator implements ViewDescModifier, ColumnDescModifier, TableModelListener {
  private final transient Logger logger = LoggerFactory.getLogger(getClass());

  protected String myDialogView;
  protected ViewContext context;
  protected ViewPanel myViewPanel;
  /**
   * -1 means no row was inserted, either not yet or because the dialog was cancelled.
   */
  private int myNewRow = -1;
  /**
   * Set by initValues; true skips the dialog and inserts the prefilled values directly.
   */
  protected boolean myComplete;


  /**
   * Zeilenindex des neu eingefügten Datensatzes
   */
  public final int getNewRow() {
    return myNewRow;
  }


  @Override
  public void parseParams(String params) {
    myDialogView = params;
  }


  /**
   * @exception CreatorException
   */
  @Override
  public void openAndCreate(ViewContext context, String viewName, Icon icon, ViewDescModifier viewMod) throws CreatorException {
    // Stored before warnIfInsertDenied, which reads it.
    this.context = context;
    // warnIfInsertDenied returns true when insert is NOT allowed.
    if (warnIfInsertDenied(viewName)) {
      return;
    }

    myExtern = true;
    // A null satellite means the dialog was cancelled; then no frame is created.
    ViewSatellite sat = getValues(Global.getMainFrame());
    if (sat == null) {
      return;
    }
    try {
      ViewFrame viewFrame = makeFrame(viewName, icon, viewMod, context);
      myViewPanel = viewFrame.getViewPanel();
      doInsert(myViewPanel, sat);
      viewFrame.setVisible(true);
    }
    catch (PropertyVetoException exc) {
      throw new CreatorException(exc);
    }
  }

  protected boolean warnIfInsertDenied(String viewName) {
    boolean result = !ViewContexts.isInsertAllowed(context, viewName);
    if (result) {
      JOptionPane.showMessageDialog(null, "Keine Berechtigung zum Einfügen!", "Unerlaubter Zugriff", JOptionPane.WARNING_MESSAGE);
    }
    return result;
  }

  /**
   * zeigt den vorgegebenen Dialog und trägt die eingegeben Werte durch
   */
  protected ViewSatellite getValues(Component locator) {
    ViewSatellite sat = XViewDialogs.createSatellite(context, myDialogView);
    initValues(sat);
    if (!myComplete) {
      // This creator serves as view modifier, column modifier and table listener for the dialog.
      sat = XViewDialogs.openDialog(context, SwingUtilities.getWindow(locator), locator, myDialogView, sat, this, this, this);
    }
    return sat;
  }


  /**
   * Wird vor dem Editieren des Dialogs aufgerufen
   */
  public void initValues(ViewSatellite sat) { }


  /**
   * Führt den create im neuen Panel aus
   */
  @Override
  public void create(ViewPanel panel) {
    logger.debug("Start creator backed create for view panel '{}'.", panel);
    myViewPanel = panel;
    ViewModel viewModel = myViewPanel.getViewModel();
    ViewSatellite master = viewModel.getSatellite();
    if (master != null) {
      int[] indizes = master.getBaseRowIndizes();
      // With more than one master row selected the master values are ambiguous, so insertion is
      // refused.
      if (indizes != null && indizes.length > 1) {
        NotifyDialog.open(Global.getMainFrame(), "Hinweis!", "Neu bei Mehrfach-Selektion nicht möglich");
        return;
      }
    }
    myExtern = false;
    // Context must be set before getValues, which creates the satellite with it.
    context = panel.getViewContext();
    ViewSatellite sat = getValues(panel.getComponent());
    if (sat == null) {
      myNewRow = -1;
    }
    else {
      myNewRow = doInsert(panel, sat);
    }
  }


  protected int doInsert(ViewPanel panel, ViewSatellite sat) {
    int newRow = panel.doInsert();
    ViewModel viewModel = panel.getViewModel();
    AbstractColumnDesc[] cds = sat.getAllColumnDescs();
    for (int k = 0; k < cds.length; k++) {
      int mIndex = viewModel.findColumn(cds[k].columnName);

// Wenn Spalte auch im Haupviewpanel existiert wird Wert übertragen
      if (mIndex != -1) {
        Object value = sat.getValueAt(k);
        viewModel.setValueAt(value, newRow, mIndex);
      }
    }
    // Save, clear and restore the selection so the panel refreshes the selected row with the
    // values just set.
    panel.saveSelection();
    panel.clearSelection();
    panel.restoreSelection();
    return newRow;
  }


  /**
   * Ermittelt den Wert für Spalte und trägt ihn in Spalte ein, falls Wert eindeutig
   * bestimmt werden konnte
   */
  protected boolean setSingleValue(ViewSatellite sat, String column) {
    // The satellite's model holds a single record, hence row 0.
    return setSingleValue(sat.getMasterBaseModel(), 0, column);
  }


  /**
   * Ermittelt den Wert für Spalte und trägt ihn in Spalte ein, falls Wert eindeutig
   * bestimmt werden konnte
   */
  protected boolean setSingleValue(ViewModel model, int row, String column) {
    // Only a list-of-values editor can determine a unique value; any other editor yields false and
    // leaves the cell unchanged.
    int columnIndex = model.findColumn(column);
    AbstractColumnDesc colDesc = model.getColumnDesc(columnIndex);
    Editor<?> editor = colDesc.getEditor();

// Editor für die Spalte?
    if (editor instanceof LovEditor<?> lovEditor) {
      return lovEditor.setSingleValue(model, row, columnIndex);
    }

    return false;
  }


  @Override
  public void modifyViewDesc(ViewContext ignored1, ViewDesc ignored2) { }

  @Override
  public void modifyColumnDescs(String ignored1, AbstractColumnDesc[] ignored2) { }

  @Override
  public void tableChanged(TableModelEvent e) { }

}
