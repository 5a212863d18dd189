/*
 * A Swing form field that shows the rows of a keylist, a yes/no pair, or bit-flag choices as
 * labelled radio buttons or checkboxes in a TableLayout grid, and writes the user's choice back
 * into one DataModel column. Configuration comes first: setModel, setOptions and setMultiple or
 * setMod, then build, which creates the ClickPanel array that most other methods loop over.
 * loadValue(int) copies a cell into the buttons. Clicks and focus loss go the other way, combining
 * the selection into a single key, a bit mask, or an "or"-joined select string. In select mode,
 * model rows 0 to 3 of the column hold the value, the enabled flag, the negation and the modifier.
 */
package xcnf.core.view.form.builder;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.StringTokenizer;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContexts;
import xcnf.core.keylist.Keylist;
import xcnf.core.util.Loggers;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescBoolean;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.ColumnDescMultipleChoiceLong;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.Modifier;
import xcnf.core.view.column.editor.ChoiceEditor;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.column.editor.Editors;
import xcnf.core.view.form.pane.DataPanel;
import xcnf.core.view.form.pane.MaskField;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.select.MultipleChoiceSelectField;
import xcnf.core.view.select.Selector;
import xcnf.core.view.table.DataModel;

class ChoiceField implements MaskField, ActionListener, FocusListener {

    //~ Instance fields ......................................................................

    private transient final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Layout and style settings read by build, buildChoice and checkMask; checkMask tolerates null
     * here, build does not.
     */
    private ChoiceFieldOptions options;

    /**
     * Created either by setSelectMode or by build; a later build empties and restyles the existing
     * panel instead of replacing it.
     */
    private JPanel panel;
    /**
     * Replaced on every build; buildChoice and buildJaNeinChoice insert rows into it as the
     * choices wrap.
     */
    private TableLayout layout;

    protected DataModel dataModel;
    /**
     * Data row last loaded by loadValue(int); the click and focus handlers read and write this
     * row.
     */
    private int row;
    protected int column;

    /**
     * Set only by buildChoice, so the yes/no variant leaves it unset.
     */
    protected Keylist<? extends Number, String> keylist;
    protected boolean selectMode;
    private AbstractButton button;
    /**
     * Multiple-edit flag; it is passed on to the choice mask and also lets setMode write the
     * enabled flag.
     */
    private boolean myMEdit;

    /**
     * True for bit-flag multiple-choice columns; it selects checkboxes in buildChoice and bitwise
     * loading and combining elsewhere.
     */
    protected boolean multiple;

    /**
     * Current select modifier; OR makes actionPerformed store every selected key as one
     * "or"-joined string.
     */
    private Modifier myMod;

    /**
     * One panel per choice, in keylist row order; empty until build, so calls made before build
     * loop over nothing.
     */
    protected ClickPanel[] clickPanels = new ClickPanel[0];
    /**
     * Created lazily by checkMask; if creation fails it stays null, and the next load tries again.
     */
    private ChoiceMask choiceMask;

    /**
     * Re-entry guard for actionPerformed while it updates the buttons and the model.
     */
    private boolean performing;

    /**
     * Modifiers offered in select mode, filled by setMod; getModifiers hands out a copy.
     */
    private Modifier[] modifiers = new Modifier[0];
    /**
     * Holds a listener given before build; buildChoice and buildJaNeinChoice attach it once the
     * panels exist. A second call before build replaces the first listener.
     */
    private MouseListener mouseListener;
    /**
     * Cell value captured on focus gain and restored if the check on focus loss fails.
     */
    private Object oldValue;
    /**
     * Keeps focusGained from recapturing oldValue while focus moves between this field's own
     * buttons.
     */
    private boolean focused;

    //~ Methods ..............................................................................

    final void setOptions(ChoiceFieldOptions opt) {
        options = opt;
    }

    final ChoiceFieldOptions getOptions() {
        return options;
    }

    @Override
    public final JComponent getComponent() {
        return panel;
    }

