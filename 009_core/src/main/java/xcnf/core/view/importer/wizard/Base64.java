package xcnf.core.view.importer.wizard;

import java.nio.charset.StandardCharsets;

/**
 * Base64 coding of packed profile data, as text of lines of a given length (0 for one line).
 */
final class Base64 {

    private int lineLength = 76;

    /**
     * @param lineLength the length of the lines of encoded text, 0 or less for a single line
     */
    void setLineLength(final int lineLength) {
        this.lineLength = lineLength;
    }

    String encode(final byte[] data) {
        // Zero or less gives one unbroken line without a trailing separator.
        if (lineLength <= 0) {
            return java.util.Base64.getEncoder().encodeToString(data);
        }
        // the MIME encoder breaks lines after multiples of 4 characters
        int length = Math.max(4, lineLength / 4 * 4);
        // The length is rounded as above, e.g. 70 gives lines of 68 characters and 3 gives lines
        // of 4.
        byte[] separator = System.lineSeparator().getBytes(StandardCharsets.US_ASCII);
        return java.util.Base64.getMimeEncoder(length, separator).encodeToString(data);
    }

    /**
     * Decodes text with or without line breaks.
     */
    byte[] decode(final String text) {
        // The MIME decoder skips line separators and other characters outside the alphabet, so
        // text from either encoding decodes.
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
