/*
 * Reads an image from a stream or a URL through the TwelveMonkeys EXIF utilities, which apply the
 * EXIF orientation, and returns it as a BufferedImage. The URL variant opens the stream, closes
 * it, and delegates to the stream variant.
 */
package xcnf.core.util;

import com.twelvemonkeys.contrib.exif.EXIFUtilities;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.IIOException;

public final class Images {

    private Images() {
    }

    public static BufferedImage readWithOrientation(final InputStream imageInputStream) throws IOException {
        return (BufferedImage) EXIFUtilities.readWithOrientation(imageInputStream).getRenderedImage();
    }

    public static BufferedImage readWithOrientation(final URL imageLocation) throws IOException {
        try (InputStream imageInputStream = imageLocation.openStream()) {
            return readWithOrientation(imageInputStream);
        } catch (final IOException failure) {
            // Every IOException from the try block is wrapped in an IIOException with this
            // message, including one raised while decoding, and not only one from openStream.
            throw new IIOException("Can't get input stream from URL!", failure);
        }
    }
}
