/*
 * Keeps an ordered list of compiled regexes, each paired with a replacement string. get returns
 * the replacement of the first pattern, in insertion order, that matches the entire key, with
 * group references such as $1 filled in from that match. Keys are the pattern text, so put, remove
 * and getEntry compare text exactly, while get and containsKey match against it. A shared counter
 * is bumped by clear, by put of a new pattern and by remove and removeMapping, and each entry or
 * value iterator fails with ConcurrentModificationException once it differs from the count seen at
 * creation.
 */
package ixrevel.util.map;

import com.google.common.base.MoreObjects;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link Map} that matches keys as regular expressions and
 * replaces values as substitution patterns.
 */
public final class RegexMap
    extends AbstractMap<String, String>
{

    private static final Logger logger =
        LoggerFactory.getLogger(RegexMap.class);

    /**
     * Order matters: get stops at the first match, so an earlier broad pattern hides later ones.
     */
    final List<RegexMapEntry> patterns;
    /**
     * Bumped on structural changes only; replacing a value through setValue leaves it unchanged.
     */
    AtomicInteger modCount;

    /**
     * Creates a new {@link RegexMap}.
     */
    public RegexMap() {
        super();
        this.patterns = new ArrayList<>();
        modCount = new AtomicInteger(0);
    }

    @Override
    public int size() {
        return this.patterns.size();
    }

    @Override
    public void clear() {
        modCount.incrementAndGet();
        this.patterns.clear();
    }

    @Override
    public boolean isEmpty() {
        return this.patterns.isEmpty();
    }

    @Override
    public boolean containsKey(final Object key) {
        // Unlike get, a non-String key, null included, is rejected with IllegalArgumentException
        // rather than answered false.
        if (!(key instanceof String)) {
            throw new IllegalArgumentException("key must be of type String");
        }
        final Iterator<RegexMapEntry> i = new EntryIterator();
        while (i.hasNext()) {
            final RegexMapEntry entry = i.next();
            final Pattern pattern = entry.pattern;
            Matcher matcher = pattern.matcher(key.toString());
            // matches requires the pattern to cover the whole key: "a.*" matches "abc" but not
            // "bab".
            if (matcher.matches()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean containsValue(final Object value) {
        final Iterator<String> values = new ValueIterator();
        while (values.hasNext()) {
            final Object containedValue = values.next();
            // Compares the replacement strings as stored, not the substituted results get
            // produces.
            if (Objects.equals(value, containedValue)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Collection<String> values() {
        return new Values();
    }

    private final class Values
        extends AbstractCollection<String>
    {

        Values() {
            super();
        }

        @Override
        public Iterator<String> iterator() {
            return new ValueIterator();
        }

        @Override
        public int size() {
            return RegexMap.this.size();
        }

        @Override
        public boolean contains(final Object object) {
            return RegexMap.this.containsValue(object);
        }

        @Override
        public void clear() {
            RegexMap.this.clear();
        }

    }

    @Override
    public Set<Entry<String, String>> entrySet() {
        // The double cast is needed because Set<RegexMapEntry> is not a Set<Map.Entry<String,
        // String>> in Java generics; it holds because every element is a RegexMapEntry, which
        // implements that Entry type.
        return (Set<Map.Entry<String, String>>) (Set<?>) new Entries();
    }

    private final class Entries
        extends AbstractSet<RegexMapEntry>
    {

        Entries() {
            super();
        }

        @Override
        public Iterator<RegexMapEntry> iterator() {
            return new EntryIterator();
        }

        @Override
        public boolean contains(final Object object) {
            // Only this map's own entry type can be contained, since RegexMapEntry.equals also
            // requires the same class; a plain Map.Entry with equal key and value answers false.
            if (object instanceof RegexMapEntry) {
                final RegexMapEntry entry = (RegexMapEntry) object;
                final RegexMapEntry candidate = RegexMap.this.getEntry(entry.getKey());
                return entry.equals(candidate);
            } else {
                return false;
            }
        }

        @Override
        public boolean remove(final Object object) {
            return removeMapping(object) != null;
        }

        @Override
        public int size() {
            return RegexMap.this.size();
        }

        @Override
        public void clear() {
            RegexMap.this.clear();
        }

    }

    /**
     * Finds by exact pattern text, not by matching: getEntry("a.*") finds the entry put under
     * "a.*", but getEntry("abc") finds nothing.
     */
    RegexMapEntry getEntry(Object key) {
        final Iterator<RegexMapEntry> iter = new EntryIterator();
        while (iter.hasNext()) {
            final RegexMapEntry entry = iter.next();
            if (Objects.equals(key, entry.getKey())) {
                return entry;
            }
        }
        return null;
    }
    
    @Override
    public String get(final Object key) {
        Objects.requireNonNull(key);
        if (!(key instanceof String)) {
            throw new ClassCastException();
        }
        String val = null;
        final Iterator<RegexMapEntry> i = new EntryIterator();
        while (i.hasNext()) {
            final RegexMapEntry entry = i.next();
            final Pattern pattern = entry.pattern;
            Matcher matcher = pattern.matcher(key.toString());
            if (!matcher.matches()) {
                continue;
            }
            // The first full match wins and the loop ends; its value then serves as a replacement
            // template on the key. Example: with "a(.*)b" mapped to "x$1", get("aZZb") matches,
            // group 1 is "ZZ", and replaceFirst yields "xZZ".
            val = entry.getValue();
            try {
                val = matcher.replaceFirst(val);
            } catch (final IndexOutOfBoundsException ignored) {
                logger.atDebug().setCause(ignored).log();
            }
            break;
        }
        return val;
    }

    @Override
    public String remove(final Object key) {
        Objects.requireNonNull(key);
        if (!(key instanceof String)) {
            throw new ClassCastException();
        }
        String oldVal = null;
        final Iterator<RegexMapEntry> entries = new EntryIterator();
        while (entries.hasNext()) {
            final RegexMapEntry entry = entries.next();
            // Removal is by exact pattern text, so remove("abc") leaves "a.*" in place.
            if (entry.pattern.pattern().equals(key)) {
                oldVal = entry.getValue();
                entries.remove();
                // Bumped after the iterator's own removal so any other live iterator fails fast;
                // this loop breaks at once, so its now-stale iterator is never used again.
                modCount.incrementAndGet();
                break;
            }
        }
        return oldVal;
    }
    
    RegexMapEntry removeMapping(Object object) {
        if(object instanceof RegexMapEntry) {
            RegexMapEntry entry = (RegexMapEntry)object;
            Iterator<RegexMapEntry> entries = new EntryIterator();
            while(entries.hasNext()) {
                RegexMapEntry candidate = entries.next();
                // Removes only an entry equal in both pattern text and value, returning the stored
                // instance so callers can tell a hit from a miss.
                if(entry.equals(candidate)) {
                    entries.remove();
                    modCount.incrementAndGet();
                    return candidate;
                }
            }
        }
        return null;
    }

    @Override
    public String put(final String key, final String value) {
        Objects.requireNonNull(key);
        final Iterator<RegexMapEntry> entries = new EntryIterator();
        while (entries.hasNext()) {
            final RegexMapEntry entry = entries.next();
            // An entry with identical pattern text keeps its position and compiled Pattern; only
            // its value changes, and the old value is returned without bumping the counter.
            if (key.equals(entry.pattern.pattern())) {
                return entry.setValue(value);
            }
        }
        // Only new text is compiled, so invalid regex text surfaces as IllegalArgumentException
        // and nothing is added; a successful add returns null.
        try {
            final Pattern pattern = Pattern.compile(key);
            modCount.incrementAndGet();
            this.patterns.add(new RegexMapEntry(pattern, value));
        } catch (final PatternSyntaxException failure) {
            throw new IllegalArgumentException(failure);
        }
        return null;
    }

    /**
     * The key is the compiled pattern's source text, and equality and hashing use that text plus
     * the value, so separately compiled copies of one pattern compare equal.
     */
    private static final class RegexMapEntry
        implements Entry<String, String>
    {

        final Pattern pattern;
        private String value;

        RegexMapEntry(final Pattern pattern, final String value) {
            super();
            this.pattern = pattern;
            this.value = value;
        }

        @Override
        public String getKey() {
            return this.pattern.pattern();
        }

        @Override
        public String getValue() {
            return this.value;
        }

        @Override
        public String setValue(final String newValue) {
            final String oldValue = this.value;
            this.value = newValue;
            return oldValue;
        }

        @Override
        public boolean equals(final Object object) {
            if (this == object) {
                return true;
            } else if (object == null || object.getClass() != this.getClass()) {
                return false;
            } else {
                final RegexMapEntry that = (RegexMapEntry) object;
                return Objects.equals(this.getKey(), that.getKey()) &&
                    Objects.equals(this.getValue(), that.getValue());
            }
        }

        @Override
        public int hashCode() {
            // This hashes the pattern text rather than the Pattern object, which is identity-based,
            // so equal entries hash alike.
            return Objects.hashCode(this.getKey()) ^ Objects.hashCode(this.value);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                .add("key", this.getKey())
                .add("value", this.value)
                .toString();
        }

    }

    /**
     * Each call compares the shared counter with the snapshot taken at construction and throws
     * ConcurrentModificationException on a mismatch.
     */
    private final class EntryIterator
        implements Iterator<RegexMapEntry>
    {

        final Iterator<RegexMapEntry> entries;
        int expectedModCount;

        EntryIterator() {
            super();
            this.entries = patterns.iterator();
            this.expectedModCount = modCount.get();
        }

        @Override
        public void remove() {
            if(modCount.get() != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            this.entries.remove();
            // Resynchronises after its own removal so this iterator can go on; it does not bump
            // the shared counter itself.
            this.expectedModCount = modCount.get();
        }

        @Override
        public boolean hasNext() {
            if(modCount.get() != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            return this.entries.hasNext();
        }

        @Override
        public RegexMapEntry next() {
            if(modCount.get() != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            return this.entries.next();
        }

    }

    /**
     * Yields raw stored values in list order with the same fail-fast checks; remove is not
     * overridden, so it is unsupported.
     */
    private final class ValueIterator
        implements Iterator<String>
    {

        private final EntryIterator entryIterator = new EntryIterator();

        ValueIterator() {
            super();
        }

        @Override
        public boolean hasNext() {
            return this.entryIterator.hasNext();
        }

        @Override
        public String next() {
            return this.entryIterator.next().getValue();
        }

    }

}
