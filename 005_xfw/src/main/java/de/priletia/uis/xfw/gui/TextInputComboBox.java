package de.priletia.uis.xfw.gui;

import de.priletia.uis.fw.gui.LimitedLengthDocument;
import de.priletia.uis.fw.gui.SchluessellisteComboBox;
import de.priletia.uis.fw.gui.SchluessellisteComboBoxModel;

import javax.swing.JTextField;

/**
 * ComboBox editable using a text field (keyboard).
 *
 * Optionally with restricted length of input. An empty first element is prepended
 * to the list of values if it does not start with one.
 *
 */
public class TextInputComboBox extends SchluessellisteComboBox {

    private static final long serialVersionUID = -3011957206060825552L;

    /**
     * A text input box with an empty list of values.
     */
    public TextInputComboBox() {
        this(-1, new Object[0]);
    }

    public TextInputComboBox(Object [] model) {
        this(-1, model);
    }

    /**
     * A text input box as combo box allowing text input for selecting item.
     *
     * @param maxChars  limitation of input (-1 => unlimited)
     * @param model     list of values
     */
    public TextInputComboBox(int maxChars, Object[] model) {
        super(createInternalModel(model));

        // The document is replaced, so the limit applies only when maxChars is zero or more; zero
        // allows no input.
        if (maxChars >= 0) {
            // Limit input length of the editable field:
            JTextField textField = (JTextField) getEditor().getEditorComponent();
            textField.setDocument(new LimitedLengthDocument(maxChars));
        }
    }

    /**
     * Prepends "" unless the first element's text is empty or blank, so a blank choice exists. An
     * empty array stays empty. Throws on a null first element.
     */
    private static SchluessellisteComboBoxModel createInternalModel(Object [] model) {
        if (model.length > 0) {
            String firstElem = model[0].toString();
            if (firstElem == null || firstElem.trim().length() == 0) {
                // erstes Element ist schon leer
            } else {
                Object [] extModel = new Object[model.length+1];
                extModel[0] = "";
                System.arraycopy(model, 0, extModel, 1, model.length);
                model = extModel;
            }
        }
        SchluessellisteComboBoxModel internalModel = new SchluessellisteComboBoxModel(model);
        internalModel.setNoMatch(true);

        return internalModel;
    }
}
