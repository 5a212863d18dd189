/*
 * Filters a table column by a boolean picked in a Yes/No combo box placed beside the inherited
 * toggle button. parseParams reads the value and the enabled flag, builds the combo box and stores
 * the value for reset. setModel then creates the selector and, when enabled, applies the filter at
 * once. While the toggle is on, the selector is enabled with the combo's boolean. While it is off,
 * the selector is disabled. After each change the filter model is re-evaluated and the returned
 * model row is selected.
 */
package xcnf.core.view.panel.filter;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import xcnf.core.Labels;
import xcnf.core.annotation.Internal;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJAutoCompleteComboBox;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;

/**
 * Panel class of list control where the condition can be specified by selecting a boolean condition from the list of two items: Yes or No.
 */
@Internal
public final class BooleanListFilter extends AbstractFilter {
  private static final long serialVersionUID = 1L;

  /**
   * The labels are looked up once, when the class loads.
   */
  private static final String ITEM_TRUE = Labels.yesLabel();
  private static final String ITEM_FALSE = Labels.noLabel();
  private XJAutoCompleteComboBox<String> combobox;
  private boolean initialValue;
  private boolean value;

  BooleanListFilter(final String c) {
    super(c);
  }
  
  private static final String itemOf(boolean v) {
    return v ? ITEM_TRUE : ITEM_FALSE;
  }
  
  private static final boolean booleanOf(final String item) {
    // Any item other than the Yes label, including null, maps to false.
    return ITEM_TRUE.equals(item);
  }
  
  @Override
  public void parseParams(final List<Object> params) {
    boolean enabled = false;
    
    // A non-empty list must hold at least two elements: the value, then the enabled flag.
    if (!params.isEmpty()) {
      String val = (String) params.get(0);
      String enab = (String) params.get(1);
      // Only the exact string "0" means false. For example, ("0", "1") yields value false and
      // enabled true.
      value = !"0".equals(val);
      enabled = !"0".equals(enab);
      initControl(enabled);
    }
    initControl(enabled);
    // Captured after parsing; with empty params both value and initialValue stay false.
    initialValue = value;
  }
  
  @Override
  protected AbstractSelector addSelector() {
    return filterModel.addSelector(columnIndex, 2);
  }

  @Override
  protected void initControl(final boolean enabled) {
    this.myEnabled = enabled;
    combobox = new XJAutoCompleteComboBox<String>(new String[] { ITEM_TRUE, ITEM_FALSE }) {
      private static final long serialVersionUID = 1L;
      @Override
      protected void processMouseEvent(final MouseEvent e) {
        // Right clicks go to the parent instead of opening the list.
        if (SwingUtilities.isRightMouseButton(e)) {
          getParent().dispatchEvent(e);
          return;
        }
        super.processMouseEvent(e);
      }
      @Override
      public void setEnabled(final boolean b) {
        // Enabled state is mapped to editability, so the isEnabled checks in the listeners below
        // test whether the combo is editable.
        setEditable(b);
      }
      @Override
      public boolean isEnabled() {
        return isEditable();
      }
    };
    combobox.setDefaultItem(ITEM_TRUE);
    combobox.setSelectedItem(itemOf(value));
    // Not editable until the filter is switched on.
    combobox.setEnabled(false);
    add(combobox, BorderLayout.CENTER);
    
    // Item changes act only while the combo is editable, so programmatic selection while the
    // filter is off does not re-filter.
    combobox.addItemListener(e -> {
      if (combobox.isEnabled()) {
        boxAction();
      }
    });
    combobox.addMouseListener(new MouseAdapter() {
      
      @Override
      public void mousePressed(MouseEvent e) {
        // Pressing while the filter is off flips the shown item, then clicks the toggle to switch
        // the filter on.
        if (!toggleButton.isSelected()) {
          combobox.setSelectedItem(itemOf(!booleanOf((String) combobox.getSelectedItem())));
          toggleButton.doClick();
        }
      }
      
      @Override
      public void mouseReleased(MouseEvent e) {
        if (combobox.isEnabled()) {
          boxAction();
        }
      }
    });
  }

  @Override
  public void initValue(final String s) {
    // Same "0" rule as parseParams. The selector changes only if the filter is currently on.
    boolean b = !"0".equals(s);
    value = b;
    combobox.setSelectedItem(itemOf(b));
    if (hasFilterStatus()) {
      filterModel.enableSelector(selector, b);
    }
  }

  @Override
  public void setModel(final JTable jtab, final FilterModel filterModel, final EditDesc editDesc) {
    super.setModel(jtab, filterModel, editDesc);
    // The item is flipped first because boxAction flips it back when the toggle is off. Example:
    // Yes becomes No, then boxAction turns the toggle on, restores Yes and enables the selector
    // for true.
    if (myEnabled) {
      final boolean newVal = booleanOf((String) combobox.getSelectedItem());
      combobox.setSelectedItem(itemOf(!newVal));
      boxAction();
    }
  }
  
  private void boxAction() {
    // Nothing changes if a pending cell edit cannot be stopped.
    if (!EditorControl.stopEditing()) {
      return;
    }
    int newRowIndex;

    combobox.setEnabled(true);
    if (!toggleButton.isSelected()) {
      toggleButton.setSelected(true);

      final boolean newVal = booleanOf((String) combobox.getSelectedItem());
      combobox.setSelectedItem(itemOf(!newVal));
      filterModel.enableSelector(selector, !newVal);
      // Evaluates with the currently selected model row. The returned row is selected below.
      newRowIndex = filterModel.evaluate(selector, JTables.selectedModelRowOf(myJTable));
    } else {
      final boolean newVal = booleanOf((String) combobox.getSelectedItem());
      filterModel.enableSelector(selector, newVal);
      newRowIndex = filterModel.evaluate();
    }
    setSelection(newRowIndex);
  }

  @Override
  protected int doToggle() {
    // On enables the combo and the selector with its current boolean; off disables both and
    // evaluates without this selector.
    if (toggleButton.isSelected()) {
      combobox.setEnabled(true);
      filterModel.enableSelector(selector, booleanOf((String) combobox.getSelectedItem()));
      return filterModel.evaluate(selector, JTables.selectedModelRowOf(myJTable));
    } else {
      combobox.setEnabled(false);
      filterModel.disableSelector(selector);
      return filterModel.evaluate();
    }
  }

  @Override
  protected boolean isInitiallyEnabled() {
    return myEnabled;
  }
  
  @Override
  public void reset() {
    // Restores the stored value and selector state before super.reset clicks the toggle if its
    // status differs from myEnabled.
    combobox.setSelectedItem(itemOf(initialValue));
    if (myEnabled) {
      filterModel.enableSelector(selector, initialValue);
    } else {
      filterModel.disableSelector(selector);
    }
    super.reset();
  }
  
}
