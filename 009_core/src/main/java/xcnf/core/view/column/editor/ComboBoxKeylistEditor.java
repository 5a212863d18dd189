/*
 * Configures a combo box keylist editor from annotated fields and builds per-cell editors that
 * list keylist entries, filter them and write the chosen key back. The outer object holds the
 * configuration, and each inner Editor reads it through its enclosing instance while owning its
 * own keylist proxy, combo box and listeners. On initialization an Editor clears and rebuilds the
 * keylist model's selectors, applies the configured filters and sort, evaluates the model and then
 * fills the combo box from it. When a value is taken outside select mode, the selected key's
 * keylist row is looked up and each dependent column copies a keylist value into the edited row.
 */
package xcnf.core.view.column.editor;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorBoolean;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorClass;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorEnum;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorList;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Supplier;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import xcnf.core.annotation.Published;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.AbstractKeylistProxy;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.field.ComboBoxKeylistField;
import xcnf.core.view.model.FilterModels;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.table.DataModel;
import xcnf.core.view.table.TableModels;

/**
 * The JComboBox based keylist-editor supports selection and pre-filtering of the selection.
 */
@Published
public sealed class ComboBoxKeylistEditor<K, V>
        implements
        EditorFactory<ComboBoxKeylistField<K, V>, ComboBoxKeylistField<K, V>>,
        AnnotatedConfigurable<ViewContext, ConfigurableFactory>
        permits NonUpdatingComboBoxKeylistEditor {

    /**
     * Required name that the keylist proxy uses both for the lookup by name and for creating an
     * unmanaged keylist.
     */
    @ConfigurableField(editor = EditorString.class, label = "keylist",
            description = "The name of the designated keylist to use.")
    @EditorString.EdOptsString
    private String keylistName;

    /**
     * Exposed through isDistinctModus; nothing else in this class reads it.
     */
    @ConfigurableField(editor = EditorBoolean.class,
            optional = true,
            description = "Filter symbol duplicates.")
    @EditorBoolean.EdOptsBool
    private boolean distinctModus;

    /**
     * Passed to each new ComboBoxKeylistField as its highlight setting.
     */
    @ConfigurableField(editor = EditorBoolean.class,
            optional = true,
            description = "Highlight the filter matches.")
    @EditorBoolean.EdOptsBool
    private boolean highlightModus;

    /**
     * In select mode a non-empty term forces an unmanaged keylist built with this term; it is also
     * passed along whenever filters or orderBy force an unmanaged keylist.
     */
    @ConfigurableField(editor = EditorString.class, optional = true,
            label = "whereTerm",
            description = "Filter Where-Term added to the query of the keylist view model while selecting.")
    @EditorString.EdOptsString
    private String whereTerm;

    /**
     * When set, it forces an unmanaged keylist and sorts the keylist model ascending by this
     * column before each evaluation.
     */
    @ConfigurableField(editor = EditorString.class, optional = true,
            label = "orderBy",
            description = "The column name of the column to use for ordering the entries")
    @EditorString.EdOptsString
    private String orderBy;

    /**
     * A non-empty list forces an unmanaged keylist, so the filter selectors apply to a keylist
     * created for this editor rather than the one looked up by name.
     */
    @ConfigurableField(editor = EditorList.class, optional = true,
            label = "filters",
            description = "Filters to filter the entries of the keylist.")
    @EditorList.EdOptsList(editor = EditorClass.class)
    @EditorClass.EdOptsClass(clazz = KeylistFilter.class)
    private List<KeylistFilter> filters;

    /**
     * Applied only when a value is taken outside select mode; each entry copies one keylist column
     * into the edited row.
     */
    @ConfigurableField(editor = EditorList.class, optional = true,
            label = "dependentColumns",
            description = "Columns to set with values from the keylist view, when selecting a value.")
    @EditorList.EdOptsList(editor = EditorClass.class)
    @EditorClass.EdOptsClass(clazz = DependentColumn.class)
    private List<DependentColumn> dependentColumns;

    /**
     * Passed unchanged to each new ComboBoxKeylistField.
     */
    @ConfigurableField(editor = EditorString.class, optional = true,
            label = "tooltipColumn",
            description = "The column name of the keylist for the tooltip")
    @EditorString.EdOptsString
    private String tooltipColumnName;

    public final boolean isDistinctModus() {
        return distinctModus;
    }

    public final boolean isHighlightModus() {
        return highlightModus;
    }

    public final String getTooltipColumnName() {
        return tooltipColumnName;
    }

    public ComboBoxKeylistEditor() {
    }

    @Override
    public ComboBoxKeylistEditor<K, V>.Editor getEditor(ViewContext ctx, final EditDesc editDesc) {
        return new Editor(ctx, editDesc);
    }

    /**
     * Marks the editor for the current select mode and, through selectEditor, for later table cell
     * edits, which reset isSelectMode from that flag.
     */
    @Override
    public ComboBoxKeylistEditor<K, V>.Editor getSelectEditor(ViewContext ctx, final EditDesc editDesc) {
        final ComboBoxKeylistEditor<K, V>.Editor editor = getEditor(ctx, editDesc);
        editor.setSelectMode();
        editor.selectEditor = true;
        return editor;
    }

    /**
     * Resets the keylist model to its base selectors: the value selector is re-added without being
     * enabled here, while the valid selector is re-added and enabled, and either one is skipped
     * when null. Selectors from earlier filtering are dropped, so calling this before each
     * filtering keeps them from piling up.
     */
    public static <K, V> void clearKeylistSelectors(Keylist<K, V> keylist) {
        final FilterModel keylistModel = keylist.getModel();
        keylistModel.clearSelectors();
        if (keylist.getValueSelector() != null) {
            keylistModel.addSelector(keylist.getValueSelector());
        }
        if (keylist.getValidSelector() != null) {
            keylistModel.addSelector(keylist.getValidSelector());
            keylistModel.enableSelector(keylist.getValidSelector(), true);
        }
    }

    /**
     * Per-cell editor; the configuration fields it reads belong to the enclosing
     * ComboBoxKeylistEditor, so all editors from one factory share them.
     */
    public sealed class Editor extends AbstractEditor<ComboBoxKeylistField<K, V>> permits NonUpdatingComboBoxKeylistEditor.Editor {

        private static final long serialVersionUID = 1L;

        /**
         * Closing the popup commits the selection; outside a table, focus also leaves the combo
         * box by moving up the focus cycle.
         */
        private final javax.swing.event.PopupMenuListener popupMenuListener = new PopupMenuListener() {

            @Override
            public void popupMenuWillBecomeVisible(final PopupMenuEvent event) {
                // noop
            }

            @Override
            public void popupMenuWillBecomeInvisible(final PopupMenuEvent event) {
                stopCellEditing();
                if (!isTableModus) {
                    editorComponent.transferFocusUpCycle();
                }
            }

            @Override
            public void popupMenuCanceled(final PopupMenuEvent event) {
                // noop
            }
        };

        /**
         * Lazy keylist proxy; createProxiedKeylist decides between the keylist looked up by name
         * and one created for this editor alone.
         */
        private final transient Keylist<K, V> keylist = new AbstractKeylistProxy<>() {

            @Override
            public final ViewContext getViewContext() {
                return Editor.this.getViewContext();
            }

            @Override
            public String getKeylistName() {
                return keylistName;
            }

            @Override
            public Keylist<K, V> createProxiedKeylist() {
                // Equivalent to (select mode and a non-empty whereTerm) or a non-empty filters
                // list or a set orderBy. For example, outside select mode with only whereTerm set,
                // the keylist looked up by name is used and whereTerm has no effect here.
                if (!(!isSelectMode || Strings.isNullOrEmpty(whereTerm)) || !filters.isEmpty() || !Strings.isNullOrEmpty(orderBy)) {
                    return getViewContext().getInstance(KeylistManager.class).newUnmanagedKeylist(getKeylistName(), whereTerm);
                }
                return ViewContexts.getKeylist(getViewContext(), getKeylistName());
            }
        };

        /**
         * Ignores undefined characters and any key pressed with Control held. Enter commits and
         * moves focus out, and Tab moves to the next cell through editNext.
         */
        private final java.awt.event.KeyListener keyListener = new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent event) {
                final char keyChar = event.getKeyChar();
                if (!Character.isDefined(keyChar) || event.isControlDown())
                    return;
                final int keyCode = event.getKeyCode();
                switch (keyCode) {
                    case KeyEvent.VK_ENTER:
                        stopCellEditing();
                        editorComponent.getEditor().getEditorComponent().transferFocusUpCycle();
                        break;
                    case KeyEvent.VK_TAB: editNext(event); break;
                    default:
                }
            }
        };

        /**
         * Holds either the combo box of a fresh field for a table cell edit or the mask field's
         * own combo box; it is set in initEditorComponent.
         */
        private JComboBox<Keylist.Entry<K, V>> editorComponent;
        private final EditDesc editDesc;
        /**
         * Remembers that this editor came from getSelectEditor, because
         * getTableCellEditorComponent overwrites isSelectMode on every call.
         */
        private boolean selectEditor;

        Editor(final ViewContext ctx, final EditDesc editDesc) {
            setViewContext(ctx);
            this.editDesc = editDesc;
        }

        public final Keylist<K, V> getKeylist() {
            return keylist;
        }

        @Override
        public ComboBoxKeylistField<K, V> newDataField() {
            // The second argument is true only when the edit description sets neither isNotNull
            // nor isUsrNotNull.
            final ComboBoxKeylistField<K, V> maskField = new ComboBoxKeylistField<>(
                    keylist,
                    !editDesc.isNotNull() && !editDesc.isUsrNotNull(),
                    false,
                    highlightModus,
                    tooltipColumnName);
            maskField.init();
            return maskField;
        }

        @Override
        public void refresh() {
            filterKeylist();
        }

        /**
         * The order matters: selectors are reset first, the filters then add theirs, sorting
         * follows, and evaluate runs last so the model reflects all of them. In select mode,
         * filters whose value starts with @ are skipped because they read from the edited row.
         */
        private void filterKeylist() {
            final FilterModel keylistModel = keylist.getModel();
            clearKeylistSelectors(keylist);
            filters.stream()
                    .filter(f -> !isSelectMode || !f.isDynamicFilter())
                    .forEach(f -> f.filterModel(keylistModel, myModel, myRow));
            if (!Strings.isNullOrEmpty(orderBy)) {
                ViewModels.sort(keylistModel, orderBy, true);
            }
            keylistModel.evaluate();
        }

        @Override
        protected void initEditorComponent() {
            // No mask field means this is a table cell edit, so a new field and combo box are
            // built; otherwise the mask field's combo box is reused.
            final var initTableCellEditor = getMaskField() == null;
            // The keylist model is filtered and evaluated before either branch calls
            // filterComboBox.
            filterKeylist();
            if (initTableCellEditor) {
                final ComboBoxKeylistField<K, V> keylistField = newKeylistField();
                keylistField.filterComboBox();
                editorComponent = keylistField.getComponent();
                editorComponent.putClientProperty("JComboBox.isTableCellEditor", Boolean.FALSE);
                editorComponent.setBackground(XCNFSettings.getInstance().getEditColor());
                // The starting value is read from the model cell, not taken from the value passed
                // to getTableCellEditorComponent, and is shown by mapping the key to its entry.
                myValue = myModel.getValueAt(myRow, myColumn);
                editorComponent.setEnabled(true);
                editorComponent.setSelectedItem(keylistField.keyToEntryItem(myValue));
                // A press in the editable text part opens the popup at once.
                editorComponent.getEditor().getEditorComponent().addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(final MouseEvent event) {
                        editorComponent.showPopup();
                    }
                });
            } else {
                getMaskField().filterComboBox();
                editorComponent = getMaskField().getComponent();
            }

            // Removing before adding keeps a single registration when initEditorComponent runs
            // again on the same combo box, as in the mask field branch.
            editorComponent.removePopupMenuListener(popupMenuListener);
            editorComponent.addPopupMenuListener(popupMenuListener);

            editorComponent.getEditor().getEditorComponent().removeKeyListener(keyListener);
            editorComponent.getEditor().getEditorComponent().addKeyListener(keyListener);
        }

        private final ComboBoxKeylistField<K, V> newKeylistField() {
            return newDataField();
        }

        @Override
        protected Component getEditorComponent() {
            return editorComponent;
        }

        @Override
        public Component getTableCellEditorComponent(final JTable table,
                final Object value, final boolean isSelected, final int row, final int column) {
            myModel = (DataModel) table.getModel();
            myValue = value;
            isTableModus = true;
            // A table cell edit keeps the select mode of a select editor; otherwise dependent
            // columns will be updated.
            isSelectMode = selectEditor;
            // The table's rows and columns may be sorted or moved, so view indices are converted
            // to model indices before the model is used.
            myRow = table.convertRowIndexToModel(row);
            myColumn = table.convertColumnIndexToModel(column);
            initEditorComponent();
            myComponent = getEditorComponent();
            return myComponent;
        }

        @Override
        protected Object getNewValue() {
            // Index -1 means nothing is selected and yields null; otherwise the value is the
            // entry's key, not what it displays.
            final int selectedIndex = editorComponent.getSelectedIndex();
            if (selectedIndex == -1)
                return null;
            final Keylist.Entry<K, V> item = editorComponent.getItemAt(selectedIndex);
            return item.getKey();
        }

        @Override
        protected void setNewValue(final Object key) {
            // Searches linearly by key equality; when nothing matches, the current selection stays
            // as it is.
            final int size = editorComponent.getItemCount();
            for (int i = 0; i < size; ++i) {
                final Keylist.Entry<K, V> item = editorComponent.getItemAt(i);
                if (key.equals(item.getKey())) {
                    editorComponent.setSelectedItem(item);
                    break;
                }
            }
        }

        @Override
        protected void updateValue() {
            // A selection that is not a keylist entry, such as null, gives a null value.
            final Object selectedItem = editorComponent.getSelectedItem();
            myValue = (selectedItem instanceof final Keylist.Entry<?, ?> selectedIemEntry)
                    ? selectedIemEntry.getKey()
                    : null;
            if (!isSelectMode) {
                updateDependentColumns();
            }
        }

        protected void updateDependentColumns() {
            // The key's row in the keylist is passed to every dependent column, and getValueToSet
            // turns a negative row into null, which clears the destination.
            int keylistRow = keylist.getRow(myValue);
            final ViewModel keylistModel = keylist.getBaseModel();
            dependentColumns.forEach(dc -> dc.updateDependentColumn(myModel, myRow, keylistModel, keylistRow));
        }

        @Override
        public boolean shouldSelectCell(final EventObject anEvent) {
            // mouse drags never select the cell
            if (anEvent instanceof final MouseEvent me)
                if (me.getID() == MouseEvent.MOUSE_DRAGGED)
                    return false;
            return super.shouldSelectCell(anEvent);
        }

        @Override
        protected void startCellEditing() {
            // noop
        }

        @Override
        public boolean supportEditNext() {
            return true;
        }

        @Override
        public void restoreCellEditing() {
            // noop
        }

        @Override
        protected void removeListeners() {
            // Only the popup listener is removed; the key listener stays registered and is kept
            // single by the next initEditorComponent.
            editorComponent.removePopupMenuListener(popupMenuListener);
        }

        @Override
        public int showErr(final String errMsg, final Component component) {
            // The cell's stored value and the current selection are passed on to Editors.showErr
            // together with the table position.
            final Object oldValue = myModel.getValueAt(myRow, myColumn);
            return Editors.showErr(errMsg, component,
                    isTableModus, myTable, myRow, myColumn, oldValue,
                    editorComponent.getSelectedItem(), largeText);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("keylistName", keylistName)
                    .toString();
        }
    }

    /**
     * Configured filter that adds one selector on a keylist column, using either a constant or a
     * value read from the edited row.
     */
    public static class KeylistFilter implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

        @ConfigurableField(editor = EditorString.class, optional = false,
                label = "keylistColumn",
                description = "The column from the keylist view to use for the filter")
        @EditorString.EdOptsString
        private String keylistColumn;

        @ConfigurableField(editor = EditorEnum.class, optional = false,
                label = "operator")
        @EditorEnum.EdOptsEnum(dflt = "EQUALS", sourceType = FilterOperator.class)
        private FilterOperator operator;

        @ConfigurableField(editor = EditorString.class, optional = false,
                label = "columnValue",
                description = "Constant value or @<columnName> for dynamic values from the current view")
        @EditorString.EdOptsString
        private String columnValue;

        public KeylistFilter() {
            // nothing to do
        }

        /**
         * Each constant carries the selector id that filterModel hands to
         * FilterModels.addSelector.
         */
        public static enum FilterOperator {
            EQUALS(6),
            NOT_EQUALS(9);

            private final int selectorId;

            private FilterOperator(int selectorId) {
                this.selectorId = selectorId;
            }

            public int getSelectorId() {
                return selectorId;
            }
        }

        boolean isDynamicFilter() {
            return columnValue.startsWith("@");
        }

        private Object getFilterValue(final FilterModel modelToFilter, final DataModel editorModel, final int editorRow) {
            if (isDynamicFilter()) {
                return TableModels.getValueAt(editorModel, editorRow, columnValue.substring(1));
            }
            return ViewModels.findColumnDesc(modelToFilter, keylistColumn).loadInitialValue(columnValue);
        }

        /**
         * Adds the selector with a null value first, then enables it with the computed value, and
         * returns it to the caller.
         */
        public AbstractSelector filterModel(final FilterModel modelToFilter, final DataModel editorModel, final int editorRow) {
            AbstractSelector filter = FilterModels.addSelector(modelToFilter, keylistColumn, operator.getSelectorId(), null);
            modelToFilter.enableSelector(filter, getFilterValue(modelToFilter, editorModel, editorRow));
            return filter;
        }

    }

    /**
     * Copies one value from the selected keylist row into a column of the edited row.
     */
    public static class DependentColumn implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

        @ConfigurableField(editor = EditorString.class, optional = false,
                label = "keylistColumn",
                description = "The column from the keylist view to copy the value from")
        @EditorString.EdOptsString
        private String keylistColumn;

        @ConfigurableField(editor = EditorString.class, optional = false,
                label = "destinationColumn",
                description = "The column to copy the value to")
        @EditorString.EdOptsString
        private String destinationColumn;

        /**
         * Memoized lazily because the configurable fields are filled after construction; the first
         * get fixes the column for the life of the object.
         */
        private final Supplier<String> resolvedDestinationColumn;

        public DependentColumn() {
            // A destination of . means the keylist column's own name; for example, keylistColumn
            // NAME with destination . writes to NAME.
            resolvedDestinationColumn = Suppliers.memoize(() -> ".".equals(destinationColumn) ? keylistColumn : destinationColumn);
        }

        /**
         * Returns null when the row is negative or when the keylist column is $null, so either
         * case clears the destination.
         */
        private Object getValueToSet(int selectedKeyRow, final ViewModel keylistModel) {
            return (selectedKeyRow >= 0 && !"$null".equals(keylistColumn))
                    ? ViewModels.getValueAt(keylistModel, selectedKeyRow, keylistColumn)
                    : null;
        }

        /**
         * Resolves both column names and lets a NoSuchElementException from either lookup reach
         * the caller.
         */
        public void checkColumns(final ViewModel keylistModel, final DataModel modelToUpdate) throws NoSuchElementException {
            ViewModels.findColumn(keylistModel, keylistColumn);
            TableModels.findColumn(modelToUpdate, resolvedDestinationColumn.get());
        }

        /**
         * Writes the value, or null, into the resolved destination column of rowToUpdate.
         */
        public void updateDependentColumn(final DataModel modelToUpdate, final int rowToUpdate, final ViewModel keylistModel, int selectedKeyRow) {
            TableModels.setValueAt(modelToUpdate, getValueToSet(selectedKeyRow, keylistModel),
                    rowToUpdate,
                    resolvedDestinationColumn.get());
        }

    }

}
