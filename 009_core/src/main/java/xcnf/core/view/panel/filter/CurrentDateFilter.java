/*
 * Checkbox filter that turns a filter-model selector on or off according to the box's state, once
 * its column names have been resolved to indexes. parseParams reads the column names and the two
 * flags and builds the box. addSelector swaps the names for indexes. setModel, doToggle, boxAction
 * and reset then enable or disable the selector, re-evaluate the filter model and pass the
 * resulting row to setSelection. The toggle button gates the box: while it is off, the box is
 * disabled and the selector inactive.
 */
package xcnf.core.view.panel.filter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTable;

import xcnf.core.swing.JTables;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;

/**
 * Checkbox filter on column content against the current date.
 * 
 * @see CheckFilter
 *
 */
public class CurrentDateFilter extends AbstractFilter {
  private static final long serialVersionUID = 1L;

  /**
   * Each initControl call replaces this box, and initValue and reset use it, so parseParams must
   * run before either of them.
   */
  private JCheckBox myBox;
  private String[] myColumn;

  /**
   * Parameter list, column names replaced by column indexes in {@link #addSelector()}.
   */
  protected List<Object> myParams;

  /**
   * Checkbox status set in {@link #parseParams} and {@link #initValue}.
   * Used in {@link #initControl} and {@link #setModel}.
   */
  protected boolean myIsChecked = true;
  /**
   * Holds the checked state from parseParams only; reset restores it, while initValue changes
   * myIsChecked but not this.
   */
  private boolean initialValue;
  
  /**
   * @param label default button label
   */
  public CurrentDateFilter(String label) {
    super(label);
  }
  
  @Override
  public void parseParams(List<Object> params) {
    // Column names sit at odd indexes, the checked flag is second to last and the enabled flag
    // last; e.g. six entries give size 2, names at 1 and 3, checked at 4, enabled at 5.
    int size = (params.size() - 2) / 2;
    myColumn = new String[size];
    for (int i=0; i < size; i++) {
      myColumn[i] = (String)params.get(2*i+1);
    }
    String enabledStatus = (String)params.get(params.size()-1);
    // Only the exact string "1" sets either flag; anything else, null included, clears it.
    myEnabled = "1".equals(enabledStatus);
    String checkedStatus = (String)params.get(params.size()-2);
    myIsChecked = "1".equals(checkedStatus);
    initialValue = myIsChecked;
    myParams = params;
    initControl(myEnabled);
  }


  @Override
  protected boolean isInitiallyEnabled() {
      return myEnabled;
  }

  @Override
  protected AbstractSelector addSelector() {
    // Each index is written back into the params list at its name's slot, so that list must be
    // mutable and the caller's list changes too; an unknown name aborts with
    // IllegalStateException.
    for (int i=0; i < myColumn.length; i++) {
      int colIndex = filterModel.findColumn(myColumn[i]);
      if (colIndex == -1) {
        throw new IllegalStateException("can't find column "+myColumn[i]);
      }
      myParams.set(2*i+1, colIndex);
    }
    return filterModel.addSelector(-1, 5, myParams);
  }

  @Override
  public void initValue(String initValue) {
      // Any value other than "0", null included, checks the box.
      myIsChecked = !("0".equals(initValue));
      myBox.setSelected(myIsChecked);
  }

  @Override
  public void setModel(JTable table, FilterModel model, EditDesc editDesc) {
    super.setModel(table, model, editDesc);
    if (myEnabled) {
      model.enableSelector(selector, myIsChecked);
    }
  }

  @Override
  protected void initControl(boolean enabled) {
    myBox = new JCheckBox();
    myBox.setSelected(myIsChecked);
    if (enabled) {
      toggleButton.setSelected(true);
    }
    myBox.setEnabled(enabled);
    add(myBox, "Center");
    // A press on a disabled box enables it, and the click is then handled by boxAction.
    myBox.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent event) {
        if (!myBox.isEnabled()) {
          myBox.setEnabled(true);
        }
      }
      @Override
      public void mouseClicked(MouseEvent event) {
        boxAction();
      }
    });
  }

  private void boxAction() {
    // If the table's current edit cannot be stopped, neither box nor selector changes.
    if (!EditorControl.stopEditing()) {
      return;
    }
    myBox.setEnabled(true);
    int selectedRow;
    // Filter off: it is switched on, the box's selection is inverted and the selector is enabled
    // with that inverted value, evaluated against the table's selected model row.
    if (!toggleButton.isSelected()) {
      toggleButton.setSelected(true);
      boolean newVal = myBox.isSelected();
      myBox.setSelected(!newVal);
      filterModel.enableSelector(selector, !newVal);
      selectedRow = filterModel.evaluate(selector, JTables.selectedModelRowOf(myJTable));
    }
    else {
      // Filter already on: the selector follows the box as it stands and the whole model is
      // re-evaluated.
      boolean newVal = myBox.isSelected();
      filterModel.enableSelector(selector, newVal);
      selectedRow = filterModel.evaluate();
    }
    setSelection(selectedRow);
  }
  
  @Override
  protected int doToggle() {
    // On: the box is enabled and the selector follows it, keeping the selected model row; off: box
    // and selector are disabled and the model is fully re-evaluated.
    if (toggleButton.isSelected()) {
      myBox.setEnabled(true);
      filterModel.enableSelector(selector, myBox.isSelected());
      return filterModel.evaluate(selector, JTables.selectedModelRowOf(myJTable));
    }
    else {
      myBox.setEnabled(false);
      filterModel.disableSelector(selector);
      return filterModel.evaluate();
    }
  }

  @Override
  public void reset() {
    myBox.setSelected(initialValue);
    // The selector goes back to its parsed enabled state before super.reset runs.
    if (myEnabled) {
      filterModel.enableSelector(selector, initialValue);
    } else {
      filterModel.disableSelector(selector);
    }
    super.reset();
  }
  
}
