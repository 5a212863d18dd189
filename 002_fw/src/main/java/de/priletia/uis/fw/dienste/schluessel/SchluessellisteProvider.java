/*
 * Process-wide registry of key lists that holds one instance per list class. Each instance is
 * created by reflection through its no-argument constructor on first request and kept in a
 * Hashtable keyed by the class's toString. getSchluesselliste returns the instance, and
 * loadSchluesselliste only creates it in advance.
 */
package de.priletia.uis.fw.dienste.schluessel;

import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Diese Klasse dient dem Zugriff/Abfrage der Schlüssellisten

public class SchluessellisteProvider {

    private static final Logger logger =
        LoggerFactory.getLogger(SchluessellisteProvider.class);

    private static final SchluessellisteProvider _instance = new SchluessellisteProvider();

    private final Hashtable<String, Schluesselliste> table;

    private SchluessellisteProvider() {
        table = new Hashtable<>();
    }

    public static SchluessellisteProvider getInstance() {
        return _instance;
    }

    public <S extends Schluesselliste> S getSchluesselliste(Class<S> clazz) {
        return findOrCreateSchluesselliste(clazz);
    }

    public void loadSchluesselliste(Class<? extends Schluesselliste> clazz) {
        findOrCreateSchluesselliste(clazz);
    }

    private <S extends Schluesselliste> S findOrCreateSchluesselliste(Class<S> clazz) {

        String name = clazz.toString();

        if (table.containsKey(name)) {
            return (S)table.get(name);
        }

        try {
            S nList = clazz.getDeclaredConstructor().newInstance();
            table.put(name, nList);
            return nList;
        }
        catch (Exception e) {
            if (logger.isWarnEnabled()) {
                logger.warn("SchluessellisteProvider: " + name, e);
            }
        }

        return null;
    }

}
