/*
 * Text editor for a combo box backed by a keylist, whose filter model narrows the popup list as
 * the user types. setContext must be called first to bind the combo box, the model and the value
 * and valid selectors. startEditing appends the wildcard, each key release enables the value
 * selector with the current text, and stopEditing disables it again and re-evaluates the model
 * when needed. The mousePressed flag stops stopEditing from ending the edit while a click on the
 * field is in progress.
 */
package xcnf.core.view.column.editor;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import xcnf.core.app.XCNFSettings;
import xcnf.core.keylist.Keylist;
import xcnf.core.swing.XJTextField;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;

public class SimpleComboBoxEditor extends BasicComboBoxEditor {

    protected boolean       myEditing;
    private boolean         myFiltered;
    protected boolean       mousePressed;
    protected JComboBox     myComboBox;
    protected FilterModel   myModel;
    protected AbstractSelector      valueSelector;
    protected AbstractSelector      validSelector;
    protected String        myLastText;
    protected boolean mySelectModus;
    protected JTextField    myField;

    public SimpleComboBoxEditor() {
        myField = new XJTextField();
        myField.setBorder(BorderFactory.createEmptyBorder());
        myField.addMouseListener(new SimpleComboBoxEditorMouseListener());
        myField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent event) {
                doSelect();
            }

        });
    }

    /**
     * Resets the editing and filtered flags, so a reused editor starts without an active filter.
     */
    public void setContext(JComboBox comboBox, Keylist keylist) {
        myComboBox = comboBox;
        myModel = keylist.getModel();
        valueSelector = keylist.getValueSelector();
        validSelector = keylist.getValidSelector();
        myEditing = false;
        myFiltered = false;
    }

    public void startEditing(boolean selectModus) {
        if (myEditing) {
            return;
        }
        final String wildcard = XCNFSettings.getInstance().getWildcardString();
        myEditing = true;
        mySelectModus = selectModus;
        int len;
        String text = myField.getText();
        // The old text stays selected ahead of the wildcard, so typing replaces it: with text "AB"
        // the field becomes "AB" plus the wildcard, and characters 0 to 2 are selected.
        if (text != null) {
            len = text.length();
            myField.setText(myField.getText() + wildcard);
        } else {
            len = 0;
            myField.setText(wildcard);
        }
        myField.select(0, len); // select the previous text, not the wildcard

        myField.requestFocus();
        // Because the last text is only the wildcard, the first key release always differs from it
        // and applies the filter.
        myLastText = wildcard;
    }

    public void stopEditing() {
        if (mousePressed) {
            return;
        }
        myModel.disableSelector(valueSelector);
        // The model is re-evaluated only when typing has filtered the list, or in select mode when
        // a valid selector exists, since mouseReleased may have disabled that selector.
        if (myFiltered || ((validSelector != null) && mySelectModus)) {
            myModel.evaluate();
            myFiltered = false;
        }
        myEditing = false;
    }

    public boolean isEditing() {
        return myEditing;
    }

    public boolean isMousePressed() {
        return mousePressed;
    }

    private void doSelect() {
        String text = myField.getText();
        // Key releases that leave the text unchanged, such as arrow keys, do not run the filter
        // again.
        if (text.equals(myLastText)) {
            return;
        }
        myLastText = text;
        myModel.enableSelectorEvaluate(valueSelector, text, -1);
        myFiltered = true;
    }

    @Override
    public Component getEditorComponent() {
        return myField;
    }

    @Override
    public Object getItem() {
        return myField.getText();
    }

    @Override
    public void setItem(Object object) {
        // While editing, item updates are ignored so that they do not overwrite the typed filter
        // text.
        if (!myEditing) {
            myLastText = Objects.toString(object, "");
            myField.setText(myLastText);
            myField.setCaretPosition(0);
        }
    }

    @Override
    public void selectAll() {
        myField.selectAll();
    }

    private final class SimpleComboBoxEditorMouseListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent event) {
            if (!myField.isEnabled()) {
                return;
            }
            if (!myEditing) {
                // Outside editing, the press only counts when EditorControl.stopEditing() returns
                // true.
                if (EditorControl.stopEditing()) {
                    mousePressed = true;
                }
            } else {
                mousePressed = true;
            }
        }

        @Override
        public void mouseReleased(MouseEvent event) {
            if (!myField.isEnabled()) {
                return;
            }
            mousePressed = false;
            // In select mode the valid selector is disabled and the model re-evaluated before the
            // popup is opened.
            if (!myComboBox.isPopupVisible() && myComboBox.isEnabled()) {
                if (validSelector != null && mySelectModus) {
                    myModel.disableSelector(validSelector);
                    myModel.evaluate();
                }
                myComboBox.setPopupVisible(true);
            }
        }
    }

}
