/*
 * Implements a filter panel that restricts table rows to one keylist value. parseParams turns the
 * configured parameters into an editor, a keylist, a start value and an enabled flag. setModel
 * later registers the selector, holds the value in a one-cell SingleValueModel and builds a
 * ToggleMaskItem whose label and field are added to the panel. Edits in the field reach doSelect
 * through the model listener, while doToggle enables or disables the selector with the current
 * cell value and re-evaluates the FilterModel. parseParams must run before setModel, and
 * initValue, doSelect, doToggle and reset need the model and toggle item that setModel creates.
 */
package xcnf.core.view.panel.filter;

import com.google.common.base.Joiner;
import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Objects;

import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.configurable.Configurables;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.DynamicKeylistEditor;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.swing.JTables;
import xcnf.core.util.Loggers;
import xcnf.core.view.SingleValueModel;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescComboBoxKeylist;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescKeylistLov;
import xcnf.core.view.column.ColumnDescKeylistString;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.KeylistField;
import xcnf.core.view.column.Modifier;
import xcnf.core.view.column.ToggleMaskItem;
import xcnf.core.view.column.editor.ComboBoxKeylistEditor;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.EditorFactoryLegacy;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.column.editor.MultiKeyEditor;
import xcnf.core.view.column.editor.TreeEditor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.AbstractDynamicSelector;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.DistinctListSelector;
import xcnf.core.view.model.filter.FilterModel;

/**
 * A filter with edit control for a single entry. Always uses a
 * {@link xcnf.core.keylist.Keylist}. It knows a single key element.
 */
public class ListFilter extends AbstractFilter {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(ListFilter.class);
    protected static final String CREATE_EDITOR_FAILED = "Editor konnte nicht erzeugt werden: ";

    /**
     * Label, toggle button and edit field built in setModel; null before that, so initValue and
     * reset need setModel to have run first.
     */
    protected ToggleMaskItem keylistToggle;

    /**
     * Editor chosen by parseParams; when it is still null in setModel, a fallback editor is built
     * there.
     */
    protected Editor<?> myEditor;

    /**
     * Keylist used to turn a non-numeric value string into a key; taken from the column
     * description or from a KeylistEditor.
     */
    protected Keylist<?, ?> myKeylist;

    /**
     * Value passed to the selector: an Integer when the text parses as a number, otherwise the key
     * returned by myKeylist, or null when no value was given.
     */
    protected Object myValue;

    /**
     * Value left by parseParams, written back into the cell by reset.
     */
    private Object initialValue;
    /**
     * One-cell model (row 0, column 0) holding the edited value; its change events drive doSelect.
     */
    protected SingleValueModel singleValueModel;

    /**
     * Instantiates a new list filter.
     *
     * @param label
     *            the label
     */
    public ListFilter(String label) {
        super(label);
    }

    /**
     * Returns the enabled status taken from the parameters.
     *
     * @return true, if is initially enabled
     */
    @Override
    protected boolean isInitiallyEnabled() {
        // myEnabled is false unless a flag parameter starting with '1' was parsed.
        return myEnabled;
    }

