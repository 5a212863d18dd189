package ixrevel.util.map;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * {@code NOPMap} contains every key; it maps each key to
 * itself.  {@code NOPMap} is a <a href=
 * "https://en.wikipedia.org/wiki/Map_(mathematics)">map-theoretic</a>
 * <a
 * href="https://en.wikipedia.org/wiki/Empty_set#Concepts_relating_to_the_empty_set">identity
 * element</a> for the concept of a {@link Map}.
 *
 * <p>The {@code NOPMap} is immutable.</p>
 * 
 * <p>A {@code NOPMap} contains an infinite number of key/value
 * pairs.  Most operations are unsupported.</p>
 *
 * <p>{@code null} keys are allowed.</p>
 * 
 * @param <K> the key type
 *
 * @param <V> the value type
 */
public final class NOPMap<K, V>
    implements Map<K, V>
{

    /**
     * The map holds no state, so a single instance serves every key and value type.
     */
    private static final NOPMap<?, ?> DEFAULT_INSTANCE = new NOPMap<>();
    
    private NOPMap() {
        super();
    }

    /**
     * The cast is unchecked. It holds because the instance stores nothing of type K or V.
     */
    public static final <K, V> NOPMap<K, V> instance() {
        return (NOPMap<K, V>) DEFAULT_INSTANCE;
    }

    @Override
    public int size() {
        // An infinite map has no int size, so this reports the largest int.
        return Integer.MAX_VALUE;
    }
    
    @Override 
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean containsKey(final Object key) {
        return true;
    }

    /**
     * Always false, even though get returns every key as its value. No stored value exists to
     * compare against.
     */
    @Override
    public boolean containsValue(final Object value) {
        return false;
    }

    @Override
    public V get(final Object key) {
        // This is the identity mapping: the key itself is returned, null included. The cast is
        // unchecked, so a caller whose V differs from the key's type gets a ClassCastException at
        // the use site.
        return (V) key;
    }

    @Override
    public V put(final Object key, final Object value) {
        throw newUnsupportedOperationExceptionImmutabilityViolation();
    }

    @Override
    public V remove(final Object key) {
        throw newUnsupportedOperationExceptionImmutabilityViolation();
    }

    @Override
    public void putAll(final Map<? extends K, ? extends V> map) {
        throw newUnsupportedOperationExceptionImmutabilityViolation();
    }

    @Override
    public void clear() {
        throw newUnsupportedOperationExceptionImmutabilityViolation();
    }

    private static final UnsupportedOperationException newUnsupportedOperationExceptionImmutabilityViolation()
    {
        return new UnsupportedOperationException("immutability violation");
    }
    
    /**
     * No view is offered because iterating an infinite set could never finish.
     */
    @Override
    public Set<K> keySet() {
        throw newUnsupportedOperationExceptionInfiniteSet();
    }

    @Override
    public Collection<V> values() {
        throw newUnsupportedOperationExceptionInfiniteSet();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        throw newUnsupportedOperationExceptionInfiniteSet();
    }

    private static final UnsupportedOperationException newUnsupportedOperationExceptionInfiniteSet()
    {
        return new UnsupportedOperationException("infinite set");
    }

}
