/*
 * Edits one cell of a DataModel through a single-line text field and passes edit stop and cancel
 * on to registered CellEditorListeners. updateComponent renders the model value through the
 * column's EditDesc and keeps the caret where it was. The inner text field shows the rendered
 * value as a tooltip only when the column is too narrow to show it. showColumn is a static helper
 * that shows the column's internal name and copies it to the clipboard.
 */
package xcnf.core.view.column.field;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;

import xcnf.core.Global;
import xcnf.core.swing.JTextComponents;
import xcnf.core.swing.XJTextField;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.DataModel;

public class EditField extends AbstractMaskField {

  /**
   * A single label shared by all instances, used only to measure how wide a rendered value would
   * be. It is touched only from Swing event handling.
   */
  private static final JLabel               SIZE_LABEL           = new JLabel();
  private final EventListenerList           cellEditorListenerList        = new EventListenerList();
  /**
   * Created on the first fire and then reused for every later notification; its source is always
   * this field.
   */
  private transient ChangeEvent             changeEvent;
  private final XJTextField                 textField            = new EditTextField();

  public EditField() {
    // init() is final, so this call from the constructor always runs the base class init and
    // cannot reach a subclass override.
    this.init();
  }

  @Override
  public final void init() {
    super.init();
  }

  /**
   * @see javax.swing.CellEditor#addCellEditorListener(javax.swing.event.CellEditorListener)
   */
  public void addCellEditorListener(final CellEditorListener listener) {
    cellEditorListenerList.add(CellEditorListener.class, listener);
  }

  /**
   * @see javax.swing.CellEditor#removeCellEditorListener(javax.swing.event.CellEditorListener)
   */
  public void removeCellEditorListener(final CellEditorListener listener) {
    cellEditorListenerList.remove(CellEditorListener.class, listener);
  }

