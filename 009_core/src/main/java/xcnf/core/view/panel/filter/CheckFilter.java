/*
 * Filters a table column by a boolean shown in a checkbox beside the inherited toggle button. The
 * flow mirrors the combo-based boolean filter: parseParams reads the value and enabled flag,
 * setModel adds the selector and applies it when enabled, and every change re-evaluates the filter
 * model and selects the returned row. The checkbox is disabled while the filter is off. A press on
 * it then turns the filter on.
 */
package xcnf.core.view.panel.filter;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import xcnf.core.swing.JTables;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;

/**
 * Checkbox controls for selecting boolean conditions.
 */
public class CheckFilter extends AbstractFilter {
  private static final long serialVersionUID = 1L;
  
  /**
   * Holds the boolean to filter by. Its selected state is read whenever the selector is enabled.
   */
  protected JCheckBox checkbox;
  /**
   * Value restored by reset; fixed when parseParams runs.
   */
  protected boolean initialValue;
  protected boolean value;
  
  public CheckFilter(final String c) {
    super(c);
  }

  @Override
  public void parseParams(final List<Object> params) {
    boolean enabled = false;
    
    if (!params.isEmpty()) {
      String val = (String) params.get(0);
      String enab = (String) params.get(1);
      // Only the exact string "0" means false. For example, ("1", "0") yields value true with the
      // filter initially off.
      value = !"0".equals(val);
      enabled = !"0".equals(enab);
      initControl(enabled);
    }
    initControl(enabled);
    initialValue = value;
  }
  
  @Override
  protected AbstractSelector addSelector() {
    return filterModel.addSelector(columnIndex, 2);
  }

  @Override
  protected void initControl(final boolean enabled) {
    this.myEnabled = enabled;
    checkbox = new JCheckBox() {
      private static final long serialVersionUID = 1L;

      @Override
      protected void processMouseEvent(final MouseEvent e) {
        // Right clicks are forwarded to the parent instead of toggling the checkbox.
        if (SwingUtilities.isRightMouseButton(e)) {
          getParent().dispatchEvent(e);
          return;
        }
        super.processMouseEvent(e);
      }
    };
    checkbox.setSelected(value);
    // Disabled until the filter is switched on.
    checkbox.setEnabled(false);
    add(checkbox, BorderLayout.CENTER);
    
    checkbox.addMouseListener(new MouseAdapter() {

      @Override
      public void mousePressed(MouseEvent e) {
        // While the filter is off, a press flips the checkbox and clicks the toggle. The toggle
        // handler then enables the selector with the flipped value.
        if (!toggleButton.isSelected()) {
          checkbox.setSelected(!checkbox.isSelected());
          toggleButton.doClick();
        }
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        if (checkbox.isEnabled()) {
          // Release is handled only while the checkbox is enabled, that is while the filter is on.
          handleMouseReleased();
        }
      }
    });
  }
  
  @Override
  public void initValue(String s) {
    boolean b = !"0".equals(s);
    value = b;
    checkbox.setSelected(b);
    if (hasFilterStatus()) {
      filterModel.enableSelector(selector, b);
    }
  }

  @Override
  public void setModel(final JTable jtab, final FilterModel filterModel, final EditDesc editDesc) {
    super.setModel(jtab, filterModel, editDesc);
    // The checkbox is flipped first because boxAction flips it back when the toggle is off.
    // Example: true becomes false, then boxAction selects the toggle, restores true and enables
    // the selector for true.
    if (myEnabled) {
      final boolean newVal = checkbox.isSelected();
      checkbox.setSelected(!newVal);
      boxAction();
    }
  }

  /**
   * Overridable hook for subclasses; by default it applies the checkbox state.
   */
  protected void handleMouseReleased() {
    boxAction();
  }
  
  private void boxAction() {
    if (!EditorControl.stopEditing()) {
      return;
    }
    int newRowIndex;

    checkbox.setEnabled(true);
    // When the filter is off, this branch switches the toggle on, flips the checkbox and enables
    // the selector with the flipped state.
    if (!toggleButton.isSelected()) {
      toggleButton.setSelected(true);

      final boolean newVal = checkbox.isSelected();
      checkbox.setSelected(!newVal);
      filterModel.enableSelector(selector, !newVal);
      newRowIndex = filterModel.evaluate(selector, JTables.selectedModelRowOf(myJTable));
    } else {
      // When the filter is already on, the current checkbox state is applied as is.
      final boolean newVal = checkbox.isSelected();
      filterModel.enableSelector(selector, newVal);
      newRowIndex = filterModel.evaluate();
    }
    setSelection(newRowIndex);
  }

  @Override
  protected int doToggle() {
    if (toggleButton.isSelected()) {
      checkbox.setEnabled(true);
      filterModel.enableSelector(selector, checkbox.isSelected());
      return filterModel.evaluate(selector, JTables.selectedModelRowOf(myJTable));
    } else {
      checkbox.setEnabled(false);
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
    // Restores the checkbox and the selector first, then super.reset clicks the toggle if its
    // status differs from myEnabled.
    checkbox.setSelected(initialValue);
    if (myEnabled) {
      filterModel.enableSelector(selector, initialValue);
    } else {
      filterModel.disableSelector(selector);
    }
    super.reset();
  }
  
}
