package xcnf.core.view.panel.filter;

import com.google.common.base.MoreObjects;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;

import xcnf.core.swing.JTables;
import xcnf.core.swing.XJToggleTipButton;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Abstract class for panel of filter condition for the column of tables.
 */
public abstract class AbstractFilter extends JPanel {
  /**
   * Subclasses supply the control, the selector and the toggle logic; the toggle button sits on
   * the west side and turns the filter on and off.
   */
  private static final long serialVersionUID = 1L;

  protected XJToggleTipButton toggleButton;
  protected JTable myJTable;
  protected FilterModel filterModel;
  protected int columnIndex;
  protected AbstractSelector selector;
  protected boolean myEnabled;

  protected AbstractFilter(final String label) {
    // The toggle button is created before init, which styles it and adds it to the west of the
    // panel.
    super(new BorderLayout());
    toggleButton = new XJToggleTipButton();
    init(label);
  }

  public abstract void parseParams(final List<Object> params);
  public abstract void initValue(final String s);
  
  public final JComponent getComponent() {
    return this;
  }

  protected boolean isInitiallyEnabled() {
    return false;
  }

  public void setModel(final JTable jtab, final FilterModel filterModel,
      final EditDesc editDesc) {
    // Uses no parameters.
    this.setModel(jtab, filterModel, editDesc, null);
  }

  public void setModel(final JTable jtab, final FilterModel filterModel,
      final EditDesc editDesc, final List<Object> params) {
    myJTable = jtab;
    this.filterModel = filterModel;
    
    if (editDesc != null) {
      // With a null editDesc, columnIndex keeps its previous value, which is zero on first use.
      columnIndex = editDesc.columnIndex;
    }
    // The selector is created only once a filter model is set, so selector is null before
    // setModel.
    selector = addSelector();
    toggleButton.setEditDesc(editDesc);
    // The filter is always enabled once a model is set.
    toggleButton.setEnabled(true);
  }
  
  public AbstractColumnDesc getColumnDesc() {
    return filterModel.getColumnDesc(columnIndex);
  }
  
  public int getColumnIndex() {
    return columnIndex;
  }
  
  /**
   * Does nothing here; subclasses may override it.
   */
  public void setViewPanel(final ViewPanel viewPanel) {
  }

  protected abstract AbstractSelector addSelector();
  
  private void init(String s) {
    // The button stays disabled until setModel provides a model to filter.
    toggleButton.setEnabled(false);
    s = Utilities.convertLabel(s, false);
    toggleButton.setText(s);
    toggleButton.setFocusPainted(false);
    toggleButton.setMargin(new Insets(0, 1, 0, 1));
    toggleButton.setToolTipText(toggleButton.getText());
    toggleButton.addActionListener(e -> { toggleAction(); });
    add(toggleButton, BorderLayout.WEST);
  }

  protected abstract void initControl(final boolean enabled);

  public void setFocus() {
    // Moves keyboard focus to the toggle button without changing the filter state.
    toggleButton.requestFocusInWindow();
  }

  protected void toggleAction() {
    // A pending cell edit must be stopped first; if it cannot be, the toggle state is not applied.
    if (EditorControl.stopEditing() ) {
      setSelection(doToggle());
    }
  }

  /**
   * Update filter information, apply it, and return the logical row number that corresponds to the currently selected row.
   * 
   * @return The logical row number that corresponds to the currently selected row.
   */
  protected abstract int doToggle();
  
  /**
   * Select filtered record.
   * 
   * @param modelRowIndex The model row index to be selected.
   */
  protected void setSelection(final int modelRowIndex) {
    JTables.selectModelRowOf(myJTable, modelRowIndex);
    // If the previous row was filtered out, the first visible row is selected so a row is still
    // selected.
    if (myJTable.getSelectionModel().isSelectionEmpty()) {
      JTables.selectFirstRowOf(myJTable);
    }
  }

  public boolean hasFilterStatus() {
    return (toggleButton != null) ? toggleButton.isSelected() : false;
  }

  public void setFilterStatus(final boolean filterStatus) {
    if (toggleButton != null) {
      // Clicks only on a change, so calling it with the current state does not toggle the filter.
      if (filterStatus != toggleButton.isSelected()) {
        toggleButton.doClick();
      }
    }
  }

  /**
   * Returns to the initial filter state.
   */
  public void reset() {
    // Subclasses override isInitiallyEnabled to restore their configured state; the default is
    // off.
    setFilterStatus(isInitiallyEnabled());
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
                      .add("columnName", getColumnDesc().columnName)
                      .toString();
  }
}
