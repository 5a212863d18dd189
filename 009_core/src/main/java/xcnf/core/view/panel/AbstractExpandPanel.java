/*
 * A view panel whose table keeps fixed column widths and always shows a horizontal scrollbar, with
 * subclasses supplying the column width. During specialInit it builds a sort column model from all
 * column descs, wraps it in a CnfView, and passes that grid model to persistentSort.
 * persistentSort applies the sort through the superclass, then writes the resulting sort layout
 * into the view desc and saves it. A source panel can be stored and read back, and clustered
 * changes are refused with an error dialog.
 */
package xcnf.core.view.panel;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.model.GridColumnModel;
import xcnf.core.view.model.ViewModel;

public abstract class AbstractExpandPanel extends SimpleViewPanel {

  //===================================================================================================================
  //-- Class fields
  //===================================================================================================================

  private static final long serialVersionUID = 1L;

  //===================================================================================================================
  //-- Instance fields
  //===================================================================================================================

  private ViewPanel mySourcePanel;

  //===================================================================================================================
  //-- Abstractory
  //===================================================================================================================

  protected abstract int getColumnWidth();

  //===================================================================================================================
  //-- Overridden methods
  //===================================================================================================================

  @Override
  protected final void makeScrollPane() {
    // The table must already exist when this runs; an empty optional throws NoSuchElementException
    // here.
    final JTable table = getOptionalJTable ().orElseThrow();
    scrollPane = new JScrollPane(table);
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    // With auto-resize off, columns keep their own widths instead of being squeezed, so the
    // always-on horizontal scrollbar can scroll wide content.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
  }
  @Override
  protected final void rebuildScrollPane(boolean scrollbar) {
    // Nothing to do ...
  }
  /**
   * The scrollbar policy is fixed in makeScrollPane and rebuildScrollPane does nothing, so the
   * user-facing scrollbar toggle is hidden.
   */
  @Override
  protected final boolean isScrollbarFlagVisible() {
    return false;
  }
  public final void setSourcePanel(ViewPanel sourcePanel) {
    mySourcePanel = sourcePanel;
  }
  public final ViewPanel getSourcePanel() {
    return mySourcePanel;
  }
  @Override
  protected final void specialInit() {
    initialSort();
  }
  @Override
  protected final CnfView makeConfViewSort(final ViewModel sourceModel) {
    return new CnfViewSortCtrl(getViewModel(), sourceModel, 1, null);
  }
  private void initialSort() {

    // Alle Spaltenbeschreibungen ermitteln.
    final AbstractColumnDesc[] cds = getViewModel().getAllColumnDescs();

    // KonfigurationsModel erzeugen.
    final GridColumnModel sortGridModel = new GridColumnModel(getViewContext(), cds, GridColumnModel.Type.SORT);
    // The column model is initialised before CnfView receives it.
    sortGridModel.init();

    final CnfView cnfView = new CnfView(null, getViewModel(), sortGridModel, 1, false);
    final ViewModel sortModel = cnfView.getGridModel();

    persistentSort(sortModel);
  }
  @Override
  protected final void persistentSort(final ViewModel sortModel) {
    // The superclass applies the sort first, so the column descs read on the next line already
    // reflect it.
    super.persistentSort(sortModel);
    getViewDesc().setSortLayout(ColumnDescs.getSortLayout(getViewModel().getAllColumnDescs()));
    // Saving through the view context keeps the stored view desc's sort layout in step with the
    // panel.
    getViewDesc().save(getViewContext());
  }
  /**
   * Mehrfach Änderungen sind nicht erlaubt.
   */
  @Override
  protected final void doClusteredChange() {
    // Only a dialog is shown; no change is carried out.
    JOptionPane.showMessageDialog(getParentFrame(), "in dieser Ansicht nicht möglich!", "Mehrfach-Änderung", JOptionPane.ERROR_MESSAGE);
  }
}
