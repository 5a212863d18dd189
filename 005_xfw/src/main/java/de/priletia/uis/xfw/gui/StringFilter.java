/*
 * Builds text matchers from a user pattern in which asterisks are wildcards, choosing a prefix
 * match, a prefix match that ignores leading zeros, or a substring match. The factory `of` strips
 * trailing asterisks and then looks for leading asterisks to pick the subclass. Each matcher keeps
 * the reduced pattern in `mPattern`. `match` and `exactMatch` compare it against the given text
 * case-sensitively.
 */
package de.priletia.uis.xfw.gui;

/**
 * Abstrakter Filter für nur Prefix-Filter und Substring-Filter
 */
public abstract class StringFilter
{
    protected final String mPattern;

    // StringFilter bietet ein nur-Prefix Filterung. Dennoch wird mit * Strings
    // ein Substring deklariert und geliefert. Übernommen wird die Konvention,
    // dass führende Wildcard den Substring Filter impliziert.
    public static StringFilter of(String pattern, boolean num)
    {
        // Trailing asterisks add nothing to a prefix or substring match, so they are dropped
        // first. For example, "**abc*" becomes "**abc", with two leading asterisks, which gives a
        // substring filter for "abc". A pattern of only asterisks reduces to "", which yields an
        // empty prefix filter that matches every text. Asterisks inside the pattern stay literal
        // characters.
        pattern = cutTrailing(pattern, '*');
        int leadingAsterisk = countLeading(pattern, '*');
        if (leadingAsterisk > 0) {
            return new SubstringFilter(pattern.substring(leadingAsterisk));
        }

        return num ? new PrefixNumberFilter(pattern) : new PrefixFilter(pattern);
    }


    public StringFilter(String pattern)
    {
        mPattern = pattern;
    }

    public boolean isEmpty()
    {
        return mPattern.length() == 0;
    }

    public abstract boolean match(String text_uc);

    public boolean exactMatch(String text_uc)
    {
        return text_uc.equals(mPattern);
    }


    /**
     * Returns the number of leading occurrences of `c`. The result is 0 for an empty string.
     */
    private static int countLeading(String s, char c)
    {
        final int length = s.length();
        int i = 0;
        while (i < length && s.charAt(i) == c) {
            ++i;
        }
        return i;
    }

    /**
     * Scans back over trailing occurrences of `c`. For "ab**", `i` stops at 1 and becomes 2,
     * giving "ab". The string is returned unchanged when nothing is trailing, including for "".
     */
    private static String cutTrailing(String s, char c)
    {
        final int length = s.length();
        int i = length - 1;
        while (i >= 0 && s.charAt(i) == c) {
            --i;
        }
        ++i;
        if (i == length) {
            return s;
        }
        return s.substring(0, i);
    }


    private static final class PrefixFilter extends StringFilter
    {
        public PrefixFilter(String pattern)
        {
            super(pattern);
        }

        @Override
        public boolean match(String text_uc)
        {
            return text_uc.startsWith(mPattern);
        }

    } // PrefixFilter


    private static final class PrefixNumberFilter extends StringFilter
    {
        private final int mLeading0;
        private final String mTrailing;

        /**
         * For pattern "007", `mLeading0` is 2 and `mTrailing` is "7".
         */
        public PrefixNumberFilter(String pattern)
        {
            super(pattern);
            mLeading0 = countLeading(pattern, '0');
            if (mLeading0 > 0) {
                mTrailing = pattern.substring(mLeading0);
            }
            else {
                mTrailing = pattern;
            }
        }

        @Override
        public boolean match(String text_uc)
        {
            // The text must have at least as many leading zeros as the pattern, and the rest after
            // all its zeros must start with `mTrailing`. With pattern "007", "0071" matches and
            // "00071" matches (3 zeros are stripped to "71"), but "71" does not.
            int leading = countLeading(text_uc, '0');
            if (mLeading0 > leading) {
                return false; // Muster verlangt mehr führende Nullen als vorhanden
            }
            if (leading > 0) {
                text_uc = text_uc.substring(leading);
            }

            return text_uc.startsWith(mTrailing);
        }

    } // PrefixNumberFilter


    private static final class SubstringFilter extends StringFilter
    {
        public SubstringFilter(String pattern)
        {
            super(pattern);
        }

        @Override
        public boolean match(String text_uc)
        {
            return text_uc.indexOf(mPattern) >= 0;
        }

    } // SubstringFilter

}