    @Override
    public final int getColumn() {
        return column;
    }

    @Override
    public final int getRow() {
        return row;
    }

    @Override
    public final DataModel getDataModel() {
        return dataModel;
    }

    @Override
    public final void setButton(AbstractButton bttn) {
        button = bttn;
    }

    @Override
    public void setModel(DataModel model, int colIndex) {
        dataModel = model;
        column = colIndex;
    }

    /**
     * Creates the panel early so getComponent is non-null in select mode before build; build
     * reuses that panel.
     */
    @Override
    public void setSelectMode(boolean sm) {
        selectMode = sm;
        if (selectMode && (panel == null)) {
            panel = new JPanel();
        }
    }

    @Override
    public int getLines() {
        return 1;
    }

    /**
     * Rows past the end are ignored. Otherwise the cleared state is reset, the value is pushed
     * into the buttons, and outside select mode editability and not-null marking are set. The
     * marking shows only on editable cells that are null or when the isUisBw setting is on; for
     * example a not-null cell holding 3 with the setting off gets no marking.
     */
    @Override
    public void loadValue(int rowIndex) {
        if (rowIndex >= dataModel.getRowCount()) {
            return;
        }

        setCleared(false);
        Object value = dataModel.getValueAt(rowIndex, column);
        row = rowIndex;

        loadValue(value);

        boolean editable = dataModel.isCellEditable(rowIndex, column);
        if (!selectMode) {
            setEditable(editable);
            boolean nn = dataModel.isNotNull(rowIndex, column) && ((value == null)
                || XCNFSettings.getInstance().isUisBw());
            nn = nn && editable && !selectMode;
            setNotNull(nn);
        }

        checkMask(rowIndex);
    }

    /**
     * The mask option is a type name optionally followed by a space and parameters: for "M a b"
     * the type is "M" and "a b" goes to parseParams. The type is instantiated through the view
     * context. Instantiation failures are logged and ignored, leaving no mask for this call.
     */
    private void checkMask(int rowIndex) {
        if (!selectMode && (options != null) && (options.getChoiceMask() != null)) {
            if (choiceMask == null) {
                try {
                    String maskParams = null;
                    int index = options.getChoiceMask().indexOf(' ');
                    String maskType;
                    if (index != -1) {
                        maskType = options.getChoiceMask().substring(0, index);
                        maskParams = options.getChoiceMask().substring(index + 1);
                    }
                    else {
                        maskType = options.getChoiceMask();
                    }

                    choiceMask = ViewContexts.newInstanceOf(dataModel.getViewContext(),
                        maskType, ChoiceMask.class);

                    if (maskParams != null) {
                        choiceMask.parseParams(maskParams);
                    }
                }
                catch (ClassNotFoundException | IllegalAccessException
                    | InstantiationException ignored) {
                    Loggers.logIgnoredThrowable(logger, ignored);
                }
            }

            // Runs on every load, so the mask can adjust the panels for each row.
            if (choiceMask != null) {
                choiceMask.setMask(dataModel, rowIndex, column, clickPanels, myMEdit);
            }
        }
    }

    /**
     * A row past the end counts as not empty instead of being handed to the default check.
     */
    @Override
    public boolean isEmpty(int rowIndex) {
        if (rowIndex >= dataModel.getRowCount()) {
            return false;
        }

        return MaskField.super.isEmpty(rowIndex);
    }

    @Override
    public void clearValue() {
        clear();
    }

    /**
     * Before build there are no panels, so the listener is kept for build to attach.
     */
    @Override
    public void addMListener(MouseListener listener) {
        if ((clickPanels == null) || (clickPanels.length == 0)) {
            mouseListener = listener;
            return;
        }

        for (ClickPanel element : clickPanels) {
            if (element != null) {
                element.addMListener(listener);
            }
        }
    }

    @Override
    public Selector getSelector() {
        return dataModel.getEditDesc(column);
    }