    /**
     * Parses the filter parameters and in the case of a value-list the values.
     * The initial filter status is responsible for setting the correct values in
     * the dialogue.
     *
     * @param params
     *            the params
     * @param model
     *            the model
     * @param columnIndex
     *            the column index
     */
    protected void parseParams(List<?> params, ViewModel model, int columnIndex) {
        String value = null;
        // The filter starts disabled, and only a flag parameter beginning with '1' turns it on.
        myEnabled = false;

        // With no parameters, the keylist and editor come from the column description. A combo-box
        // keylist column returns at once, so myValue, initialValue and the enabled status keep
        // their earlier values and initControl is skipped.
        if (params.isEmpty()) {
            AbstractColumnDesc columnDesc = model.getColumnDesc(columnIndex);
            if (columnDesc instanceof ColumnDescComboBoxKeylist) {
                return;
            } else if (columnDesc instanceof ColumnDescKeylist) {
                ColumnDescKeylist keylistColumnDesc = (ColumnDescKeylist) columnDesc;
                myKeylist = keylistColumnDesc.getKeylist();
                // An LOV keylist column supplies only its keylist; the editor stays unset so that
                // setModel builds one.
                if (!(keylistColumnDesc instanceof ColumnDescKeylistLov)) {
                    myEditor = keylistColumnDesc.getEditor();
                }
            } else if (columnDesc instanceof ColumnDescKeylistString) {
                ColumnDescKeylistString columnDescKeylistString = (ColumnDescKeylistString) columnDesc;
                myKeylist = columnDescKeylistString.getKeyList();
            }
        } else if ("{".equals(params.get(0))) {
            String className = (String) params.get(1);
            StringBuilder editorParams = new StringBuilder((String) params.get(2));
            int size = params.size();
            for (int i = 3; i < size - 1; i++) {
                editorParams.append(' ').append((String) params.get(i));
            }
            makeEditor(className, editorParams.toString(), model, columnIndex);
        } else if (!"{i".equals(params.get(0)) && params.size() > 1) {
            int size = params.size();
            String secondParameter = (String) params.get(1);
            // Two elements whose second starts with '0' or '1' mean value plus flag. For example,
            // ["5", "1"] gives value "5" and an enabled filter. In this case the keylist must come
            // from a ColumnDescKeylist column.
            if (size == 2 && (secondParameter.charAt(0) == '1' || secondParameter.charAt(0) == '0')) {
                value = (String) params.get(0);
                if (secondParameter.charAt(0) == '1') {
                    myEnabled = true;
                }
                myKeylist = ((ColumnDescKeylist) model.getColumnDesc(columnIndex)).getKeylist();
            } else {
                String className = (String) params.get(0);
                String editorParams = secondParameter;
                if (size > 2) {
                    value = (String) params.get(2);
                }
                if (size > 3 && ((String) params.get(3)).charAt(0) == '1') {
                    myEnabled = true;
                }
                makeEditor(className, editorParams, model, columnIndex);
            }
        }

        // "42" becomes Integer 42, while text such as "AB" is looked up with myKeylist.getKey, so
        // a keylist must be set by now.
        if (value != null) {
            try {
                myValue = Integer.valueOf(value);
            } catch (NumberFormatException handled) {
                Loggers.logHandledThrowable(logger, handled);
                myValue = myKeylist.getKey(value);
            }
        } else {
            myValue = null;
        }
        initialValue = myValue;

        // initControl only records the enabled flag here; the visible toggle state is set later in
        // setModel.
        initControl(myEnabled);

    }

    /**
     * Instantiates the named EditorFactoryLegacy class through the view context and asks it for an
     * editor configured with editorParams. Reflection failures are rethrown as
     * IllegalStateException, which aborts parameter parsing.
     */
    private static Editor<?> buildEditor(String className, String editorParams, ViewModel model) {
        try {
            return ViewContexts.newInstanceOf(model.getViewContext(), className, EditorFactoryLegacy.class)
                    .getEditor(model.getViewContext(), editorParams);
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException exc) {
            throw new IllegalStateException(exc);
        }
    }

    /**
     * A KeylistEditor also supplies the keylist, and a DynamicKeylistEditor is bound to the view
     * panel and this column. MChoiceFilter overrides this and takes the keylist from the column
     * instead.
     */
    protected void initaliseEditor(Editor<?> newEditor, ViewModel model, int columnIndex) {
        this.myEditor = newEditor;
        if (this.myEditor instanceof KeylistEditor) {
            KeylistEditor<?> keylistEditor = ((KeylistEditor<?>) this.myEditor);
            this.myKeylist = keylistEditor.getKeylist();
        }

        if (this.myEditor instanceof DynamicKeylistEditor) {
            DynamicKeylistEditor editor = ((DynamicKeylistEditor) this.myEditor);
            editor.setDataPanel(model.getViewPanel(), columnIndex);
        }
    }

