package xcnf.core.view.column.field;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mask field showing the picture named by the value: a URL or a file, relative to the directory
 * given as parameter. The picture is scaled into the field keeping its proportions; a value
 * whose picture can't be read is shown as text.
 */
public final class ImageField extends AbstractMaskField {

	private static final Logger LOGGER = LoggerFactory.getLogger(ImageField.class);

	private final JLabel label = new JLabel("", SwingConstants.CENTER);

	private String baseDirectory;

	/**
	 * @param params the directory of pictures given by relative file names
	 */
	public void setParams(final String params) {
		// A blank parameter means no base directory; relative names then resolve against the
		// working directory.
		baseDirectory = params == null || params.isBlank() ? null : params.trim();
	}

	@Override
	public JComponent getComponent() {
		return label;
	}

	@Override
	protected void updateComponent(final Object value) {
		// Reset first, so a former picture or text doesn't stay when the new value is blank or
		// unreadable.
		label.setIcon(null);
		label.setText("");
		// The name shows as tooltip also when the picture is shown.
		label.setToolTipText(value == null ? null : value.toString());
		if (value == null || value.toString().isBlank()) {
			return;
		}
		final BufferedImage image = readImage(value.toString().trim());
		if (image == null) {
			label.setText(value.toString());
			return;
		}
		// At least 1 pixel each way; e.g. a 200 × 100 field and a 400 × 400 picture give scale
		// 0.25 and a 100 × 100 icon.
		final int width = Math.max(1, label.getPreferredSize().width);
		final int height = Math.max(1, label.getPreferredSize().height);
		final double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
		// At least 1 pixel, since getScaledInstance rejects a zero size, e.g. for a very thin
		// picture.
		label.setIcon(new ImageIcon(image.getScaledInstance(Math.max(1, (int) (image.getWidth() * scale)),
				Math.max(1, (int) (image.getHeight() * scale)), Image.SCALE_SMOOTH)));
	}

	private BufferedImage readImage(final String location) {
		try {
			// Text with "://" is read as URL, anything else as a file name.
			if (location.contains("://")) {
				final URL url = URI.create(location).toURL();
				return ImageIO.read(url);
			}
			final File file = baseDirectory == null || new File(location).isAbsolute() ? new File(location)
					: new File(baseDirectory, location);
			// A missing file or a directory gives null without an exception, as does an image
			// format ImageIO can't read.
			return file.isFile() ? ImageIO.read(file) : null;
		} catch (IOException | IllegalArgumentException failure) {
			LOGGER.debug("can't read picture {}", location, failure);
			return null;
		}
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	protected void setEditable(final boolean editable) {
		// the picture is not edited in the field
	}
}
