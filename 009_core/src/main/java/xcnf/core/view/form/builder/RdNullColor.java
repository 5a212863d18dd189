package xcnf.core.view.form.builder;

import java.awt.Color;

/**
 * The colour "none" of a form description ({@code null}): the component keeps the colour of its
 * look and feel, and no default colour is inherited.
 */
final class RdNullColor extends Color {

    private static final long serialVersionUID = 1L;

    RdNullColor() {
        // Color.equals compares values only, so this is told apart from a real colour by its
        // class.
        super(0, 0, 0, 0);
    }
}
