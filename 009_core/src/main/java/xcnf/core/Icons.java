/*
 * Builds 16-pixel icons. The list icon comes from the look and feel's file chooser where one is
 * available and is otherwise painted into an ARGB image; the combo arrow is always painted.
 */
package xcnf.core;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Small icons of the framework, taken from the look and feel where it has them.
 */
public final class Icons {

	private static final int SIZE = 16;

	private Icons() {
		// hidden
	}

	/**
	 * @return the icon of a list (details view)
	 */
	public static ImageIcon detailsViewIcon() {
		final Icon lafIcon = UIManager.getIcon("FileChooser.detailsViewIcon");
		// An icon that is already an ImageIcon is returned unchanged. Any other look-and-feel icon
		// is painted centred into a fresh 16x16 image, so callers always get an ImageIcon.
		if (lafIcon instanceof ImageIcon imageIcon) {
			return imageIcon;
		}
		final BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D graphics = image.createGraphics();
		if (lafIcon != null) {
			lafIcon.paintIcon(null, graphics, (SIZE - lafIcon.getIconWidth()) / 2, (SIZE - lafIcon.getIconHeight()) / 2);
		} else {
			graphics.setColor(Color.DARK_GRAY);
			// The fallback draws rows at y = 3, 7 and 11, since the loop stops before 14. Each row
			// is a 2x2 bullet at x 2 and a bar 9 pixels wide from x 5.
			for (int y = 3; y < SIZE - 2; y += 4) {
				graphics.fillRect(2, y, 2, 2);
				graphics.fillRect(5, y, SIZE - 7, 2);
			}
		}
		graphics.dispose();
		return new ImageIcon(image);
	}

	/**
	 * @return the arrow of a combo box
	 */
	public static ImageIcon defaultScrollDownArrowIcon() {
		final BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		final Graphics2D graphics = image.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setColor(Color.DARK_GRAY);
		// The corners are (3,5), (13,5) and (8,11), which gives a triangle pointing down.
		graphics.fillPolygon(new Polygon(new int[] { 3, SIZE - 3, SIZE / 2 }, new int[] { 5, 5, SIZE - 5 }, 3));
		graphics.dispose();
		return new ImageIcon(image);
	}
}