    /**
     * Both braced and positional parameter forms go through here, so the overridable
     * initaliseEditor always sees the new editor.
     */
    protected final void makeEditor(String className, String editorParams, ViewModel model, int columnIndex) {
        initaliseEditor(buildEditor(className, editorParams, model), model, columnIndex);
    }

    /**
     * Adds the filter to the {@link FilterModel} list.
     *
     * @return the added AbstractFilterModel
     */
    @Override
    protected AbstractSelector addSelector() {
        return filterModel.addSelector(columnIndex, 3);
    }

    /**
     * Sets the filter value from its string form, either a number or a key of
     * the keylist.
     */
    @Override
    public void initValue(String initValue) {
        // Uses the same number-or-key rule as parseParams. The result goes into the cell and is
        // reloaded into the field, and it reaches the selector only while the filter status is
        // set.
        if (initValue != null) {
            try {
                myValue = Integer.valueOf(initValue);
            } catch (NumberFormatException exc) {
                logger.debug("", exc);
                myValue = myKeylist.getKey(initValue);
            }
            singleValueModel.setValueAt(myValue, 0, 0);
        } else {
            singleValueModel.setValueAt(null, 0, 0);
        }
        this.keylistToggle.loadValue(0);
        if (hasFilterStatus()) {
            this.filterModel.enableSelector(this.selector, this.myValue);
        }
    }

