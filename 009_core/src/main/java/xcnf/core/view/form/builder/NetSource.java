/*
 * Builds a choice field whose options are click panels: a check box for each option when multiple
 * selection is on, or a radio button otherwise. build picks the inherited builder from the
 * column's edit descriptor. buildChoice stores the keylist and sizes the panel array.
 * makeClickPanel then fills that array in call order, using myCurrent as the next free slot and
 * growing the array when it runs out of room.
 */
package xcnf.core.view.form.builder;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

import xcnf.core.keylist.Keylist;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescMultipleChoice;
import xcnf.core.view.column.ColumnDescMultipleChoiceLong;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.model.ViewModel;

public final class NetSource extends ChoiceField {
    private String myValueCss;

    private String myFieldCss;

    private final int mySize;

    private int myCurrent;

    NetSource(final String valueCss, final String fieldCss, final int size) {
        myValueCss = valueCss;
        myFieldCss = fieldCss;
        mySize = size;
    }

    @Override
    public void build() {
        final EditDesc editDesc = dataModel.getEditDesc(column);

        if (editDesc instanceof ColumnDescMultipleChoice) {
            final ColumnDescMultipleChoice columnDescMultipleChoice = (ColumnDescMultipleChoice) editDesc;
            buildMultipleChoice(columnDescMultipleChoice);
        } else if (editDesc instanceof ColumnDescMultipleChoiceLong) {
            final ColumnDescMultipleChoiceLong columnDescMultipleChoiceLong = (ColumnDescMultipleChoiceLong) editDesc;
            buildMultipleChoiceLong(columnDescMultipleChoiceLong);
        } else {
            // Any descriptor that is neither multiple-choice kind is cast to ColumnDescKeylist, so
            // a descriptor of another type throws ClassCastException here.
            final ColumnDescKeylist columnDescKeylist = (ColumnDescKeylist) editDesc;
            buildSingleChoice(columnDescKeylist);
        }

        // Only in select mode is a non-selectable column made read-only; outside select mode its
        // editability is left unchanged.
        if (selectMode) {
            if (!editDesc.selectable) {
                setEditable(false);
            }
        }
    }

    @Override
    protected void buildChoice(final Keylist<? extends Number, String> keylist) {
        this.keylist = keylist;
        final ViewModel keylistBaseModel = keylist.getBaseModel();
        // -1 means the size follows the keylist's row count
        final int rows = mySize != -1 ? mySize : keylistBaseModel.getRowCount();
        // The slots start empty, and makeClickPanel fills them one by one.
        clickPanels = new ClickPanel[rows];
    }

    ClickPanel makeClickPanel(Object value, final Color backgroundColor) {
        final AbstractColumnDesc columnDesc = keylist.getModel().getColumnDesc(keylist.getKeyIndex());
        // Before the value becomes the panel's key, it is passed through the descriptor of the
        // keylist's key column.
        value = columnDesc.loadInitialValue(value);
        // If more panels are made than slots were sized, the array grows. For example, with size
        // 3, a fourth call finds myCurrent equal to 3 and extends the array to length 4.
        while (myCurrent >= clickPanels.length) {
            extend();
        }
        final int index = myCurrent++;

        final JToggleButton clickButton;

        if (multiple)
            clickButton = new JCheckBox();
        else
            clickButton = new JRadioButton();

        clickButton.setBorder(null);
        clickPanels[index] = new ClickPanel(clickButton, backgroundColor);
        clickPanels[index].setKey(value);
        // This field listens to every panel it creates, so clicks on any option reach its action
        // handling.
        clickPanels[index].addActionListener(this);
        return clickPanels[index];
    }

    private void extend() {
        // The array grows by a single slot, which keeps the existing panels and leaves the new
        // slot null until it is filled.
        clickPanels = Arrays.copyOf(clickPanels, clickPanels.length + 1);
    }

    String getSymbol(final ClickPanel clickPanel) {
        final Object key = clickPanel.getKey();
        // Maps the panel's stored key back to the keylist's value for that key.
        return keylist.getValue(key);
    }

    int getSize() {
        // This may be -1, in which case buildChoice takes the row count from the keylist instead.
        return mySize;
    }

    void setValueCss(String valueCss) {
        myValueCss = valueCss;
    }

    String getValueCss() {
        return myValueCss;
    }

    void setFieldCss(String fieldCss) {
        myFieldCss = fieldCss;
    }

    String getFieldCss() {
        return myFieldCss;
    }

    String getColumnName() {
        return this.dataModel.getColumnName(column);
    }
}
