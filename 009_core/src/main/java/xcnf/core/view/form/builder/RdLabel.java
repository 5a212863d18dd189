package xcnf.core.view.form.builder;

import javax.swing.JLabel;

/**
 * A text shown in a cell of the mask builder's form.
 */
class RdLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    /**
     * Shows the text as given; RdMiLabel adds the look and tip of a field's label.
     */
    RdLabel(String text) {
        super(text);
    }
}