    @Override
    public void setModel(JTable table, FilterModel model, EditDesc editDesc, List<Object> filterParams) {
        super.setModel(table, model, editDesc, filterParams);
        // A filter enabled by its parameters is activated at once, but only if a selector exists.
        if (myEnabled && this.selector != null) {
            model.enableSelector(this.selector, this.myValue);
        }

        // The start value is loaded and confirmed before the listener is attached, so setting it
        // does not trigger doSelect.
        this.singleValueModel = new SingleValueModel(model.getViewContext());
        this.singleValueModel.setColumnDesc(model.getColumnDesc(editDesc.columnIndex));
        this.singleValueModel.setValueAt(this.myValue, 0, 0);
        this.singleValueModel.confirm();
        this.singleValueModel.addTableModelListener(event -> this.doSelect());

        this.keylistToggle = new ToggleMaskItem(new KeylistField(), true);
        this.keylistToggle.setModel(this.singleValueModel, 0);

        AbstractColumnDesc columnDesc = model.getColumnDesc(editDesc.columnIndex);
        // A '*' in the column's editor parameters, or failing that in its type parameters,
        // switches on distinct mode, and those parameters then configure the editor. For example,
        // "K { * }" contains '*'.
        String distinctParams = null;
        if (columnDesc.editorParams != null) {
            int pos = columnDesc.editorParams.indexOf('*');
            if (pos != -1) {
                distinctParams = columnDesc.editorParams;
            }
        }
        if (distinctParams == null && columnDesc.typeParams != null) {
            int pos = columnDesc.typeParams.indexOf('*');
            if (pos != -1) {
                distinctParams = columnDesc.typeParams;
            }

        }
        ViewContext ctx = model.getViewContext();
        Editor<?> editor = model.getColumnDesc(editDesc.columnIndex).getEditor();
        // For keylist columns, the column's editor is replaced by a fresh KeylistEditor. With
        // filter parameters, keylist "K" and parameters [a, b] give the configuration "K : a b",
        // and the editor's dynamic selector is pointed at the edit model and column. Without
        // filter parameters, the distinct or edit-description parameters are used.
        if (editor instanceof KeylistEditor
                && (columnDesc instanceof ColumnDescKeylist || columnDesc instanceof ColumnDescKeylistString)) {
            if (filterParams != null) {
                String keylistName;
                if (columnDesc instanceof ColumnDescKeylist) {
                    ColumnDescKeylist columnDescKeylist = (ColumnDescKeylist) columnDesc;
                    keylistName = columnDescKeylist.getKeylist().getKeylistName();
                } else {
                    ColumnDescKeylistString columnDescKeylistString = (ColumnDescKeylistString) columnDesc;
                    keylistName = columnDescKeylistString.getKeyList().getKeylistName();
                }
                StringBuilder keylistConfiguration = new StringBuilder().append(keylistName).append(" : ");
                Joiner.on(' ').appendTo(keylistConfiguration, filterParams);
                KeylistEditor<KeylistField> parameterizedKeylistEditor = new KeylistEditor<KeylistField>().getEditor(ctx,
                        keylistConfiguration.toString(), false);
                AbstractDynamicSelector keylistModelSelector = parameterizedKeylistEditor.getDynamicSelector();
                keylistModelSelector.setEditModel(model);
                keylistModelSelector.setEditColumn(editDesc.columnIndex);

                editor = parameterizedKeylistEditor;
            } else {
                String params = distinctParams != null ? distinctParams : editDesc.editorParams;
                editor = new KeylistEditor<>().getEditor(ctx, params, true);
            }
        } else if (editor instanceof LovEditor) {
            // An LOV column gets a KeylistEditor built from the distinct parameters or else the
            // type parameters.
            String params = distinctParams != null ? distinctParams : columnDesc.typeParams;
            editor = new KeylistEditor<>().getEditor(ctx, params, true);
        }

        // Editor precedence: a dynamic or multi-key editor from parseParams, then the rebuilt
        // KeylistEditor when not in distinct mode, then myEditor, which is created below if
        // parseParams left it null.
        if (myEditor instanceof DynamicKeylistEditor || myEditor instanceof MultiKeyEditor) {
            this.keylistToggle.setEditor(myEditor);
        } else {

            if (editor instanceof KeylistEditor && distinctParams == null) {
                this.keylistToggle.setEditor(editor);
            } else {
                if (myEditor == null) {
                    // In distinct mode, the selector already registered in the filter model is
                    // swapped for a DistinctListSelector over the editor's keylist. The field is
                    // reassigned so later enable and disable calls reach the new selector.
                    if (distinctParams != null) {
                        myEditor = new KeylistEditor<>().getEditor(ctx, distinctParams, true);
                        ((KeylistEditor) myEditor).setDistinctModusOn();
                        myKeylist = ((KeylistEditor) myEditor).getKeylist();
                        AbstractSelector sel = new DistinctListSelector(myKeylist);
                        model.replaceSelector(selector, sel);
                        selector = sel;
                    } else if (editor instanceof LovEditor) {
                        myEditor = new KeylistEditor<>().getEditor(ctx, columnDesc.typeParams);
                    } else if (editor instanceof TreeEditor) {
                        myEditor = new TreeEditor().getEditor(ctx, columnDesc.editorParams);
                    } else if (editor instanceof ComboBoxKeylistEditor.Editor) {
                        try {
                            ComboBoxKeylistEditor<Object, Object> comboBoxKeylistEditor = new ComboBoxKeylistEditor<>();
                            JsonElement configObject = Configurables
                                    .parseConfigurableSpecification(editDesc.editorParams).get();
                            JsonElement classConfig = configObject.getAsJsonObject().get("classConfig");
                            comboBoxKeylistEditor.configure(classConfig, ctx, ViewContexts.newConfigurableFactoryFrom(ctx),
                                    null);

                            String params = comboBoxKeylistEditor.getEditor(ctx, editDesc).getKeylist().getKeylistName()
                                    + (comboBoxKeylistEditor.isDistinctModus() ? " { * }" : "");

                            myEditor = new KeylistEditor<>().getEditor(ctx, params, true);
                            if (comboBoxKeylistEditor.isDistinctModus()) {
                                ((KeylistEditor) myEditor).setDistinctModusOn();
                                myKeylist = ((KeylistEditor) myEditor).getKeylist();
                                AbstractSelector sel = new DistinctListSelector(myKeylist);
                                model.replaceSelector(selector, sel);
                                selector = sel;
                            }
                        } catch (ConfigurationException exc) {
                            throw new IllegalStateException(exc);
                        }
                    } else {
                        myEditor = new KeylistEditor<>().getEditor(ctx, getParamsForKeylistEditor(columnDesc));
                    }
                }
                this.keylistToggle.setEditor(myEditor);
            }
        }
        // The field gets the enabled color, shows the cell value and starts in the parsed enabled
        // state.
        this.keylistToggle.setEditColor(XCNFSettings.getInstance().getEnabledColor());
        this.keylistToggle.loadValue(0);
        this.keylistToggle.setMode(this.myEnabled, false, Modifier.NONE);

        // The ToggleMaskItem's toggle replaces the panel's button; its label text is carried over
        // and clicks are wired to toggleAction.
        String label = this.toggleButton.getText();
        this.toggleButton = this.keylistToggle.getToggle();
        this.toggleButton.setText(label);
        this.toggleButton.addActionListener(event -> this.toggleAction());

        this.add(this.keylistToggle.getLabel(), BorderLayout.WEST);
        this.add(this.keylistToggle.getField(), BorderLayout.CENTER);

    }

