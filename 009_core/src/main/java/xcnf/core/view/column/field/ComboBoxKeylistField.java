/*
 * Shows the entries of a keylist in an editable, filterable combo box inside a mask field, and
 * maps between raw keys and keylist entries. The constructor builds the entries once, indexes them
 * by key, attaches the filter decorator and wraps the combo box's renderer for tooltips,
 * highlighting and zebra rows. init() must run once after construction: it replaces the arrow
 * button's mouse listeners and adds the editor's mouse and focus listeners. filterComboBox()
 * rebuilds the items, the key map and the decorator's base list together, so lookups through
 * keyToEntryItem stay in step with what is shown.
 */
package xcnf.core.view.column.field;

import com.google.common.base.Strings;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import xcnf.core.annotation.Published;
import xcnf.core.app.XCNFSettings;
import xcnf.core.keylist.Keylist;
import xcnf.core.swing.ComboBoxFilterDecorator;
import xcnf.core.swing.ForwardingListCellRenderer;
import xcnf.core.swing.SwingUtilities;
import xcnf.core.swing.XJComboBox;
import xcnf.core.view.column.editor.AbstractEditor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * A combobox field that render the entries of a &quot;keylist&quot;.
 *
 * @param <K> the key type of the keylist.
 * @param <V> the value type of the keylist.
 */
@Published
public final class ComboBoxKeylistField<K,V> extends AbstractMaskField {

  private final XJComboBox<Keylist.Entry<K,V>> comboBox;
  /**
   * Not final because filterComboBox replaces it together with the combo box items;
   * updateComponent reads from whichever map is current.
   */
  private Map<K,Keylist.Entry<K,V>> keyToEntryMap;
  final ComboBoxFilterDecorator<Keylist.Entry<K,V>> decorate;
  private final Keylist<K,V>                        keylist;
  private final boolean                             nullable;
  private final boolean                             distinctModus;
  private final String                              tooltipColumnName;
  /**
   * Starts true and is kept apart from the combo box's own flags, because setEditable(false) does
   * not turn those off.
   */
  private boolean editable = true;

  /**
   * Sole constructor.
   *
   * @param keylist          the key list defining the entries of the drop down.
   * @param nullable         indicates if a null entry is allowed.
   * @param distinctModus   only allow distinct values.
   * @param highlightModus   highlight the current filter text in the rendered entries.
   * @param tooltipColumnName name of the column that is used to generate the per entry perColumnTooltip.
   */
  @SuppressWarnings("unchecked")
  public ComboBoxKeylistField(final Keylist<K,V> keylist, final boolean nullable, final boolean distinctModus, final boolean highlightModus, final String tooltipColumnName) {
    this.keylist           = keylist;
    this.nullable          = nullable;
    this.distinctModus     = distinctModus;
    this.tooltipColumnName = tooltipColumnName;

    final Keylist.Entry<K,V>[] keylistItems = Keylist.Entries.from(keylist, nullable, distinctModus);

    // Collectors.toMap throws IllegalStateException on a duplicate key, so the entries built from
    // the keylist must have unique keys; this map is rebuilt by filterComboBox.
    this.keyToEntryMap = Arrays.stream(keylistItems).collect(Collectors.toMap(Keylist.Entry::getKey, Function.identity()));

    this.comboBox = new XJComboBox<>(keylistItems);

    // Read once here, so the supplier passed below keeps returning this string even if the setting
    // changes later.
    final String wildcard = XCNFSettings.getInstance().getWildcardString();
    
    this.decorate = ComboBoxFilterDecorator.decorate(comboBox, Keylist.Entries::toText, Keylist.Entries::matches, () -> wildcard);

    // Wraps the renderer the combo box already has; when highlightModus is false the pattern
    // supplier yields null, so the renderer gets no filter pattern.
    comboBox.setRenderer(new ComboBoxRenderer<>(comboBox.getRenderer(), highlightModus ? this.decorate.getFilterTextPatternSupplier(wildcard) : () -> null, this::getTooltipFor));
    
  }

