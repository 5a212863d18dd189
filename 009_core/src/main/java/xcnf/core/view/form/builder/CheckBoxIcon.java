package xcnf.core.view.form.builder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JToggleButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.app.XCNFSettings;

/**
 * Graphical icon for checkbox on/off visualization
 *
 */
public class CheckBoxIcon implements Icon {

	private static final Logger logger = LoggerFactory.getLogger(xcnf.core.view.form.builder.CheckBoxIcon.class);

	static final Color EDITABLE_BG = Color.WHITE;
	/**
	 * These colors are read from the settings once, when the class loads. Later changes to the
	 * settings do not affect them.
	 */
	static final Color NOT_NULL_BG = XCNFSettings.getInstance().getNotNullColor();
	static final Color VIEW_ONLY_BG = XCNFSettings.getInstance().getDisabledColor();
	/**
	 * Uses the same color as VIEW_ONLY_BG, so cleared and view-only boxes cannot be told apart by
	 * background.
	 */
	static final Color CLEARED_BG = XCNFSettings.getInstance().getDisabledColor();
	static final Color EDITABLE_FG = new Color(80, 80, 80);
	static final Color VIEW_ONLY_FG = new Color(160, 160, 160);
	static final Color EDITABLE_BD = Color.BLACK;
	static final Color VIEW_ONLY_BD = new Color(100, 100, 100);
	private Color background = EDITABLE_BG;
	private Color foreground = EDITABLE_FG;
	private Color border = EDITABLE_BD;

	/**
	 * Sets the background. The default is White
	 */
	final void setBackground(Color color) {
		background = color;
	}

	/**
	 * Gets the background.
	 */
	public final Color getBackground() {
		return background;
	}

	/**
	 * Sets the foreground. The default is {r=80,g=80,b=80}
	 */
	final void setForeground(Color color) {
		foreground = color;
	}

	/**
	 * Gets the foreground.
	 */
	final Color getForeground() {
		return foreground;
	}

	/**
	 * Sets the border color. The default is Black
	 */
	final void setBorder(Color color) {
		border = color;
	}

	/**
	 * Gets the border color.
	 */
	final Color getBorder() {
		return border;
	}

	@Override
	public final int getIconWidth() {
		return getControlSize();
	}

	@Override
	public final int getIconHeight() {
		return getControlSize();
	}

	/**
	 * Template method for control size.
	 */
	protected int getControlSize() {
		// Subclasses may return another size. Width and height both follow it, so the icon stays
		// square.
		return 13;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		final int itemsize = getControlSize();

		g.setColor(border);
		// drawRect covers size+1 pixels, so size-1 keeps the 13 px frame inside the icon. The fill
		// then takes the 11×11 interior.
		g.drawRect(x, y, itemsize - 1, itemsize - 1);
		g.setColor(background);
		g.fillRect(x + 1, y + 1, itemsize - 2, itemsize - 2);
		g.setColor(foreground);

		// paint the check if the button is selected
		JToggleButton parentCheckbox = (JToggleButton) c;
		ButtonModel checkboxModel = parentCheckbox.getModel();
		// The guard avoids boxing the two booleans when debug logging is off.
		if (logger.isDebugEnabled()) {
			logger.debug("CheckBoxIcon selected = {}  and enabled = {}", checkboxModel.isSelected(), checkboxModel.isEnabled());
		}
		if (checkboxModel.isSelected()) {
			paintSelected(g, x, y);
		}
	}

	/**
	 * Template Method for the checkbox selected visualization. Default visualizes a 'yes' checkmark.
	 * 
	 * @param g
	 *            The Graphics object
	 * @param xPosition
	 *            the xPosition of the top left corner
	 * @param yPosition
	 *            the yPosition of the top left corner
	 */
	protected void paintSelected(Graphics g, int xPosition, int yPosition) {
		// The coordinates assume the default 13 px size. A subclass with another size must
		// override this too.
		g.drawLine(xPosition + 2, yPosition + 4, xPosition + 5, yPosition + 8);
		g.drawLine(xPosition + 2, yPosition + 5, xPosition + 5, yPosition + 9);
		g.drawLine(xPosition + 2, yPosition + 6, xPosition + 5, yPosition + 10);

		// Three parallel strokes form the short arm, and these five form the long arm, giving a
		// thick check mark.
		g.drawLine(xPosition + 5, yPosition + 9, xPosition + 10, yPosition + 4);
		g.drawLine(xPosition + 6, yPosition + 7, xPosition + 10, yPosition + 3);
		g.drawLine(xPosition + 6, yPosition + 8, xPosition + 10, yPosition + 4);
		g.drawLine(xPosition + 6, yPosition + 9, xPosition + 10, yPosition + 5);
		g.drawLine(xPosition + 6, yPosition + 10, xPosition + 10, yPosition + 6);
	}
}