  /**
   * Informs all CellEditorListeners that the editing of the cell has stopped and the new value will be stored in the
   * model.
   *
   * @see javax.swing.event.CellEditorListener#editingStopped(javax.swing.event.ChangeEvent)
   */
  protected void fireEditingStopped() {
    final Object[] listeners = cellEditorListenerList.getListenerList();
    // EventListenerList stores pairs of listener class and listener, so the loop steps by two from
    // the end, and the listener added last is told first.
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == CellEditorListener.class) {
        if (changeEvent == null) {
          changeEvent = new ChangeEvent(this);
        }
        ((CellEditorListener) listeners[i + 1]).editingStopped(changeEvent);
      }
    }
  }

  /**
   * Informs all CellEditorListeners that the editing of the cell has been canceled, the old value will persist.
   *
   * @see javax.swing.event.CellEditorListener#editingCanceled(javax.swing.event.ChangeEvent)
   */
  protected void fireEditingCanceled() {
    final Object[] listeners = cellEditorListenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == CellEditorListener.class) {
        if (changeEvent == null) {
          changeEvent = new ChangeEvent(this);
        }
        ((CellEditorListener) listeners[i + 1]).editingCanceled(changeEvent);
      }
    }
  }

  /**
   * @see xcnf.core.view.column.field.AbstractMaskField#onSetModel(xcnf.core.view.table.DataModel, int)
   */
  @Override
  protected void onSetModel(final DataModel model, final int columnIndex) {
    // The text alignment comes from the column's edit description each time a model is set.
    textField.setHorizontalAlignment(model.getEditDesc(columnIndex).maskAlignToSwing());
  }

  /**
   * {@inheritDoc}
   *
   * @see xcnf.core.view.column.field.AbstractMaskField#setColor(java.awt.Color)
   */
  @Override
  public void setColor(final Color color) {
    textField.setBackground(color);
  }

  @Override
  public XJTextField getComponent() {
    return textField;
  }

  /**
   * This method loads the value from the model into the active element.
   *
   * @see xcnf.core.view.column.field.AbstractMaskField#updateComponent(java.lang.Object)
   */
  @Override
  protected void updateComponent(final Object value) {
    final DataModel model = getDataModel();
    final int       row   = getRow();
    final int       col   = getColumn();
    // With no valid row (row < 0) the text is set to null, which clears the field.
    final String    s     = (row < 0) ? null : model.getEditDesc(col).getRenderedValue(model, row, value);

    // The caret position is taken before setText, which moves it, and then restored through
    // JTextComponents.setCaretPosition.
    final int pos = textField.getCaretPosition();
    textField.setText(s);
    setCaretPositionWithFallback(pos);
  }

  /**
   * Shows a dialog box with the internal name of the selected column .
   */
  public static void showColumn(final DataModel dataModel, final int col) {
    final EditDesc editDesc  = dataModel.getEditDesc(col);
    // For a view model the dialog shows the view name as a prefix, for example "Orders: ID", while
    // the clipboard below gets only the bare column name, "ID".
    final String   infoColumnName = dataModel instanceof ViewModel ? (((ViewModel) dataModel).getViewDesc()).getViewName() + ": " + editDesc.columnName
        : editDesc.columnName;
    final Frame  frame     = Global.getMainFrame();
    final Clipboard    clipboard = frame.getToolkit().getSystemClipboard();
    final StringSelection contents  = new StringSelection(editDesc.columnName);
    clipboard.setContents(contents, contents);
    JOptionPane.showMessageDialog(frame, infoColumnName, "interner Spalten-Name", JOptionPane.INFORMATION_MESSAGE);
  }

  @Override
  protected void onEditingCanceled(final ChangeEvent event) {
    // The base class finishes its own cancel handling before the cell editor listeners hear of it.
    super.onEditingCanceled(event);
    fireEditingCanceled();
  }

  @Override
  protected void onEditingStopped(final ChangeEvent event) {
    super.onEditingStopped(event);
    fireEditingStopped();
  }

  protected final void setCaretPositionWithFallback(final int pos) {
    JTextComponents.setCaretPosition(textField, pos);
  }

  /**
   * {@inheritDoc}
   *
   * @see xcnf.core.view.column.field.AbstractMaskField#isEditable()
   */
  @Override
  public boolean isEditable() {
    return textField.isEditable();
  }

  /**
   * {@inheritDoc}
   *
   * @see xcnf.core.view.column.field.AbstractMaskField#setEditable(boolean)
   */
  @Override
  protected void setEditable(final boolean editable) {
    textField.setEditable(editable);
  }


  private final class EditTextField extends XJTextField {

    /**
     * Generalized version ID.
     */
    private static final long serialVersionUID = 1L;

    @Override
    public String getToolTipText(final MouseEvent event) {
      // check data model and cell position - otherwise don't display anything
      final DataModel model   = getDataModel();
      final int       row     = getRow();
      final int       column  = getColumn();
      // With the field disabled, no model, or the row or column outside the model, the value
      // tooltip is skipped; holding Ctrl still shows the component's ordinary tooltip.
      if (!isEnabled() || model == null || !isRowInRange(model, row) || !isColumnInRange(model, column)) {
        return event.isControlDown() ? super.getToolTipText(event) : null;
      }
      // display tool tip if column is too narrow to display value in the cell
      final EditDesc mediator = model.getEditDesc(column);
      final Object   value    = model.getValueAt(row, column);
      final String   tip      = mediator.getRenderedValue(model, row, value);
      SIZE_LABEL.setText(tip);
      SIZE_LABEL.setFont(getFont());
      final Dimension prefSize = SIZE_LABEL.getPreferredSize();
      // Six pixels are allowed for borders. For example, a value 120 px wide gets a tooltip in a
      // 125 px field (125 < 126) but not in a 126 px field.
      if (getSize().width < prefSize.width + 6) {
        return tip;
      }
      return event.isControlDown() ? super.getToolTipText(event) : null;
    }

    private static boolean isRowInRange(final DataModel model, final int row) {
      return row >= 0 && row < model.getRowCount();
    }

    private static boolean isColumnInRange(final DataModel model, final int column) {
      return column >= 0 && column < model.getColumnCount();
    }

  }

}
