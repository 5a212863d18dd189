/*
 * Editable combo box whose action listener copies the model's selection into the editor when the
 * event modifiers equal 16. Otherwise, with the popup closed, it feeds the editor's item to
 * JMemoryComboBox.addItem, which moves the item to the top and caps the list at memsize.
 */
package ixrevel.ui.swing;

import javax.swing.ComboBoxModel;

public class JAutoMemoryComboBox<E>
    extends JMemoryComboBox<E> {

    private static final long serialVersionUID = 1L;

    public JAutoMemoryComboBox(ComboBoxModel<E> model) {

        super(model);

        addActionListener(evt -> {
            if (evt.getModifiers() == 16) {
                Object selectedItem = getModel().getSelectedItem();
                getEditor().setItem(selectedItem);
            } else {
                if (!isPopupVisible()) addItem((E) getEditor().getItem());
            }
        });

        setEditable(true);
    }

    public JAutoMemoryComboBox(E[] items) {

        super(items);

        addActionListener(evt -> {
            if (evt.getModifiers() == 16) {
                Object selectedItem = getModel().getSelectedItem();
                getEditor().setItem(selectedItem);
            } else {
                if (!isPopupVisible()) addItem((E) getEditor().getItem());
            }
        });

        setEditable(true);
    }
}
