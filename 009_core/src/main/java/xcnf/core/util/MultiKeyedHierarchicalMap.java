/*
 * Stores values under key paths. An Object[] key is walked one element per level through nested
 * maps, and any other key is a one-element path at the top. Each level map is made from a
 * prototype chosen by depth. A slot holds one of three things: a plain value, a bare level map
 * with no value of its own, or a HierarchyEntry that carries both a value and children. Nulls in
 * keys and values are swapped for a private sentinel on the way in and back on the way out, so a
 * stored null differs from absence. Size is kept by hand in put and remove.
 */
package xcnf.core.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MultiKeyedHierarchicalMap extends AbstractMap implements Cloneable, Serializable {

    private static final long                     serialVersionUID = 1L;
    private static final Logger                   logger           = LoggerFactory.getLogger(MultiKeyedHierarchicalMap.class);
    /**
     * This sentinel stands in for null keys and values inside the level maps. equals and hashCode
     * make any instance the same key, and compareTo ranks it before every other object when the
     * sentinel is the receiver.
     */
    private static final class Null implements Comparable<Object> {
        Null() {}

        @Override
        public String toString() {
            return "NULL";
        }
        @Override
        public int compareTo(final Object obj) {
            return (obj instanceof Null) ? 0 : -1;
        }
        @Override
        public boolean equals(final Object obj) {
            return obj instanceof Null;
        }
        @Override
        public int hashCode() {
            return 0;
        }
    }
    private static final Null                     NULL             = new Null();
    /**
     * Holds one prototype per depth, and depths past the end reuse the last one. The field is not
     * transient, so default serialization writes these maps.
     */
    private final Map[]                           prototypes;
    /**
     * The top-level map; it is transient and rebuilt by readObject from the written paths.
     */
    private transient Map                         root;
    /**
     * Counts stored values. It is transient, so readObject starts it at 0 and rebuilds it through
     * put.
     */
    private transient int                         size;

    public MultiKeyedHierarchicalMap() {
        // Every level is a HashMap.
        this(new HashMap());
    }

    public MultiKeyedHierarchicalMap(final Map prototype) {
        this(new Map[] { prototype });
    }

    public MultiKeyedHierarchicalMap(final Map[] prototypes) {
        // The array is validated and copied, so later changes to the caller's array leave the
        // levels alone. makeNewMap(0) checks the first prototype at once; deeper prototypes are
        // checked only when their level is first needed.
        if ((null == prototypes) || (prototypes.length == 0) || ArrayUtils.contains(prototypes, null)) {
            throw new IllegalArgumentException("Provided prototypes must not be null or empty.");
        }
        this.prototypes = prototypes.clone();
        this.root = makeNewMap(0);
    }

    public Object get(final Object... keys) {
        // The cast to Object selects the single-key overload with the whole array as the path, so
        // get("a", "b") reads level two. get() with no keys reads the null key at the top.
        return get((Object) keys);
    }

    public boolean containsKey(final Object... keys) {
        return containsKey((Object) keys);
    }

    public Object remove(final Object... keys) {
        return remove((Object) keys);
    }

    @Override
    public int size() {
        return this.size;
    }

    @Override
    public boolean containsKey(final Object key) {
        // A stored null comes back as the sentinel, so it counts as present. A path that ends at a
        // bare level, or at an entry whose value was removed, does not count.
        return getValueForKey(key) != null;
    }

    @Override
    public boolean containsValue(final Object value) {
        return containsValue(this.root, maskNull(value));
    }

    /**
     * Walks every level depth first, and a HierarchyEntry contributes both its value and its
     * children. The query is masked, so containsValue(null) matches stored nulls through the
     * sentinel's equals.
     */
    @SuppressWarnings("unlikely-arg-type")
    private static boolean containsValue(final Map map, final Object value) {
        for (final Object obj : map.values()) {
            if (obj instanceof Map) {
                if (containsValue((Map) obj, value)) {
                    return true;
                }
            } else if (obj instanceof HierarchyEntry) {
                if ((value == ((HierarchyEntry) obj).value) || value.equals(((HierarchyEntry) obj).value) || ((((HierarchyEntry) obj).children != null) && containsValue(((HierarchyEntry) obj).children, value))) {
                    return true;
                }
            } else if ((value == obj) || value.equals(obj)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object get(final Object key) {
        return unmaskNull(getValueForKey(key));
    }

    /**
     * Follows all keys but the last and returns the raw masked value. After put({"a","b"}, 1) and
     * put("a", 2), root holds "a" as an entry with value 2 whose children map "b" to 1. So
     * {"a","b"} yields 1, and both {"a"} and "a" yield 2.
     */
    private Object getValueForKey(final Object key) {
        Object maskedKey = maskNull(key);
        Map map = this.root;
        if (maskedKey instanceof Object[]) {
            final Object[] keys = (Object[]) maskedKey;
            if (keys.length > 0) {
                final int sizeLessOne = keys.length - 1;
                for (int i = 0; i < sizeLessOne; i++) {
                    maskedKey = maskNull(keys[i]);
                    final Object obj = map.get(maskedKey);
                    if (obj instanceof Map) {
                        map = (Map) obj;
                    } else if (obj instanceof HierarchyEntry) {
                        map = ((HierarchyEntry) obj).children;
                    } else {
                        // A plain value on the path has no children, so no longer key exists below
                        // it.
                        return null;
                    }
                    if (map == null) {
                        return null;
                    }
                }
                maskedKey = maskNull(keys[sizeLessOne]);
            } else {
                // An empty path is the same slot as a null key at the top level.
                maskedKey = maskNull(null);
            }
        }
        Object value = map.get(maskedKey);
        // A bare level means the path exists only as a prefix of longer keys, so it has no value.
        if (value instanceof Map<?, ?>) {
            value = null;
        } else if (value instanceof HierarchyEntry) {
            value = ((HierarchyEntry) value).value;
        }
        return value;
    }

    /**
     * Walks the path like getValueForKey but creates whatever is missing. A plain value met on the
     * way becomes a HierarchyEntry, keeping its value while gaining children. Any Object[], a
     * String[] included, is taken as a path.
     */
    @Override
    public Object put(final Object key, final Object value) {
        Object maskedKey = maskNull(key);
        Map map = this.root;
        if (maskedKey instanceof Object[]) {
            final Object[] keys = (Object[]) maskedKey;
            if (keys.length > 0) {
                final int sizeLessOne = keys.length - 1;
                for (int i = 0; i < sizeLessOne; i++) {
                    maskedKey = maskNull(keys[i]);
                    final Object obj = map.get(maskedKey);
                    if (obj instanceof Map) {
                        map = (Map) obj;
                    } else if (obj == null) {
                        final Map oldmap = map;
                        // The new level is built from the prototype for depth i + 1, because the
                        // root is depth 0.
                        map = makeNewMap(i + 1);
                        oldmap.put(maskedKey, map);
                    } else if (obj instanceof HierarchyEntry) {
                        // An entry made for a Map value has no children yet, so its level is added
                        // on first use.
                        if (null == ((HierarchyEntry) obj).children) {
                            ((HierarchyEntry) obj).children = makeNewMap(i + 1);
                        }
                        map = ((HierarchyEntry) obj).children;
                    } else {
                        final HierarchyEntry entry = new HierarchyEntry();
                        entry.value = obj;
                        entry.children = makeNewMap(i + 1);
                        map.put(maskedKey, entry);
                        map = entry.children;
                    }
                }
                maskedKey = maskNull(keys[sizeLessOne]);
            } else {
                maskedKey = maskNull(null);
            }
        }
        final Object newValue = maskNull(value);
        // The slot is written first and then repaired from its old occupant. An old bare level
        // becomes the children of a new entry, and an old entry is reused with the new value. A
        // Map value is always wrapped so that it is never taken for a level.
        Object oldValue = map.put(maskedKey, newValue);
        HierarchyEntry entry = null;
        if (oldValue instanceof Map) {
            entry = new HierarchyEntry();
            entry.children = (Map) oldValue;
            oldValue = null;
        } else if (oldValue instanceof HierarchyEntry) {
            entry = (HierarchyEntry) oldValue;
            oldValue = entry.value;
        } else if (newValue instanceof Map) {
            entry = new HierarchyEntry();
        }
        if (entry != null) {
            entry.value = newValue;
            map.put(maskedKey, entry);
        }
        // A null old value means no mapping existed, including an entry whose value was removed.
        // Replacing a stored null, which is the sentinel here, leaves size unchanged.
        if (oldValue == null) {
            this.size++;
        }
        return unmaskNull(oldValue);
    }

    @Override
    public Object remove(final Object key) {
        Object maskedKey = maskNull(key);
        Map map = this.root;
        if (maskedKey instanceof Object[]) {
            final Object[] keys = (Object[]) maskedKey;
            if (keys.length > 0) {
                final int sizeLessOne = keys.length - 1;
                for (int i = 0; i < sizeLessOne; i++) {
                    maskedKey = maskNull(keys[i]);
                    final Object obj = map.get(maskedKey);
                    if (obj instanceof Map) {
                        map = (Map) obj;
                    } else if (obj instanceof HierarchyEntry) {
                        map = ((HierarchyEntry) obj).children;
                    } else {
                        map = null;
                    }
                    if (map == null) {
                        return null;
                    }
                }
                maskedKey = maskNull(keys[sizeLessOne]);
            } else {
                maskedKey = maskNull(null);
            }
        }
        // Removes the slot and then restores structure. A bare level is put back untouched, and an
        // entry with children returns with its value cleared, so deeper keys survive. Emptied
        // levels stay in place and add nothing to size or to the views.
        Object value = map.remove(maskedKey);
        if (value instanceof Map) {
            map.put(maskedKey, value);
            value = null;
        } else if (value instanceof HierarchyEntry) {
            final HierarchyEntry entry = (HierarchyEntry) value;
            value = entry.value;
            if (entry.children != null) {
                entry.value = null;
                map.put(maskedKey, entry);
            }
        }
        // Only a real stored value lowers size, and a stored null counts because it is the
        // sentinel.
        if (value != null) {
            this.size--;
        }
        return unmaskNull(value);
    }

    @Override
    public void putAll(final Map map) {
        // A null map is ignored. Entries of another MultiKeyedHierarchicalMap carry Object[]
        // paths, so putting them here rebuilds the same hierarchy.
        if (map != null) {
            final Set<Map.Entry> set = map.entrySet();
            for (final Entry entry : set) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public void clear() {
        // Clearing the root drops every level while keeping the root map object itself.
        this.root.clear();
        this.size = 0;
    }

    @Override
    public Set<Object> keySet() {
        // Each key is a new Object[] path with nulls restored, so a key put as "a" appears as the
        // array {"a"}.
        return keySetRecurse(this.root, new HashSet<>(size()), new ArrayList<>());
    }

    /**
     * keys is a shared path stack. Each key is pushed before its slot is examined and popped
     * afterwards, so sibling paths never see each other's keys.
     */
    private static Set<Object> keySetRecurse(final Map map, final Set<Object> set, final List<Object> keys) {
        for (final Entry entry : (Set<Entry>) map.entrySet()) {
            final Object key = entry.getKey();
            final Object value = entry.getValue();
            keys.add(unmaskNull(key));

            if (value instanceof Map<?, ?>) {
                keySetRecurse((Map<?, ?>) value, set, keys);
            } else if (value instanceof HierarchyEntry) {
                if (((HierarchyEntry) value).value != null) {
                    set.add(keys.toArray());
                }
                if (((HierarchyEntry) value).children != null) {
                    keySetRecurse(((HierarchyEntry) value).children, set, keys);
                }
            } else {
                set.add(keys.toArray());
            }
            keys.remove(keys.size() - 1);
        }
        return set;
    }

    @Override
    public Collection values() {
        return valuesRecurse(this.root, new ArrayList<>(size()));
    }

    /**
     * The order follows each level map's iteration order, depth first.
     */
    private static Collection valuesRecurse(final Map map, final Collection<Object> list) {
        for (final Object value : map.values()) {
            if (value instanceof Map<?, ?>) {
                valuesRecurse((Map<?, ?>) value, list);
            } else if (value instanceof HierarchyEntry) {
                if (((HierarchyEntry) value).value != null) {
                    list.add(unmaskNull(((HierarchyEntry) value).value));
                }
                if (((HierarchyEntry) value).children != null) {
                    valuesRecurse(((HierarchyEntry) value).children, list);
                }
            } else {
                list.add(unmaskNull(value));
            }
        }
        return list;
    }

    @Override
    public Set<Map.Entry> entrySet() {
        return entrySetRecurse(this.root, new HashSet<>(size()), new ArrayList<>());
    }

    private static Set<Map.Entry> entrySetRecurse(final Map map, final Set<Map.Entry> set, final List<Object> keys) {
        for (final Entry entry : (Set<Entry>) map.entrySet()) {
            final Object key = entry.getKey();
            final Object value = entry.getValue();
            keys.add(unmaskNull(key));
            if (value instanceof Map<?, ?>) {
                entrySetRecurse((Map<?, ?>) value, set, keys);
            } else if (value instanceof HierarchyEntry) {
                if (((HierarchyEntry) value).value != null) {
                    final Map.Entry mapEntry = new AbstractMap.SimpleEntry(keys.toArray(), unmaskNull(((HierarchyEntry) value).value));
                    set.add(mapEntry);
                }
                if (((HierarchyEntry) value).children != null) {
                    entrySetRecurse(((HierarchyEntry) value).children, set, keys);
                }
            } else {
                final Map.Entry mapEntry = new AbstractMap.SimpleEntry(keys.toArray(), unmaskNull(value));
                set.add(mapEntry);
            }
            keys.remove(keys.size() - 1);
        }
        return set;
    }

    @Override
    public MultiKeyedHierarchicalMap clone() throws CloneNotSupportedException {
        // The clone gets new level maps from the same prototypes and is refilled through putAll.
        // It therefore holds only paths that carry values, and it shares the stored value objects
        // with this map.
        final MultiKeyedHierarchicalMap clone = (MultiKeyedHierarchicalMap) super.clone();
        clone.root = makeNewMap(0);
        clone.size = 0;
        clone.putAll(this);
        return clone;
    }

    private void writeObject(final ObjectOutputStream o) throws IOException {
        o.defaultWriteObject();
        o.writeInt(this.size);
        // Keys and values come from entrySet already unmasked, so the sentinel, whose class is not
        // Serializable, never reaches the stream. readObject reads back exactly the count written
        // above.
        for (final Entry entry : entrySet()) {
            o.writeObject(entry.getKey());
            o.writeObject(entry.getValue());
        }
    }

    private void readObject(final ObjectInputStream o) throws IOException, ClassNotFoundException {
        o.defaultReadObject();
        this.root = makeNewMap(0);
        final int mappingsInStream = o.readInt();
        for (int i = 0; i < mappingsInStream; i++) {
            final Object key = o.readObject();
            final Object value = o.readObject();
            // put masks nulls again and recounts size from 0.
            put(key, value);
        }
    }

    static Object maskNull(final Object obj) {
        return obj == null ? NULL : obj;
    }

    static Object unmaskNull(final Object obj) {
        return obj == NULL ? null : obj;
    }

    static Map makeNewMap(final Map prototype) {
        // Tries the public clone method first, so the new level starts as whatever the prototype's
        // clone returns, entries included. A clone that is not public fails getMethod, and the
        // code falls back to the public no-arg constructor. If both fail, the prototype is
        // rejected.
        final Class clazz = prototype.getClass();
        if (prototype instanceof Cloneable) {
            try {
                final Method method = clazz.getMethod("clone", (Class[]) null);
                return (Map) method.invoke(prototype, (Object[]) null);
            } catch (final SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException
                    | InvocationTargetException ignored) {
                Loggers.logIgnoredThrowable(MultiKeyedHierarchicalMap.logger, ignored);
            }
        }
        try {
            return (Map) clazz.getConstructor().newInstance();
        } catch (final InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException
                | NoSuchMethodException | SecurityException ignored) {
            Loggers.logIgnoredThrowable(MultiKeyedHierarchicalMap.logger, ignored);
            throw new IllegalArgumentException("The provided prototype can neither be cloned nor instantiated by class.");
        }
    }

    Map makeNewMap(final int hierarchyLevel) {
        // With two prototypes, depth 0 uses the first, and depths 1, 2 and beyond all use the
        // second.
        return makeNewMap(this.prototypes[Math.min(this.prototypes.length - 1, hierarchyLevel)]);
    }

    /**
     * A slot that holds a value and a deeper level at once. value is masked, or null once removed,
     * and children stays null until a longer key passes through.
     */
    static final class HierarchyEntry {
        Object value;
        Map    children;

        @Override
        public boolean equals(final Object other) {
            if (!(other instanceof HierarchyEntry)) {
                return false;
            }
            return (this.value == ((HierarchyEntry) other).value || (this.value != null && this.value.equals(((HierarchyEntry) other).value)))
                    && (this.children == ((HierarchyEntry) other).children || (this.children != null && this.children.equals(((HierarchyEntry) other).children)));
        }

        @Override
        public int hashCode() {
            return ((this.children == null) ? 0 : this.children.hashCode()) ^ ((this.value == null) ? 0 : this.value.hashCode());
        }

        @Override
        public String toString() {
            return "[" + this.value + "|" + this.children + "]";
        }
    }
}