    /**
     * Type parameters are used when the editor parameters form a configurable specification;
     * otherwise the editor parameters are used, or the type parameters when those are null.
     */
    private static String getParamsForKeylistEditor(AbstractColumnDesc columnDesc) {
        return Configurables.isConfigurableSpecification(columnDesc.editorParams) ? columnDesc.typeParams
                : Objects.requireNonNullElse(columnDesc.editorParams, columnDesc.typeParams);
    }

    /**
     * Select a new value.
     */
    protected void doSelect() {
        // Change events that leave the cell unmodified are ignored. The confirm at the end makes
        // the stored value the new baseline.
        if (!this.singleValueModel.isModified()) {
            return;
        }
        Object newValue = this.singleValueModel.getValueAt(0, 0);
        this.myValue = newValue;
        // The filter is re-evaluated only while the toggle is selected; otherwise the new value is
        // just kept for the next activation.
        if (this.toggleButton.isSelected()) {
            this.filterModel.enableSelector(this.selector, this.myValue);
            this.filterModel.evaluate();
        }
        this.singleValueModel.confirm();
    }

    /**
     * Inits the control.
     *
     * @param enabled
     *            the new enabled status
     */
    @Override
    protected void initControl(boolean enabled) {
        myEnabled = enabled;
    }

    @Override
    public void setFocus() {
        // Clicking the toggle fires its action listeners, so focusing flips the filter state
        // rather than only moving focus.
        this.toggleButton.doClick();
    }

    /**
     * Toggles the status of this filtering. This implementation has to handle the
     * toggle of the Selector in the FilterModel logic.
     *
     * @return the result of the evaluation
     */
    @Override
    protected int doToggle() {
        // The cell value is read first, so a value edited while the filter was off is used on
        // activation. Enabling evaluates with the selector and the table's selected model row;
        // disabling re-evaluates the whole model.
        this.myValue = this.singleValueModel.getValueAt(0, 0);
        if (this.toggleButton.isSelected()) {
            this.filterModel.enableSelector(this.selector, this.myValue);
            return this.filterModel.evaluate(this.selector, JTables.selectedModelRowOf(myJTable));
        }
        this.filterModel.disableSelector(this.selector);
        return this.filterModel.evaluate();
    }

    /**
     * Reset the filter to initial values.
     */
    @Override
    public void reset() {
        super.reset();
        // The value from parseParams is put back into the cell, and the field is refreshed from
        // it.
        this.singleValueModel.setValueAt(initialValue, 0, 0);
        this.keylistToggle.loadValue(0);
    }

    /**
     * Parses the params.
     *
     * @param params
     *            the params
     */
    @Override
    public void parseParams(List<Object> params) {
        // This overload only records a disabled state; the actual parsing is in the three-argument
        // parseParams.
        initControl(false);
    }

} // end ListFilter
