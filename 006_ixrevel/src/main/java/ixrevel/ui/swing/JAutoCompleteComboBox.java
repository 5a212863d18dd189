/*
 * Combo box that completes typed text against its model. Its editor's document fires an action
 * event after each non-empty insertion, and the action listener then searches the model for the
 * first item whose text starts with the editor text, ignoring case. On a match the item is
 * selected, the editor shows its full text and the completed tail is highlighted. Otherwise the
 * default item is selected, or index 0 when there is no default item. The wiring is installed only
 * when the editor component is a JTextField, and each of the four constructors repeats it.
 */
package ixrevel.ui.swing;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class JAutoCompleteComboBox<E>
    extends JComboBox<E> {

    private static final long serialVersionUID = 1L;

    /**
     * Item chosen when the typed text matches nothing; it stays null until setDefaultItem is
     * called.
     */
    private Object defaultItem;

    public JAutoCompleteComboBox() {

        super();

        if (getEditor() != null && getEditor().getEditorComponent() instanceof JTextField textField) {

            // Replacing the document is what turns typing into action events, through
            // CBDocument.insertString.
            textField.setDocument(new CBDocument());
            addActionListener(evt -> {
                ComboBoxModel<E> aModel = getModel();
                JTextField editorField = (JTextField) getEditor().getEditorComponent();

                // A modifiers value of exactly 16 takes the branch that only mirrors the model's
                // current selection into the editor, with no search; any other value, including 0,
                // runs the prefix search.
                if (evt.getModifiers() == 16) {
                    Object selected = aModel.getSelectedItem();
                    editorField.setText(selected == null ? null : selected.toString());
                } else {
                    String text = editorField.getText();

                    // Items are scanned in model order and the first prefix match wins, so earlier
                    // items shadow later ones that share the same prefix.
                    for (int i = 0; i < aModel.getSize(); i++) {
                        Object current = aModel.getElementAt(i);
                        String curString = current.toString();
                        // Case-insensitive prefix test: regionMatches returns false when the item
                        // text is shorter than the typed text, and empty text matches the first
                        // item. Example: text "ab" against "Abc" compares two chars and matches.
                        if (curString != null && curString.regionMatches(true, 0, text, 0, text.length())) {
                            setSelectedItem(current);
                            editorField.setText(curString);
                            // Selecting from the typed length to the end highlights only the
                            // completed part: for "ab" and "Abc" the range is 2 to 3, so the next
                            // keystroke replaces the "c".
                            editorField.setSelectionStart(text.length());
                            editorField.setSelectionEnd(curString.length());
                            return;
                        }
                    }

                    // With no match, falls back to the default item, or to index 0 when none is
                    // set and the model holds items.
                    if (defaultItem == null) {
                        // An empty model leaves the selection unchanged, since setSelectedIndex(0)
                        // would be out of range.
                        if (aModel.getSize() > 0) setSelectedIndex(0);
                    } else {
                        setSelectedItem(defaultItem);
                    }
                }
            });
        }
    }

    /**
     * Same editor document and listener wiring as the no-argument constructor, over the supplied
     * model.
     */
    public JAutoCompleteComboBox(ComboBoxModel<E> model) {

        super(model);

        if (getEditor() != null && getEditor().getEditorComponent() instanceof JTextField textField) {

            textField.setDocument(new CBDocument());
            addActionListener(evt -> {
                ComboBoxModel<E> aModel = getModel();
                JTextField editorField = (JTextField) getEditor().getEditorComponent();

                if (evt.getModifiers() == 16) {
                    Object selected = aModel.getSelectedItem();
                    editorField.setText(selected == null ? null : selected.toString());
                } else {
                    String text = editorField.getText();

                    for (int i = 0; i < aModel.getSize(); i++) {
                        Object current = aModel.getElementAt(i);
                        String curString = current.toString();
                        if (curString != null && curString.regionMatches(true, 0, text, 0, text.length())) {
                            setSelectedItem(current);
                            editorField.setText(curString);
                            editorField.setSelectionStart(text.length());
                            editorField.setSelectionEnd(curString.length());
                            return;
                        }
                    }

                    if (defaultItem == null) {
                        if (aModel.getSize() > 0) setSelectedIndex(0);
                    } else {
                        setSelectedItem(defaultItem);
                    }
                }
            });
        }
    }

    /**
     * Same wiring as the no-argument constructor, over a model built from the array.
     */
    public JAutoCompleteComboBox(E[] items) {

        super(items);

        if (getEditor() != null && getEditor().getEditorComponent() instanceof JTextField textField) {

            textField.setDocument(new CBDocument());
            addActionListener(evt -> {
                ComboBoxModel<E> aModel = getModel();
                JTextField editorField = (JTextField) getEditor().getEditorComponent();

                if (evt.getModifiers() == 16) {
                    Object selected = aModel.getSelectedItem();
                    editorField.setText(selected == null ? null : selected.toString());
                } else {
                    String text = editorField.getText();

                    for (int i = 0; i < aModel.getSize(); i++) {
                        Object current = aModel.getElementAt(i);
                        String curString = current.toString();
                        if (curString != null && curString.regionMatches(true, 0, text, 0, text.length())) {
                            setSelectedItem(current);
                            editorField.setText(curString);
                            editorField.setSelectionStart(text.length());
                            editorField.setSelectionEnd(curString.length());
                            return;
                        }
                    }

                    if (defaultItem == null) {
                        if (aModel.getSize() > 0) setSelectedIndex(0);
                    } else {
                        setSelectedItem(defaultItem);
                    }
                }
            });
        }
    }

    /**
     * Same wiring as the no-argument constructor, over a model built from the vector.
     */
    public JAutoCompleteComboBox(Vector<E> vector) {

        super(vector);

        if (getEditor() != null && getEditor().getEditorComponent() instanceof JTextField textField) {

            textField.setDocument(new CBDocument());
            addActionListener(evt -> {
                ComboBoxModel<E> aModel = getModel();
                JTextField editorField = (JTextField) getEditor().getEditorComponent();

                if (evt.getModifiers() == 16) {
                    Object selected = aModel.getSelectedItem();
                    editorField.setText(selected == null ? null : selected.toString());
                } else {
                    String text = editorField.getText();

                    for (int i = 0; i < aModel.getSize(); i++) {
                        Object current = aModel.getElementAt(i);
                        String curString = current.toString();
                        if (curString != null && curString.regionMatches(true, 0, text, 0, text.length())) {
                            setSelectedItem(current);
                            editorField.setText(curString);
                            editorField.setSelectionStart(text.length());
                            editorField.setSelectionEnd(curString.length());
                            return;
                        }
                    }

                    if (defaultItem == null) {
                        if (aModel.getSize() > 0) setSelectedIndex(0);
                    } else {
                        setSelectedItem(defaultItem);
                    }
                }
            });
        }
    }

    /**
     * Passing null restores the fallback to the first item.
     */
    public void setDefaultItem(E item) {

        defaultItem = item;
    }

    /**
     * Exposes JComboBox's protected fireActionEvent so CBDocument can notify the action listeners,
     * including the completion listener.
     */
    void doFireActionEvent() {

        super.fireActionEvent();
    }

    protected class CBDocument
        extends PlainDocument {

        private static final long serialVersionUID = 1L;

        @Override
        public void insertString(int offset, String str, AttributeSet attributes)
            throws BadLocationException {

            // A null insertion is ignored and fires nothing.
            if (str == null) return;

            super.insertString(offset, str, attributes);

            // The event fires after the text is in the document, so the listener reads the updated
            // text; an empty insert changes nothing and fires nothing.
            if (str.length() != 0) doFireActionEvent();
        }
    }
}
