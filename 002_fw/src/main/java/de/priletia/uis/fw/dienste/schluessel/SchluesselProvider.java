/*
 * Process-wide cache of key lists: one full list per key class and one list per class and filter
 * clause, each filled from FWRetrieve on first request. Single keys are not cached, because get
 * passes straight to FWRetrieve.unique. Lists are handed out as unmodifiable views or as fresh
 * arrays, so callers cannot add or remove cached elements through them. flush and flushAll drop
 * entries so that the next request reads again.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWRetrieve;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchluesselProvider {

    private static final SchluesselProvider instance_ = new SchluesselProvider();

    private final Map<Class<?>, List<? extends Schluessel>> mMap;
    /**
     * Filtered lists keyed by the class's toString, a space and the trimmed filter clause.
     */
    private final Map<String, List<? extends Schluessel>> mMapWhere;
    private static final Logger logger =
        LoggerFactory.getLogger(SchluesselProvider.class);

    private SchluesselProvider() {
        mMap = Collections.synchronizedMap(
            new HashMap<Class<?>, List<? extends Schluessel>>());
        mMapWhere = Collections.synchronizedMap(
            new HashMap<String, List<? extends Schluessel>>());
    }

    public static SchluesselProvider getInstance() {
        return instance_;
    }

    public void flushAll() {
        mMap.clear();
        mMapWhere.clear();
    }

    public void flush(Class<?> clazz) {
        mMap.remove(clazz);
        // Keys in mMapWhere are built as class + " " + where; the trailing space keeps this prefix
        // from matching a class whose name merely starts the same.
        String prefix = clazz + " ";
        // Iterating over a synchronizedMap view needs a lock on the map itself; without it a
        // concurrent put could break the iteration.
        synchronized (mMapWhere) {
            Iterator<String> i = mMapWhere.keySet().iterator();
            while (i.hasNext()) {
                String entry = i.next();
                if (entry.startsWith(prefix)) {
                    i.remove();
                }
            }
        }
    }

    /**
     * Liefert den Schlüssel mit der angegebenen ID über FWRetrieve.
     */
    public <S extends Schluessel> S get(Class<S> clazz, Object id) {
        return FWRetrieve.unique(clazz, id);
    }
    
    public <S extends Schluessel> S get(Class<S> clazz, int id) {
        return FWRetrieve.unique(clazz, id);
    }

    @Deprecated
    public Schluessel getSchluessel(Class<? extends Schluessel> clazz, Object id) {
        Schluessel s = get(clazz, id);
        if (s == null) {
            // Never returns null: a missing key becomes an UnbekannterSchluessel that carries the
            // requested ID.
            s = new UnbekannterSchluessel(id);
        }
        return s;
    }

    @Deprecated
    public Schluessel getSchluessel(Class<? extends Schluessel> clazz, int id) {
        return getSchluessel(clazz, Integer.valueOf(id));
    }

    /**
     * Liefert alle Elemente des übergebenen Typs aus der eigenen Tabelle
     * bzw. Liste.
     */
    public <S extends Schluessel> List<S> getAllList(Class<S> clazz) {
        // The view wraps the cached list itself, so the list is shared, but callers cannot add or
        // remove elements through it.
        return Collections.unmodifiableList(
            getAlleSchluesselIntern(clazz));
    }

    /**
     * Liefert alle Elemente des übergebenen Typs aus der eigenen Tabelle
     * bzw. Liste.
     */
    public <S extends Schluessel> List<S> getAllList(Class<S> clazz,
        String where)
    {
        return Collections.unmodifiableList(
            getAlleSchluesselIntern(clazz, where));
    }
    
    /**
     * Liefert alle Schlüssel des übergebenen Typs als neues Array.
     */
    public Schluessel[] getAlleSchluessel(Class<? extends Schluessel> clazz) {
        List<? extends Schluessel> v = getAlleSchluesselIntern(clazz);
        // Copies into a new array, so callers may change the array without touching the cache.
        Schluessel[] result = new Schluessel[v.size()];
        v.toArray(result);
        return result;
    }

    /**
     * Liefert alle Schlüssel des übergebenen Typs als neues Array.
     */
    public Schluessel[] getAlleSchluessel(Class<? extends Schluessel> clazz,
        String where)
    {
        List<? extends Schluessel> v = getAlleSchluesselIntern(clazz, where);
        Schluessel[] result = new Schluessel[v.size()];
        v.toArray(result);
        return result;
    }

    /**
     * Hierdurch wird der SchluesselProvider angewiesen, den gewaehlten
     * Schluessel an Tabelle und Liste zu lesen, ohne ihn zurueckzuliefern.
     */
    public void loadAlleSchluessel(Class<? extends Schluessel> clazz) {
        getAlleSchluesselIntern(clazz);
    }
    
    /**
     * Hierdurch wird der SchluesselProvider angewiesen, den gewaehlten
     * Schluessel an Tabelle und Liste zu lesen, ohne ihn zurueckzuliefern.
     */
    public void loadAlleSchluessel(Class<? extends Schluessel> clazz,
        String where)
    {
        getAlleSchluesselIntern(clazz, where);
    }

    private <S extends Schluessel> List<? extends S> getAlleSchluesselIntern(Class<S> clazz) {
        logger.trace("getAlleSchluessel: {}", clazz);
        List<? extends S> v = (List<? extends S>)mMap.get(clazz);
        if (v == null) {
            // A miss queries all rows; the result is kept until flush or flushAll, so later
            // changes in the table are not seen before then.
            v = FWRetrieve.all(clazz);
            mMap.put(clazz, v);
            logger.trace("retrieved");
        }
        return v;
    }

    private <S extends Schluessel> List<? extends S> getAlleSchluesselIntern(Class<S> clazz, 
        String where)
    {
        if (where == null) {
            return getAlleSchluesselIntern(clazz);
        }
        where = where.trim();
        if (where.length() == 0) {
            return getAlleSchluesselIntern(clazz);
        }
        if (logger.isTraceEnabled()) {
            logger.trace("getAlleSchluessel: " + clazz + " " + where);
        }
        String key = clazz + " " + where;
        List<? extends S> v = (List<? extends S>)mMapWhere.get(key);
        if (v == null) {
            v = FWRetrieve.all(clazz, where);
            mMapWhere.put(key, v);
            // eine reine Sortierung liefert alle Elemente und dient auch als Gesamtliste
            if (mMap.get(clazz) == null) {
                // Example: "ORDER BY KURZNAME" lower-cases to a string that starts with "order",
                // so its result also serves as the full list; "where rang > 0" does not.
                if (where.toLowerCase().startsWith("order")) {
                    mMap.put(clazz, v);
                }
            }
            logger.trace("retrieved");
        }
        return v;
    }
}