    /**
     * The X accessors use model rows as slots: row 0 holds the value, row 1 the enabled flag, row
     * 2 the negation, row 3 the modifier.
     */
    @Override
    public Object getXValue() {
        return dataModel.getValueAt(0, column);
    }

    @Override
    public void setXValue(Object value) {
        dataModel.setValueAt(value, 0, column);
    }

    @Override
    public boolean isXEnabled() {
        // Row 1 must hold a non-null Boolean, since it is unboxed directly.
        return (Boolean) dataModel.getValueAt(1, column);
    }

    @Override
    public boolean isXNegated() {
        return selectMode && (Boolean) dataModel.getValueAt(2, column);
    }

    @Override
    public Modifier getXModifier() {
        return selectMode ? (Modifier) dataModel.getValueAt(3, column) : Modifier.NONE;
    }

    /**
     * The enabled flag is written only when a button exists and the field is in multiple-edit or
     * select mode. Enabling also writes row 0's value back onto itself, so it passes through the
     * model's setValueAt again. Negation and modifier are stored only in select mode, and
     * disabling makes every button view-only.
     */
    @Override
    public void setMode(boolean enabled, boolean neg, Modifier m) {
        if (clickPanels == null) {
            return;
        }

        if ((button != null) && (myMEdit || selectMode)) {
            if (enabled) {
                dataModel.setValueAt(Boolean.TRUE, 1, column);
                Object value = dataModel.getValueAt(0, column);
                dataModel.setValueAt(value, 0, column);
            }
            else {
                dataModel.setValueAt(Boolean.FALSE, 1, column);
            }
        }

        if (selectMode) {
            dataModel.setValueAt(neg, 2, column);
            dataModel.setValueAt(m, 3, column);
        }

        setViewOnly(!enabled);
    }

    @Override
    public void setMultipleEdit(boolean mEdit) {
        myMEdit = mEdit;
    }

    @Override
    public Modifier[] getModifiers() {
        return modifiers.clone();
    }

    /**
     * A changed modifier empties the value in row 0 and reloads null before the new modifier is
     * stored in row 3; an unchanged modifier keeps the value.
     */
    @Override
    public void setModifier(Modifier m) {
        myMod = m;

        Object oldModifier = dataModel.getValueAt(3, column);
        if (!Objects.equals(oldModifier, m)) {
            dataModel.setValueAt(null, 0, column);
            loadValue(null);
        }

        dataModel.setValueAt(m, 3, column);
    }

    @Override
    public void setFocus() {
        MaskField.requestEditFocusFor(panel);
    }

    @Override
    public boolean isEditable() {
        return dataModel.isCellEditable(row, column);
    }

    private void clear() {
        setCleared(true);
    }

    /**
     * A panel is selected when its key shares any bit with the value: keys 1, 2 and 4 with value 5
     * select the first and third. Keys must be Integer here.
     */
    private void loadIntValue(int value) {
        for (ClickPanel element : clickPanels) {
            if (element != null) {
                Integer key = (Integer) element.getKey();
                boolean sel = (key & value) != 0;
                element.setSelected(sel);
            }
        }
    }

    /**
     * Same bit test as loadIntValue, but keys must be Long.
     */
    private void loadLongValue(long value) {
        for (ClickPanel element : clickPanels) {
            if (element != null) {
                Long key = (Long) element.getKey();
                element.setSelected((key & value) != 0);
            }
        }
    }

    /**
     * Outside select mode, null unselects every button. Integer and Long values are tested bitwise
     * in multiple mode and by equality otherwise. Strings are parsed in select mode, and any other
     * type leaves the buttons unchanged. Equality uses equals, so an Integer value never matches a
     * Long key.
     */
    private void loadValue(Object value) {
        if (clickPanels == null) {
            return;
        }

        if ((value == null) && !selectMode) {
            setSelection(false);
        }

        if (value instanceof Integer) {
            if (multiple) {
                loadIntValue((Integer) value);
            }
            else {
                setSelectionForValue(value);
            }

        }
        else if (value instanceof Long) {
            if (multiple) {
                loadLongValue((Long) value);
            }
            else {
                setSelectionForValue(value);
            }
        }
        else if (value instanceof String) {
            if (selectMode) {
                loadSelectValue((String) value);
            }
            else {
                setSelectionForValue(value);
            }
        }
    }

