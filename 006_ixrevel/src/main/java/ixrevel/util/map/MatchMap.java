/*
 * Splits mappings between two stores: the null key and keys whose string form has no '*' or '+' go
 * into a HashMap of exact tokens, while wildcard keys are turned by Utilities.regexFor into
 * capturing regexes and kept in a RegexMap. Lookup, containment and removal try the tokens first
 * with the original key, then the regex store with the key's string form. Size, clear and both
 * views span the two stores, with token entries iterated before pattern entries.
 */
package ixrevel.util.map;

import com.google.common.collect.Iterators;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * The {@code MatchMap} is a map composed of
 * <a href=
 *   "https://en.wikipedia.org/wiki/Lookup_table">Lookup
 * Tables</a> and {@link java.util.regex.Pattern}-based keys.
 *
 * <p>Keys containing {@code '*'} or {@code '+'} are stored as
 * patterns; all other keys are looked up directly.</p>
 *
 * <p>{@code null} keys are allowed.</p>
 */
public final class MatchMap
    extends AbstractMap
{

    /**
     * Turns any key into the String the regex side needs: null, or an object whose toString
     * returns null, becomes the empty string.
     */
    static final String maskKey(final Object key) {
        String pattern = key == null ? null : key.toString();
        pattern = pattern == null ? "" : pattern;
        return pattern;
    }

    static final String maskValue(final Object value) {
        String pattern = value == null ? null : value.toString();
        pattern = pattern == null ? "" : pattern;
        return pattern;
    }

    /**
     * Exact-match store, keyed by the caller's original key objects rather than their masked
     * strings.
     */
    final Map tokens;
    /**
     * Wildcard store whose keys are generated regex text, e.g. "a*b" is kept as "a(.*)b".
     */
    final Map patterns;

    public MatchMap() {
        super();
        tokens = new HashMap();
        patterns = new RegexMap();
    }

    @Override
    public int size() {
        return this.tokens.size() + this.patterns.size();
    }

    @Override public void clear() {
        this.tokens.clear();
        this.patterns.clear();
    }

    @Override
    public boolean isEmpty() {
        return this.tokens.isEmpty() && patterns.isEmpty();
    }

    @Override
    public boolean containsKey(final Object key) {
        // A non-token key counts as present when any stored regex matches its whole string form,
        // not only when its text equals a stored key.
        return this.tokens.containsKey(key) ||
            patterns.containsKey(maskKey(key));
    }

    @Override
    public boolean containsValue(Object value) {
        return this.tokens.containsValue(value) ||
            this.patterns.containsValue(value);
    }

    @Override
    public Set<Map.Entry> entrySet() {
        return new Entries();
    }

    @Override
    public Collection values() {
        return new Values();
    }

    /**
     * Linear scan by key equality over both stores; for pattern entries the key is the regex text,
     * so getEntry("a(.*)b") finds the entry put as "a*b" while getEntry("a*b") does not.
     */
    Entry getEntry(Object key) {
        for (Entry entry : new Entries()) {
            if (Objects.equals(key, entry.getKey())) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public Object get(final Object key) {
        // containsKey is used rather than a null check on get, so a token mapped to null still
        // shadows the patterns. Otherwise, after put("a*", v), get("abc") reaches
        // patterns.get("abc"), which matches "a(.*)".
        if (this.tokens.containsKey(key)) {
            return this.tokens.get(key);
        } else {
            final String pattern = maskKey(key);
            return this.patterns.get(pattern);
        }
    }

    @Override
    public Object remove(final Object key) {
        if (tokens.containsKey(key)) { // escape if we can
            return tokens.remove(key);
        } else {
            // go to the trouble of regex if we must
            final String pattern = maskKey(key);
            return patterns.remove(pattern);
        }
    }
    
    /**
     * Removes through the concatenated iterator so the removal lands in whichever store owns the
     * entry; only an Entry equal in key and value is removed, and it is returned, else null.
     */
    Entry removeMapping(Object mapping) {
        if (mapping instanceof Entry) {
            Entry entryToRemove = (Entry) mapping;
            Iterator<Entry> entries = new Entries().iterator();
            while (entries.hasNext()) {
                Entry candidate = entries.next();
                if (entryToRemove.equals(candidate)) {
                    entries.remove();
                    return candidate;
                }
            }
        }
        return null;
    }

    @Override
    public Object put(final Object key, final Object value) {
        String k = null;
        // The null key goes straight to tokens, and k is only assigned for non-null keys. Example:
        // "a.b" stays a token, while "x**y" contains '*' and becomes the regex x\*y, a literal
        // star.
        if (key == null ||
            (k = maskKey(key)).indexOf('*') == -1 &&
            k.indexOf('+') == -1) {
            return this.tokens.put(key, value);
        } else {
            final String regex = Utilities.regexFor(k, true);
            return this.patterns.put(regex, value);
        }
    }

    private final class Entries
        extends AbstractSet<Entry>
    {

        Entries() {
            super();
        }

        @Override
        public Iterator<Entry> iterator() {
            // Tokens come first, so getEntry prefers exact keys; Guava forwards remove to the
            // store whose iterator produced the current entry.
            return Iterators.concat(tokens.entrySet().iterator(),
                                    patterns.entrySet().iterator());
        }

        @Override
        public boolean contains(final Object object) {
            if (object instanceof Entry) {
                Entry entry = (Entry) object;
                Entry candidate = getEntry(entry.getKey());
                return entry.equals(candidate);
            } else {
                return false;
            }
        }

        @Override
        public boolean remove(Object object) {
            return removeMapping(object) != null;
        }

        @Override
        public int size() {
            return MatchMap.this.size();
        }

        @Override
        public void clear() {
            MatchMap.this.clear();
        }

    }

    private final class Values
        extends AbstractCollection<String>
    {

        Values() {
            super();
        }

        @Override
        public Iterator iterator() {
            // remove is not overridden, so removing through the values view is unsupported.
            return new Iterator() {

                final Iterator<Map.Entry> entries =
                    new Entries().iterator();

                @Override
                public boolean hasNext() {
                    return this.entries.hasNext();
                }

                @Override
                public Object next() {
                    return entries.next().getValue();
                }

            };
        }

        @Override
        public int size() {
            return MatchMap.this.size();
        }

        @Override
        public boolean contains(final Object o) {
            return MatchMap.this.containsValue(o);
        }

        @Override
        public void clear() {
            MatchMap.this.clear();
        }

    }

}