  /**
   * Returns null when the key is null or no tooltip column is configured. Otherwise it asks the
   * keylist for the key's row in its base model and reads that row's String value in the named
   * column.
   */
  final String getTooltipFor(Object key) {
    if (key != null && !Strings.isNullOrEmpty(tooltipColumnName)) {
      final ViewModel baseModel = keylist.getBaseModel();
      final int       row       = keylist.getRow(key);
      return ViewModels.getValueAt(baseModel, row, tooltipColumnName, String.class);
    }
    return null;
  }
  
  /**
   * @see xcnf.core.view.column.field.AbstractMaskField#init()
   */
  @Override
  public void init() {
    
    if(this.initialized)
      logger.warn("The mask field '{}' is initialized more than once which does not conform with the intended lifecycle.", this);
      
    // The field starts disabled with the disabled colour; setEditable later decides whether
    // editing is possible.
    getComponent().setBackground(XCNFSettings.getInstance().getDisabledColor());
    getComponent().setEnabled(false);

    // Clicks on the editor text only reach onMousePressed while an editor is attached, so a field
    // without an editor ignores them.
    getComponent().getEditor().getEditorComponent().addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(final MouseEvent event) {
        if (getEditor() != null) {
          onMousePressed(event);
        }
      }
    });

    // Removes every mouse listener on the arrow button, including the look-and-feel's popup
    // toggle, so that ComboBoxKeylistMouseListener alone decides what a press does.
    for (final Component component : getComponent().getComponents()) {
      if (component instanceof AbstractButton) {
        final AbstractButton button = (AbstractButton) component;
        for (final MouseListener listener : button.getMouseListeners()) {
          button.removeMouseListener(listener);
        }
        button.addMouseListener(new ComboBoxKeylistMouseListener());
      }
    }
    
    getComponent().getEditor().getEditorComponent().addFocusListener(new ComboBoxKeylistFocusListener());
    
    this.initialized = true;
    
  }

  /**
   * Filter the actual combo box.
   */
  @SuppressWarnings("unchecked")
  public final void filterComboBox() {

    // Saved before removeAllItems, which clears the selection.
    final Object selectedItem = comboBox.getSelectedItem();

    comboBox.removeAllItems();

    final Keylist.Entry<K,V>[] keylistItems = Keylist.Entries.from(keylist, nullable, distinctModus);
    this.keyToEntryMap = Arrays.stream(keylistItems).collect(Collectors.toMap(Keylist.Entry::getKey, Function.identity()));

    Stream.of(keylistItems).forEach(comboBox::addItem);

    // The old selection is put back only if it was null or an equal entry is still in the rebuilt
    // list. If it has gone, the selection left after the rebuild stays.
    if (selectedItem == null
        || IntStream.range(0, comboBox.getItemCount())
          .mapToObj(comboBox::getItemAt)
          .anyMatch(selectedItem::equals)) {
      comboBox.setSelectedItem(selectedItem);
    }

    
    // Must come after the items are re-added, because the filter decorator keeps its own copy of
    // the unfiltered list and would otherwise filter against stale entries.
    decorate.updateOriginalItems();
  }

  /**
   * @return the keylist entry belonging to the given key.
   */
  public final Keylist.Entry<K,V> keyToEntryItem(final Object rawKey) {
    // Returns null for a key that is not in the current map, for example one dropped by the last
    // filterComboBox call.
    return keyToEntryMap.get(rawKey);
  }

  /**
   * @see xcnf.core.view.column.field.AbstractMaskField#isEditable()
   */
  @Override
  public boolean isEditable() {
    return this.editable;
  }

  /**
   * @see xcnf.core.view.column.field.AbstractMaskField#setEditable(boolean)
   */
  @Override
  protected void setEditable(final boolean editable) {
    
    this.editable = editable;
    // Only the true case is passed to the combo box's editable and enabled flags below; going
    // read-only leaves both unchanged and relies on focusability and the stripped button
    // listeners.
    comboBox.setFocusable(editable);
    
    if (editable) {
      comboBox.setEditable(editable);
      comboBox.setEnabled(editable);
    }

    if (comboBox.getEditor().getEditorComponent() instanceof JTextComponent) {
      final JTextComponent textComponent = (JTextComponent) comboBox.getEditor().getEditorComponent();
      textComponent.setEditable(editable);
      // The editor text stays focusable even when read-only, so its text can still be selected,
      // which onMousePressed does for read-only fields.
      textComponent.setFocusable(true);
    }

    for (final Component component : comboBox.getComponents()) {
      if (component instanceof AbstractButton) {
        final AbstractButton button = (AbstractButton) component;
        button.setEnabled(editable);
        button.setFocusable(editable);
        // Listeners are stripped from the arrow button when read-only; switching back to editable
        // restores the field's own mouse listener.
        if (!editable) {
          for (final MouseListener listener : button.getMouseListeners()) {
            button.removeMouseListener(listener);
          }
          for(final FocusListener focusListener : button.getFocusListeners()) {
            button.removeFocusListener(focusListener);
          }
          for(final KeyListener keyListener : button.getKeyListeners()) {
            button.removeKeyListener(keyListener);
          }
        } else if (this.initialized
            && Arrays.stream(button.getMouseListeners()).noneMatch(ComboBoxKeylistMouseListener.class::isInstance)) {
          // The noneMatch check keeps only one such listener when setEditable(true) is called
          // again. Before init() nothing is added, because init() installs the listener itself.
          button.addMouseListener(new ComboBoxKeylistMouseListener());
        }
      }
    }
    
  }

  /**
   * @see xcnf.core.view.column.field.AbstractMaskField#getComponent()
   */
  @Override
  public JComboBox<Keylist.Entry<K,V>> getComponent() {
    return comboBox;
  }

  /**
   * @see xcnf.core.view.column.field.AbstractMaskField#updateComponent(java.lang.Object)
   */
  @SuppressWarnings("unchecked")
  @Override
  protected void updateComponent(final Object value) {
    // A key that has no entry gives null here, which clears the combo box selection.
    comboBox.setSelectedItem(keyToEntryItem(value));
  }

  /**
   * @see xcnf.core.view.column.field.AbstractMaskField#onMousePressed(java.awt.event.MouseEvent)
   */
  @Override
  protected void onMousePressed(final MouseEvent event) {
    // A read-only field that is not editing only selects all text in the editor, so the value can
    // be copied, and never opens the popup.
    if (!isEditing() && !isEditable()) {
      if (comboBox.getEditor().getEditorComponent() instanceof JTextComponent) {
        ((JTextComponent) comboBox.getEditor().getEditorComponent()).selectAll();
      }
      return;
    }
    // stopEditing() is asked only when this field is not already editing, because the ||
    // short-circuits. Editing also needs the global lock to be off, the field to be editable, and
    // a current row other than -1.
    if ((!AbstractEditor.locked) && (isEditing() || EditorControl.stopEditing()) && (isEditable()) && (getRow() != -1)) {
      setEditing(true);
      doEdit();
      comboBox.showPopup();
    }
  }

  /**
   * @see xcnf.core.view.column.field.AbstractMaskField#onFocusLost(java.awt.event.FocusEvent)
   */
  @Override
  protected void onFocusLost(final FocusEvent event) {
    // Without a data model there is nothing to write back, so the base focus-lost handling is
    // skipped.
    if (getDataModel() != null) {
      super.onFocusLost(event);
    }
  }

  /**
   * A delegating renderer that provides tooltips and text highlighting
   *
   * @param <E> current element type.
   */
  private static final class ComboBoxRenderer<E> extends ForwardingListCellRenderer.SimpleForwardingListCellRenderer<E> {

    /**
     * Used for every even list index (0, 2, 4, …); odd indices use the look-and-feel list
     * background.
     */
    public static final Color ZEBRA_BACKGROUND = new Color(225, 240, 255);

    /**
     * Read from UIManager once, when the class is loaded.
     */
    private static final Color DEFAULT_BACKGROUND = (Color) UIManager.get("List.background");
    private static final Color DEFAULT_FOREGROUND = (Color) UIManager.get("List.foreground");


    /**
     * Used only when the delegate does not return a JLabel; the single instance is reused for
     * every cell.
     */
    private final JLabel label = new JLabel(" ");

    private final Supplier<Pattern>        highlightTextPatternSupplier;
    private final Function<Object, String> tooltipProvider;


    /**
     * Sole constructor.
     *
     * @param wrappedDelegate           the delegate renderer.
     * @param highlightTextPatternSupplier supplier for the filter text pattern supplier.
     */
    public ComboBoxRenderer(final ListCellRenderer<E> wrappedDelegate, final Supplier<Pattern> highlightTextPatternSupplier, final Function<Object, String> tooltipProvider) {
      super(wrappedDelegate);
      this.highlightTextPatternSupplier = highlightTextPatternSupplier;
      this.tooltipProvider              = tooltipProvider;
    }


    /**
     * @see xcnf.core.swing.ForwardingListCellRenderer#getListCellRendererComponent(javax.swing.JList, Object, int,
     * boolean, boolean)
     */
    @Override
    @SuppressWarnings("unchecked")
    public Component getListCellRendererComponent(final JList<? extends E> list, final E value, final int index, final boolean isSelected, final boolean cellHasFocus) {

      final Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      // A null value, such as the empty entry of a nullable keylist, is returned exactly as the
      // delegate drew it, with no tooltip or highlight.
      if (value == null) {
        return component;
      }

      final JLabel renderedLabel = component instanceof JLabel ? (JLabel) component : this.label;

      // The cast assumes entry values are Strings, because getValue() is passed as the text to
      // highlight.
      final Keylist.Entry<Object, String> currentEntry = (Keylist.Entry<Object, String>) value;

      renderedLabel.setToolTipText(tooltipProvider.apply(currentEntry.getKey()));

      // The pattern comes fresh from the supplier on each call, so the highlight follows the
      // current filter text; it is null when highlighting is off.
      renderedLabel.setText(SwingUtilities.highlightText(currentEntry.getValue(), highlightTextPatternSupplier.get(), isSelected));

      if (!isSelected) {
        // The closed combo box draws its current value with index -1, and -1 % 2 is -1, not 0, so
        // that cell gets DEFAULT_BACKGROUND; list row 0 gets ZEBRA_BACKGROUND and row 1 the
        // default.
        renderedLabel.setBackground(index % 2 == 0 ? ZEBRA_BACKGROUND : DEFAULT_BACKGROUND);
        renderedLabel.setForeground(DEFAULT_FOREGROUND);
      }

      return renderedLabel;
    }

  }

  /**
   * Takes the place of the arrow button's own listeners. With the popup shown, a press tries to
   * end the current edit and, if that works, moves focus up out of the editor. Otherwise, with an
   * editor attached, it focuses the editor text and starts editing through onMousePressed; without
   * one it only opens the popup.
   */
  private final class ComboBoxKeylistMouseListener extends MouseAdapter {
    @Override
    public void mousePressed(final MouseEvent event) {
      if (getComponent().isPopupVisible()) {
        if (EditorControl.stopEditing()) {
          getComponent().getEditor().getEditorComponent().transferFocusUpCycle();
        }
      } else {
        if (getEditor() != null) {
          getComponent().getEditor().getEditorComponent().requestFocusInWindow();
          onMousePressed(event);
        }
        else {
          comboBox.showPopup();
        }
      }
    }
  }

  /**
   * Passes focus events on only while the field is editable, so a read-only field never starts or
   * ends editing through focus changes.
   */
  private final class ComboBoxKeylistFocusListener implements FocusListener {
    @Override
    public void focusLost(final FocusEvent event) {
      if (isEditable()) {
        onFocusLost(event);
      }
    }
    @Override
    public void focusGained(FocusEvent event) {
      if (isEditable()) {
        onFocusGained(event);
      }
    }
  }
  
}
