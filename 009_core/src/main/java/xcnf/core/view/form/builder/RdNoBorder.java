package xcnf.core.view.form.builder;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * The border "none" of a form description ({@code <noBorder/>}): no border is drawn and no default
 * border is inherited.
 */
final class RdNoBorder implements Border {

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // a missing border draws nothing
    }

    @Override
    public Insets getBorderInsets(Component c) {
        // Zero insets let the component use the whole cell.
        return new Insets(0, 0, 0, 0);
    }

    @Override
    public boolean isBorderOpaque() {
        // Not opaque, so what lies under the border shows through.
        return false;
    }
}
