/*
 * Paints a 15-pixel round radio-button icon with the border, background and foreground colours
 * from CheckBoxIcon. It draws an outline inset by one pixel, fills the interior two pixels in, and
 * adds a dot four pixels in when the button is selected.
 */
package xcnf.core.view.form.builder;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ButtonModel;
import javax.swing.JToggleButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RadioButtonIcon extends CheckBoxIcon {

    private final static Logger logger = LoggerFactory.getLogger(RadioButtonIcon.class);

    @Override
    public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
        final int size = getControlSize();
        g.setColor(getBorder());
        g.drawOval(x + 1, y + 1, size - 2, size - 2);

        g.setColor(getBackground());
        g.fillOval(x + 2, y + 2, size - 4, size - 4);

        g.setColor(getForeground());

        // The component must be a JToggleButton, or this cast throws.
        final JToggleButton abstractButton = (JToggleButton) c;
        final ButtonModel buttonModel = abstractButton.getModel();
        // The button model is queried for logging only when debug output is enabled.
        if (logger.isDebugEnabled())
            logger.debug("RadioButtonIcon selected = {} and enabled = {}", buttonModel.isSelected(), buttonModel.isEnabled());
        if (buttonModel.isSelected()) {
            // With the control size of 15, the dot is 7 pixels wide and starts at offset 4.
            g.fillOval(x + 4, y + 4, size - 8, size - 8);
        }
    }

    @Override
    protected int getControlSize() {
        return 15;
    }
}
