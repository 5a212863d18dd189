/*
 * Base for cell renderers. It holds text, border and alignment as plain fields and applies them to
 * one lazily created opaque JLabel that every call on the instance reuses. JTable calls go through
 * getTableCellRendererComponent, which converts view indices to model indices and passes the
 * DataModel, or null, to getModelCellRendererComponent. Subclasses override that method, set the
 * text and then return getLabel(). The default implementation shows toString, or empty for null.
 * Copies take over the view context and the three properties but build their own label.
 */
package xcnf.core.view.column.renderer;

import com.google.common.base.Suppliers;

import java.awt.Component;
import java.util.Objects;
import java.util.function.Supplier;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;

import xcnf.core.context.ViewContext;
import xcnf.core.view.table.DataModel;

public abstract class XcnfDefaultRenderer extends AbstractCellRenderer {

  /**
   * The label is created on the first getLabel call and reused afterwards; each instance, clones
   * included, initialises its own supplier.
   */
  private final Supplier<JLabel> labelSupplier =
      Suppliers.memoize(
          () -> {
            JLabel repaintingLabel = new JLabel();
            repaintingLabel.setOpaque(true);
            return repaintingLabel;
          });
  private String text;
  private Border border;
  private int horizontalAlignment;

  protected XcnfDefaultRenderer() {}

  protected XcnfDefaultRenderer(ViewContext context) {
    super(context);
  }

  protected XcnfDefaultRenderer(XcnfDefaultRenderer original) {
    Objects.requireNonNull(original, "original must not be null");
    // Only the view context and the stored properties are copied; the copy's label is created on
    // its first use.
    setViewContext(original.getViewContext());
    this.text = original.getText();
    this.border = original.getBorder();
    this.horizontalAlignment = original.getHorizontalAlignment();
  }

  @Override
  public void setParams(String params) {}

  @Override
  public Component getTableCellRendererComponent(
      JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column) {

    Object model = table.getModel();
    // A model that is not a DataModel is passed as null, so subclasses must not assume a table.
    // Index conversion keeps sorting and column moves in the view from changing which data is
    // read.
    return getModelCellRendererComponent(
        model instanceof DataModel ? (DataModel) model : null,
        value,
        table.convertRowIndexToModel(row),
        table.convertColumnIndexToModel(column));
  }

  @Override
  public Component getModelCellRendererComponent(DataModel table, Object value, int row, int col) {
    return getComponent(value);
  }

  protected final JLabel getLabel() {
    JLabel l = labelSupplier.get();
    // The shared label is reconfigured on every call so values from a previous cell do not carry
    // over.
    l.setText(text);
    l.setBorder(border);
    l.setHorizontalAlignment(horizontalAlignment);
    return l;
  }

  protected final String getText() {
    return text;
  }

  protected final void setText(String v) {
    this.text = v;
  }

  protected final void setHorizontalAlignment(int h) {
    this.horizontalAlignment = h;
  }

  protected final int getHorizontalAlignment() {
    return horizontalAlignment;
  }

  protected final void setBorder(Border b) {
    this.border = b;
  }

  protected final Border getBorder() {
    return border;
  }

  private JLabel getComponent(Object value) {
    setText(Objects.toString(value, ""));
    return getLabel();
  }

  @Override
  public String getText(DataModel table, Object value, int row, int col) {
    // Runs the normal render path and reads the label's text; a null component yields "".
    JLabel renderer = (JLabel) getModelCellRendererComponent(table, value, row, col);
    return renderer != null ? renderer.getText() : "";
  }

  @Override
  public boolean renderNull() {
    return false;
  }

  /** @return {@code true} falls man eine Zahl und keine beliebige Zeichenkette erwartet. */
  @Override
  public boolean isNumber() {
    return false;
  }

  /** Sucht die Spalte mit dem Namenspräfix der angegebenen Spalte. */
  protected int findColumn(DataModel table, int column, String columnName) {
    // Example: for column "addr.street" and name "city" this looks up "addr.city"; without a dot
    // in the column name, "city" is looked up as given.
    String prefix = getColumNamePrefix(table, column);
    if (prefix != null) columnName = prefix + columnName;
    return table.findColumn(columnName);
  }

  private static String getColumNamePrefix(DataModel table, int col) {
    String name = table.getColumnName(col);
    int pos = name.lastIndexOf('.');
    // The substring keeps the dot, so the prefix can be joined directly to the name.
    return pos == -1 ? null : name.substring(0, pos + 1);
  }
}
