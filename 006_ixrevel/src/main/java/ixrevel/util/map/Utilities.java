/*
 * Translates a simple wildcard pattern into Java regex text: a lone '*' or '+' becomes ".*" or
 * ".+", wrapped in a capturing group when wantGroups is true. A doubled '*' or '+' becomes one
 * escaped literal, and the listed regex metacharacters are escaped with a backslash.
 */
package ixrevel.util.map;

final class Utilities
{

    static final char REGEX_ESCAPE_CHAR = '\\';

    /**
     * Throws even when reached through reflection, so no instance can exist.
     */
    private Utilities() {
        super();
        throw new NoSuchMethodError("Utilities cannot be instantiated.");
    }

    public static String regexFor(final CharSequence pattern) {
        return regexFor(pattern, false);
    }

    public static String regexFor(final CharSequence pattern, final boolean wantGroups) {
        // Example: "a**b+" becomes "a\*b.+", or "a\*b(.+)" with groups.
        final StringBuilder regex = new StringBuilder();
        final int length = pattern.length();
        int index = 0;
        while (index < length) {
            final char currentChar = pattern.charAt(index++);
            if (currentChar == '*' || currentChar == '+') {
                // Past the end of the input the lookahead yields a character that is neither
                // wildcard, so a trailing '*' or '+' is never read as doubled.
                final char nextChar = index < length ? pattern.charAt(index) : '\uffff';
                final boolean escaped = nextChar == currentChar;
                if (escaped) { // a doubled '*' or '+' is a literal character
                    index++; // Advance past the second character.
                    regex.append('\\').append(currentChar);
                    continue; // Jump to the next character in the pattern.
                } else { // Insert the wildcard, as a group if wanted.
                    regex.append(wantGroups ? "(." + currentChar + ")" : "." + currentChar);
                    continue; // Jump to the next character in the pattern.
                }
            }

            switch (currentChar) {
            case '(':
            case ')':
            case '!':
            case '$':
            case '^':
            case '+':
            case '{':
            case '}':
            case '[':
            case ']':
            case '<':
            case '>':
            case '?':
            case '#':
            case '=':
            case '.':
            case '|':
            case '\\':
                regex.append('\\');
                break;
            default:
                break;
            }

            regex.append(currentChar);
        }

        return regex.toString();
    }

}