    private void setSelectionForValue(Object value) {
        for (ClickPanel element : clickPanels) {
            if (element != null) {
                element.setSelected(value.equals(element.getKey()));
            }
        }
    }

    private void setSelection(boolean sel) {
        for (ClickPanel element : clickPanels) {
            if (element != null) {
                element.setSelected(sel);
            }
        }
    }

    /**
     * Parses the format produced by getSelectValue: "1 or 4" selects the panels keyed 1 and 4.
     * Multiple mode only clears. Keys must be Integer, and a token other than "or" that is not an
     * integer throws NumberFormatException.
     */
    private void loadSelectValue(String value) {
        setSelection(false);

        if (multiple) {
            return;
        }

        StringTokenizer st = new StringTokenizer(value);

        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if ("or".equals(token)) {
                continue;
            }

            int val = Integer.parseInt(token);
            for (ClickPanel element : clickPanels) {
                if (element != null) {
                    Integer key = (Integer) element.getKey();
                    if (key == val) {
                        element.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Protected so subclasses can change how editability maps onto the buttons.
     */
    protected void setEditable(boolean en) {
        setViewOnly(!en);
    }

    private void setCleared(boolean c) {
        if (clickPanels == null) {
            return;
        }

        for (ClickPanel element : clickPanels) {
            if (element != null) {
                element.setCleared(c);
            }
        }
    }

    private void setViewOnly(boolean vo) {
        if (clickPanels == null) {
            return;
        }

        for (ClickPanel element : clickPanels) {
            if (element != null) {
                element.setViewOnly(vo);
            }
        }
    }

    private void setNotNull(boolean nn) {
        if (clickPanels == null) {
            return;
        }

        for (ClickPanel element : clickPanels) {
            if (element != null) {
                element.setNotNull(nn);
            }
        }
    }

    /**
     * Rebuilds the bit mask. The clicked button's bit is decided from the model's previous value,
     * not the button state: it is added only if that bit was clear. The other buttons add their
     * current selection. Example: keys 1, 2 and 4, last value 3, click on 2 with 1 still selected
     * gives 1.
     */
    private void handleMultiple(JToggleButton src, Object lastValue) {
        long value = 0;

        for (ClickPanel element : clickPanels) {
            if (element != null) {
                Number key = (Number) element.getKey();
                if (src == element.getButtonComponent()) {
                    if (isSelected(key, (Number) lastValue)) {
                        value |= key.longValue();
                    }
                }
                else {
                    if (element.isSelected()) {
                        value |= key.longValue();
                    }
                }
            }
        }

        // Int columns narrow the mask and reload the stored value so the buttons show what the
        // model kept; long columns store the long without reloading.
        if (dataModel.getEditDesc(column) instanceof ColumnDescMultipleChoice) {
            dataModel.setValueAt((int) value, row, column);
            loadValue(dataModel.getValueAt(row, column));
        }
        else {
            dataModel.setValueAt(value, row, column);
        }
    }

    /**
     * Every panel except the clicked one is unselected. Clicking the key already stored clears the
     * value to null, so a radio button can be switched off; otherwise the clicked key becomes the
     * value.
     */
    private void handleOthersFor(ClickPanel clickPanel, JToggleButton src, Object lastValue) {
        if (clickPanel == null) {
            return;
        }

        Object value;
        if (src != clickPanel.getButtonComponent()) {
            clickPanel.setSelected(false);
            return;
        }

        if (Objects.equals(clickPanel.getKey(), lastValue)) {
            value = null;
        }
        else {
            value = clickPanel.getKey();
        }

        Object oldValue = dataModel.getValueAt(row, column);
        loadValue(value);

        if (selectMode) {
            // Select mode stores the key as text, the same form that loadSelectValue parses.
            dataModel.setValueAt(value != null ? value.toString() : null, row, column);
        }
        else if (!multiple) {
            try {
                // The check runs now; the write and the reload are queued on the event thread. A
                // rejected value is reported, and the previous cell value is restored and
                // reloaded.
                Object checkedValue = dataModel.checkValue(value, row, column);
                SwingUtilities.invokeLater(() -> {
                    dataModel.setValueAt(checkedValue, row, column);
                    Object value1 = dataModel.getValueAt(row, column);
                    loadValue(value1);
                });
            }
            catch (Exception exc) {
                Loggers.logHandledThrowable(logger, exc);
                SwingUtilities.invokeLater(() -> {
                    Editors.showError("?@*" + exc.getMessage(), panel, false);
                    dataModel.setValueAt(oldValue, row, column);
                    loadValue(oldValue);
                });
            }
        }

        // A not-null cell cannot be cleared by a click. The restore is queued after the deferred
        // write above, so on the event thread it runs last and the old value wins.
        boolean notNull = dataModel.isNotNull(row, column);
        if (!selectMode && notNull && (value == null)) {
            SwingUtilities.invokeLater(() -> {
                loadValue(oldValue);
                dataModel.setValueAt(oldValue, row, column);
            });
        }
    }

    /**
     * Null entries are passed on and skipped inside handleOthersFor.
     */
    private void handleOthers(JToggleButton src, Object lastValue) {
        for (ClickPanel clickPanel : clickPanels) {
            handleOthersFor(clickPanel, src, lastValue);
        }
    }

    /**
     * Stops any other active editor first; if that fails, the row is reloaded so the click is
     * visually undone. The last value is recorded on the edit descriptor for single choices before
     * anything changes.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        if (performing) {
            return;
        }

        if (!EditorControl.stopEditing()) {
            loadValue(row);
            return;
        }

        performing = true;

        Object lastValue = dataModel.getValueAt(row, column);
        if (!multiple) {
            dataModel.getEditDesc(column).setLastValue(lastValue);
        }

        JToggleButton src = (JToggleButton) evt.getSource();

        // Bit value 2 is ActionEvent.CTRL_MASK: in select mode a ctrl-click flips the clicked
        // button's selection again before the value is taken.
        if (selectMode && ((evt.getModifiers() & 2) != 0)) {
            for (ClickPanel element : clickPanels) {
                if (element != null) {
                    if (src == element.getButtonComponent()) {
                        src.setSelected(!src.isSelected());
                    }
                }
            }
        }

        if (multiple) {
            handleMultiple(src, lastValue);
        }
        else if (selectMode && (myMod == Modifier.OR)) {
            // Under the OR modifier, the selected keys of all panels are stored together, but only
            // if the source button belongs to this field.
            if (Stream.of(clickPanels).filter(Objects::nonNull)
                .anyMatch(clickPanel -> (src == clickPanel.getButtonComponent()))) {
                dataModel.setValueAt(getSelectValue(), row, column);
            }
        }
        else {
            handleOthers(src, lastValue);
        }

        performing = false;
    }

    /**
     * Returns true when none of the key's bits is set in the last value, so the click turns the
     * flag on. A null last value counts as 0, and keys that are neither Long nor Integer give
     * false.
     */
    private static boolean isSelected(Number key, Number lastValue) {
        if (!(key instanceof Long) && !(key instanceof Integer)) {
            return false;
        }

        long keyValue = key.longValue();
        long lastLongValue = (lastValue != null) ? lastValue.longValue() : 0;

        return (lastLongValue & keyValue) == 0;
    }

    /**
     * Joins the selected keys with " or ", for example "1 or 4". With nothing selected it returns
     * an empty string.
     */
    private String getSelectValue() {

        StringBuilder result = new StringBuilder();

        for (ClickPanel element : clickPanels) {
            if (element != null) {
                if (element.isSelected()) {
                    if (result.length() > 0) {
                        result.append(" or ");
                    }
                    result.append(element.getKey());
                }
            }
        }

        return result.toString();
    }

    /**
     * Acts only in select form mode. Multiple-choice columns get the shared multiple-choice
     * modifiers and keep the current modifier. Boolean columns turn multiple off, and any other
     * column offers EQ and OR with EQ preselected.
     */
    void setMod(DataPanel.Mode formMode) {
        if (formMode != DataPanel.Mode.SELECT) {
            return;
        }

        EditDesc editDesc = dataModel.getEditDesc(column);
        if ((editDesc instanceof ColumnDescMultipleChoice)
            || (editDesc instanceof ColumnDescMultipleChoiceLong)) {
            modifiers = MultipleChoiceSelectField.getMultipleChoiceModifiers();
        }
        else if (editDesc instanceof ColumnDescBoolean) {
            multiple = false;
        }
        else {
            modifiers = new Modifier[] {Modifier.EQ, Modifier.OR};
            myMod = modifiers[0];
        }
    }

    /**
     * Needs the model and column set; it must run before build, because buildChoice picks
     * checkboxes or radio buttons from this flag.
     */
    void setMultiple() {
        EditDesc editDesc = dataModel.getEditDesc(column);
        multiple = (editDesc instanceof ColumnDescMultipleChoice)
            || (editDesc instanceof ColumnDescMultipleChoiceLong);
    }

    /**
     * Grid column sizes depend on the option type: type 1 repeats label and field sizes per choice
     * column, type 2 adds a third size from getScolSize, and type 4 does the same but drops the
     * final third size. Example: type 4 with two columns gives five sizes V F S V F. Any other
     * type passes null column sizes.
     */
    void build() {
        if (panel != null) {
            panel.removeAll();
            panel.setBackground(Defaults.SYSTEM_DEFAULT_BG);
            panel.setBorder(Defaults.SYSTEM_DEFAULT_BORDER);
        }
        else {
            panel = new JPanel();
        }

        double[] col = null;

        switch (options.getType()) {
            case 1 -> {
                col = new double[options.getCols() * 2];
                for (int i = 0; i < col.length; i += 2) {
                    col[i] = options.getVcolSize();
                    col[i + 1] = options.getFcolSize();
                }
            }
            case 2 -> {
                col = new double[options.getCols() * 3];
                for (int i = 0; i < col.length; i += 3) {
                    col[i] = options.getVcolSize();
                    col[i + 1] = options.getFcolSize();
                    col[i + 2] = options.getScolSize();
                }
            }
            case 4 -> {
                col = new double[options.getCols() * 3 - 1];
                for (int i = 0; i < col.length; i += 3) {
                    col[i] = options.getVcolSize();
                    col[i + 1] = options.getFcolSize();
                    if ((i + 2) < col.length) {
                        col[i + 2] = options.getScolSize();
                    }
                }
            }
            default -> {
                // other layout types keep no column sizes
            }
        }

        // Starts with one preferred-height row; the builders insert more rows as the choices wrap.
        double[] rows = {TableLayout.PREFERRED};

        layout = new TableLayout(col, rows);
        layout.setHGap(options.getHgap());
        layout.setVGap(options.getVgap());

        panel.setLayout(layout);

        boolean multipleChoice = false;
        EditDesc editDesc = dataModel.getEditDesc(column);
        if (editDesc instanceof ColumnDescMultipleChoice) {
            buildMultipleChoice((ColumnDescMultipleChoice) editDesc);
            multipleChoice = true;
        }
        else if (editDesc instanceof ColumnDescMultipleChoiceLong) {
            buildMultipleChoiceLong((ColumnDescMultipleChoiceLong) editDesc);
            multipleChoice = true;
        }
        else if (editDesc instanceof ColumnDescBoolean) {
            buildJaNeinChoice();
        }
        else {
            // Any other descriptor is treated as a keylist column, so it must be a
            // ColumnDescKeylist or the cast fails.
            buildSingleChoice((ColumnDescKeylist) editDesc);
        }

        if ((options.getBorder() != null) && !(options.getBorder() instanceof RdNoBorder)) {
            panel.setBorder(options.getBorder());
        }

        // In select mode, columns that are not selectable stay view-only.
        if (selectMode && !editDesc.selectable) {
            setEditable(false);
        }

        // Only multiple-choice columns with a value checker get focus listeners, because
        // handleMultiple writes without checking; the check runs when focus leaves the field.
        if (multipleChoice && (editDesc.getValueChecker() != null)) {
            for (ClickPanel element : clickPanels) {
                element.addFocListener(this);
            }
        }
    }

    /**
     * Captures the value once per visit, both for restoring after a failed check and as the
     * descriptor's last value.
     */
    @Override
    public void focusGained(FocusEvent evt) {
        if (focused) {
            return;
        }

        oldValue = dataModel.getValueAt(row, column);

        focused = true;
        Object lastValue = dataModel.getValueAt(row, column);
        dataModel.getEditDesc(column).setLastValue(lastValue);
    }

    @Override
    public void focusLost(FocusEvent evt) {
        // Deferred so focus has settled. If one of this field's toggle buttons now holds focus,
        // the user is still inside the field and nothing is checked.
        SwingUtilities.invokeLater(() -> {
            for (ClickPanel element : clickPanels) {
                if (element.isToggleButtonFocused()) {
                    return;
                }
            }

            focused = false;
            try {
                Object value = dataModel.getValueAt(row, column);
                value = dataModel.checkValue(value, row, column);
                dataModel.setValueAt(value, row, column);
                value = dataModel.getValueAt(row, column);
                loadValue(value);
            }
            catch (Exception exc) {
                Loggers.logHandledThrowable(logger, exc);
                Editors.showError("?@*" + exc.getMessage(), panel, false);
                dataModel.setValueAt(oldValue, row, column);
                loadValue(oldValue);
            }
        });
    }

    /**
     * Builds two radio buttons labelled "ja" and "nein", keyed 1 and 0. Clicking a label clicks
     * its button when that button is enabled.
     */
    private void buildJaNeinChoice() {
        clickPanels = new ClickPanel[2];

        for (int i = 0; i < 2; i++) {
            final JLabel label = (i == 0) ? new JLabel("ja") : new JLabel("nein");
            // The cell stride is 2 columns for type 1 and 3 otherwise: with one column, "ja" lands
            // at 0,0 and "nein" at 0,1.
            int cellColumn = (i % options.getCols()) * ((options.getType() == 1) ? 2 : 3);
            int cellRow = i / options.getCols();
            panel.add(label, cellColumn + "," + cellRow + "," + options.getValueCss());
            JToggleButton bttn = new JRadioButton();
            final JToggleButton toggleButton = bttn;
            bttn.setBorder(null);
            label.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    if (toggleButton.isEnabled()) {
                        toggleButton.doClick();
                    }
                }
            });

            clickPanels[i] = new ClickPanel(bttn, options.getBackground());
            clickPanels[i].setKey((i == 0) ? 1 : 0);
            clickPanels[i].addActionListener(this);
            if (options.getBackground() != null) {
                clickPanels[i].setBackground(options.getBackground());
            }
            // Applied after the option background, so these panels always end up light gray.
            clickPanels[i].setBackground(Color.LIGHT_GRAY);

            panel.add(clickPanels[i], (cellColumn + 1) + "," + cellRow + "," + options.getFieldCss());
            // A new row is inserted each time a grid row fills up.
            if (((i + 1) % options.getCols()) == 0) {
                layout.insertRow(cellRow + 1, TableLayout.PREFERRED);
            }
        }

        if (mouseListener != null) {
            addMListener(mouseListener);
        }
    }

    protected final void buildSingleChoice(ColumnDescKeylist columnDesc) {
        buildChoice(columnDesc.getKeylist());
    }

    protected final void buildMultipleChoice(ColumnDescMultipleChoice columnDesc) {
        buildMultipleChoice(columnDesc, columnDesc::getKeylist);
    }

    protected final void buildMultipleChoiceLong(ColumnDescMultipleChoiceLong columnDesc) {
        buildMultipleChoice(columnDesc, columnDesc::getKeylist);
    }

    /**
     * Looks up the keylist named by the column's ChoiceEditor in the view context, falling back to
     * the descriptor's own keylist when no such keylist exists. The editor must be a ChoiceEditor;
     * a failed cast is not caught.
     */
    private void buildMultipleChoice(AbstractColumnDesc columnDesc,
        Supplier<Keylist<? extends Number, String>> fallbackKeylist) {
        Keylist<? extends Number, String> choiceKeylist;

        try {
            ChoiceEditor editor = (ChoiceEditor) columnDesc.getEditor();
            String keylistName = editor.getKeylistName();

            choiceKeylist = ViewContexts.getKeylist(columnDesc.getViewContext(), keylistName);
        }
        catch (NoSuchElementException exc) {
            Loggers.logMaskedThrowable(logger, exc);
            choiceKeylist = fallbackKeylist.get();
        }

        buildChoice(choiceKeylist);
    }

    /**
     * Adds one label and one button per keylist row, wrapping after getCols choices. After each
     * field, type 1 advances one grid column and other types advance two, skipping the third size.
     * Example: type 2 with two columns puts the first choice at columns 0 and 1 and the second at
     * 3 and 4, then starts a new row.
     */
    protected void buildChoice(Keylist<? extends Number, String> keylist) {
        this.keylist = keylist;

        ViewModel keylistModel = keylist.getBaseModel();

        int keyIndex = keylist.getKeyIndex();
        int valueIndex = keylist.getValueIndex();

        int rows = keylistModel.getRowCount();
        clickPanels = new ClickPanel[rows];

        int panelInc = (options.getType() == 1) ? 1 : 2;

        if ((options.getBackground() != null) && !(options.getBackground() instanceof RdNullColor)) {
            panel.setBackground(options.getBackground());
        }

        int tableRow = 0;
        int tableColumn = 0;
        int panelColumn = 0;

        for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
            Object key = keylistModel.getValueAt(rowIndex, keyIndex);
            JToggleButton bttn = multiple ? new JCheckBox() : new JRadioButton();
            final JToggleButton toggleButton = bttn;
            bttn.setBorder(null);
            clickPanels[rowIndex] = new ClickPanel(bttn, options.getBackground());
            clickPanels[rowIndex].setKey(key);
            clickPanels[rowIndex].addActionListener(this);

            String text = (String) keylistModel.getValueAt(rowIndex, valueIndex);
            final JLabel label = new JLabel(text);
            label.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    if (toggleButton.isEnabled()) {
                        toggleButton.doClick();
                    }
                }
            });

            if ((options.getForeground() != null) && !(options.getForeground() instanceof RdNullColor)) {
                label.setForeground(options.getForeground());
            }

            if ((options.getFont() != null) && !(options.getFont() instanceof RdNullFont)) {
                label.setFont(options.getFont());
            }

            String vcss = panelColumn + "," + tableRow + "," + options.getValueCss();
            panel.add(label, vcss);
            panelColumn++;

            String fcss = panelColumn + "," + tableRow + "," + options.getFieldCss();
            panel.add(clickPanels[rowIndex], fcss);
            panelColumn += panelInc;

            tableColumn++;
            if (tableColumn >= options.getCols()) {
                tableColumn = 0;
                panelColumn = 0;
                tableRow++;
                layout.insertRow(tableRow, TableLayout.PREFERRED);
            }
        }

        // Attaches a listener stored by addMListener before the panels existed.
        if (mouseListener != null) {
            addMListener(mouseListener);
        }
    }

    /**
     * Always false.
     */
    @Override
    public boolean isEditing() {
        return false;
    }
}
