/*
 * Static helpers for text handling: splitting a %-delimited template into tokens, turning a line
 * and column position into a character offset, and decoding a whole file into a read-only
 * character buffer.
 */
package ixrevel.io;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Utilities
{
    private Utilities() {
        throw new NoSuchMethodError("Utilities cannot be instantiated.");
    }

    /**
     * Splits at single % signs and turns %% into a literal %, so literal text lands at even
     * indexes and delimited names at odd ones. Example: "a%b%c" gives ["a","b","c"], "%x%" gives
     * ["","x"] because the empty leading text is kept, "a%%b" gives ["a%b"], and "a%b" has one
     * delimiter and throws IllegalArgumentException.
     */
    public static String [] parseTemplate(final CharSequence template) {
        final ArrayList<String> tokens = new ArrayList<>();
        final StringBuilder token   = new StringBuilder();
        final int           len      = template.length();
        int                 i        = 0;
        int                 delimcount = 0;
        while (i < len) {
            char c = template.charAt(i++);
            if (c != '%') {
                token.append(c);
                continue;
            }
            if (i < len) {
                if ((c = template.charAt(i++)) != '%') {
                    ++delimcount;
                    tokens.add(token.toString());
                    token.setLength(0);
                }
                token.append(c);
            }
            else {
                ++delimcount; // trailing "%"
            }
        }
        if (token.length() > 0) {
            tokens.add(token.toString());
        }
        if (delimcount%2 != 0) {
            final String msg = "Number of delimiters (%) in input template must not be odd: " + template.toString();
            throw new IllegalArgumentException(msg);
        }
        final String [] ret = new String [tokens.size()];
        tokens.toArray(ret);
        return ret;
    }

    /**
     * @param input The string buffer to process
     * @param lineOffset Offset in lines (&gt;=0)
     * @param charOffset Offset in characters (&gt;=0)
     *
     * @return the resultant offset based on the line and character offsets.
     */
    public static int windOffsetFor(CharSequence input, int lineOffset, int charOffset) {
        if (input == null || lineOffset < 0 || charOffset < 0) {
            throw new IllegalArgumentException();
        }

        int offset = 0;

        // Counts lineOffset matches of the line pattern and moves to the start of the next line,
        // then steps up to charOffset characters without crossing \n, \r or the end of input.
        // Example: for "ab\ncd", (1, 1) gives 4 and (1, 5) stops at 5, while input with fewer
        // lines than lineOffset gives 0.
        int skippedLines = 0;
        if (lineOffset >= 1) {
            final String regex          = "(?m)(^.*$)";
            final Pattern pattern       = Pattern.compile(regex);
            final Matcher matcher       = pattern.matcher(input);
            while (skippedLines < lineOffset && matcher.find()) {
                ++skippedLines;
            }
            if (skippedLines == lineOffset) {
                // When no further line exists, the offset stays at the end of the last counted
                // line.
                offset = matcher.end();
                if (matcher.find()) {
                    offset = matcher.start();
                }
            }
        }

        int skippedChars = 0;
        if (charOffset >= 1 && skippedLines == lineOffset) {
            final int OFFSET_LIMIT= input.length();
            while (offset < OFFSET_LIMIT && skippedChars < charOffset && "\n\r".indexOf(input.charAt(offset)) == -1) {
                ++offset;
                ++skippedChars;
            }
        }
        return offset;
    }

    public static CharBuffer readAllCharactersAsReadOnlyBuffer(final String pathToFile, final String charsetName)
        throws IOException
    {
        try (FileInputStream fis = new FileInputStream(pathToFile);
             FileChannel     channel = fis.getChannel())
        {
            // Maps the whole file read-only and decodes it in one pass. Unmappable characters are
            // dropped, but malformed input still makes decode throw a CharacterCodingException,
            // which is an IOException. The decoded buffer does not depend on the mapping, so it
            // stays usable after the channel closes.
            final MappedByteBuffer mappedByteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, (int)channel.size());
            final Charset          charset          = Charset.forName(charsetName);
            final CharsetDecoder   charsetDecoder   = charset.newDecoder();
            charsetDecoder.onUnmappableCharacter(CodingErrorAction.IGNORE);
            return charsetDecoder.decode(mappedByteBuffer).asReadOnlyBuffer();
        }
    }
}
