package de.priletia.uis.xfw.gui;

import de.priletia.uis.fw.gui.FWDefaultCellEditor;

/**
 * Table cell editor using a TextInputComboBox.
 *
 */
public class TextInputEditor extends FWDefaultCellEditor {
    private static final long serialVersionUID = 501204823009765912L;

    /**
     * An editor with unlimited input length.
     *
     * @param model     list of values
     */
    public TextInputEditor(Object [] model) {
        this(-1, model);
    }

    /**
     * A text input box as combo box allowing text input for selecting item.
     * @param maxChars limitation of input (-1 => unlimited)
     * @param model     list of values
     */
    public TextInputEditor(int maxChars, Object [] model) {
        super(createComponent(maxChars, model));
    }

    /**
     * Ignoring deselection keeps the typed or chosen value when the combo box would otherwise
     * clear the selection.
     */
    private static TextInputComboBox createComponent(int maxChars, Object[] model)
    {
        return new TextInputComboBox(maxChars, model)
        {
            private static final long serialVersionUID = 7990219995318259313L;

            @Override
            public void setSelectedIndex(int index)
            {
                // Deselection (index -1) is ignored
                if (index == -1)
                {
                    return;
                }

                super.setSelectedIndex(index);
            }
        };
    }
}
