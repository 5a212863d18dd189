/*
 * Fixed set of six MIME type constants, with lookup by file extension and a numeric key for the
 * two image types. getMime maps the text after the last dot, lower-cased, to a constant and falls
 * back to multipart/form-data. Equality and hashing use only the MIME string.
 */
package xcnf.core.view.panel;

import java.util.Objects;

public final class MimeType {

    public static final MimeType IMAGE_GIF = new MimeType("image/gif");
    public static final MimeType IMAGE_JPEG = new MimeType("image/jpeg");
    public static final MimeType APPLICATION_PDF = new MimeType("application/pdf");
    public static final MimeType MULTIPART_FORMDATA = new MimeType("multipart/form-data");
    public static final MimeType TEXT_HTML = new MimeType("text/html");
    public static final MimeType TEXT_PLAIN = new MimeType("text/plain");

    private final String mime;

    private MimeType(final String mime) {
        this.mime = Objects.requireNonNull(mime, "Mime must not be null!");
    }

    public static MimeType getMime(final String url) {
        // Without a dot, lastIndexOf gives -1 and the whole string becomes the suffix. For example
        // "photo.JPG" gives "jpg", which maps to IMAGE_JPEG, and "a.tar.gz" gives "gz", which
        // falls to MULTIPART_FORMDATA. A null url throws a NullPointerException.
        final String suffix = url.substring(url.lastIndexOf('.') + 1).toLowerCase();

        return switch (suffix) {
            case "jpg", "jpeg" -> IMAGE_JPEG;
            case "gif" -> IMAGE_GIF;
            case "pdf" -> APPLICATION_PDF;
            case "html", "htm" -> TEXT_HTML;
            case "txt" -> TEXT_PLAIN;
            default -> MULTIPART_FORMDATA;
        };
    }

    /**
     * JPEG maps to 1, GIF to 2 and anything else, including null, to 0, since equals returns false
     * for null.
     */
    public static int mimeTypeToKey(final MimeType type) {
        if (IMAGE_JPEG.equals(type)) {
            return 1;
        }
        if (IMAGE_GIF.equals(type)) {
            return 2;
        }
        return 0;
    }

    private String getMime() {
        return mime;
    }

    @Override
    public boolean equals(final Object that) {
        if (!(that instanceof MimeType)) {return false;}

        return this == that || this.mime.equals(((MimeType)that).getMime());
    }

    @Override
    public int hashCode() {
        return mime.hashCode();
    }
}
