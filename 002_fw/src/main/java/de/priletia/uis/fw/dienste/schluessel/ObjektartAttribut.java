/*
 * Describes how a column of an object kind is shown: its display name (klarname) and whether it is
 * visible, read from UIS_OBJEKTART_ATTRIBUT for one FFC/OAC pair. The nested Set loads the rows of
 * one pair into a map keyed by upper-cased column name on the first lookup and keeps them. Set.get
 * resolves a column through a chain of sets: the exact pair, then (FFC,0), then (0,0). If no set
 * has the column, it builds a default entry that shows the column name and is hidden. Sets with
 * OAC 0 are shared through a static cache, so the fallback levels are loaded only once.
 */
package de.priletia.uis.fw.dienste.schluessel;

import de.priletia.uis.fw.FWDBException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWObjektArt;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dbconnect.PrimaryKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ObjektartAttribut implements Schluessel {

    public static final String TABLE = "UIS_OBJEKTART_ATTRIBUT";
    public static final String ATTR_FFC = "FFC";
    public static final String ATTR_OAC = "OAC";
    public static final String ATTR_SPALTENNAME = "SPALTENNAME";
    public static final String ATTR_KLARNAME = "KLARNAME";
    public static final String ATTR_SICHTBAR = "SICHTBAR";

    /**
     * Filled only by Set.get and Set.initMap; the class has no setters, so an instance does not
     * change after a Set has built it.
     */
    private int ffc;
    private int oac;
    private String spaltenname;
    private String klarname;
    private boolean sichtbar;

    public int getFFC() {
        return ffc;
    }

    public int getOAC() {
        return oac;
    }

    public String getSpaltenname() {
        return spaltenname;
    }

    public String getKlarname() {
        return klarname;
    }

    public boolean isSichtbar() {
        return sichtbar;
    }

    @Override
    public String toString() {
        return klarname;
    }

    @Override
    public Object getID() {
        // Built from the same three values that equals compares.
        return PrimaryKey.newFor(new Object[] { ffc, oac, spaltenname });
    }

    @Override
    public Object getExternalID() {
        return getID();
    }

    @Override
    public String getKurzname() {
        return klarname;
    }

    @Override
    public String getLangname() {
        return klarname;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjektartAttribut) {
            // Column names are compared case-sensitively here, whereas Set looks them up by their
            // upper-cased form, so two attributes of one pair whose names differ only in case are
            // unequal.
            return (ffc == ((ObjektartAttribut)o).ffc)
                    && (oac == ((ObjektartAttribut)o).oac)
                    && spaltenname.equals(((ObjektartAttribut)o).spaltenname);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses only spaltenname; equal attributes always share it, so the hash agrees with equals
        // even though ffc and oac are left out.
        return spaltenname.hashCode();
    }

    public static class Set {
        /**
         * Holds only sets whose OAC is 0, that is the (FFC,0) and (0,0) fallback levels; it is
         * never cleared, so each of those levels keeps its rows once they are loaded.
         */
        private static Map<FWObjektArt, Set> mSetCache = new HashMap<FWObjektArt, Set>();

        private final FWObjektArt mArt;
        private final boolean mSearchFFC;
        private final boolean mSearchGlobal;
        /**
         * Null until the first find; afterwards it holds this pair's rows and is not reloaded.
         */
        private Map<Object, ObjektartAttribut> mMap;
        /**
         * Fallback sets for (FFC,0) and (0,0), resolved through getFor on first need and then
         * kept.
         */
        private Set mSetFFC, mSetGlobal;

        /**
         * Liefert ein Set von Objektart-Attribut-Beschreibungen, das zur
         * angegebenen Objektart passt. Beim Suchen (get) wird folgende
         * Suchfolge eingehalten:
         * Zuerst wird über die konkrete Objektart (FFC + OAC) gesucht,
         * falls keine Beschreibung gefunden wird, dann in den
         * Objektart-Beschreibungen mit OAC=0, falls ebenfalls nichts
         * gefunden wird, dann in der Beschreibung (0,0) und falls dort
         * ebenfalls nichts gefunden wird, dann wird auf Default-Werte
         * geschlossen: klarname=spaltenname, sichtbar=false.
         */
        public static synchronized Set getFor(FWObjektArt art) {
            // Only OAC 0 sets are cached; for a specific OAC every call builds a new Set, which
            // queries the table again on its first lookup, while its fallbacks still come from the
            // cache.
            Set result;
            if (art.getOac() == 0) {
                result = mSetCache.get(art);
                if (result == null) {
                    result = new Set(art);
                    mSetCache.put(art, result);
                }
            }
            else {
                result = new Set(art);
            }
            return result;
        }

        private Set(FWObjektArt art) {
            mArt = art;
            // Example: art (5,3) searches itself, then (5,0), then (0,0); art (5,0) or (0,3) skips
            // the (FFC,0) level and goes to (0,0); art (0,0) searches only itself, so a set never
            // falls back onto itself.
            mSearchFFC = (mArt.getFfc() > 0) && (mArt.getOac() > 0);
            mSearchGlobal = (mArt.getFfc() > 0) || (mArt.getOac() > 0);
        }

        public synchronized ObjektartAttribut get(String spaltenname) {
            /*
             * suche in der eigenen Map
             */
            ObjektartAttribut result = null;
            // A failing load (FWException) is swallowed at each level, so a database error makes
            // get fall through to the next level and at worst to the default entry instead of
            // failing.
            try {
                result = find(spaltenname);
                if (result != null) {
                    return result;
                }
            }
            catch (FWException ex) {
            }
            /*
             * suche in der Map mit der Objektart FFC=x,OAC=0
             */
            if (mSearchFFC) {
                if (mSetFFC == null) {
                    FWObjektArt art = new FWObjektArt(mArt.getFfc(), 0);
                    mSetFFC = getFor(art);
                }
                try {
                    result = mSetFFC.find(spaltenname);
                    if (result != null) {
                        return result;
                    }
                }
                catch (FWException ex) {
                }
            }
            /*
             * suche in der globalen Map
             */
            if (mSearchGlobal) {
                if (mSetGlobal == null) {
                    FWObjektArt art = new FWObjektArt(0, 0);
                    mSetGlobal = getFor(art);
                }
                try {
                    result = mSetGlobal.find(spaltenname);
                    if (result != null) {
                        return result;
                    }
                }
                catch (FWException ex) {
                }
            }
            /*
             * nicht gefunden, generiere Default-Wert
             */
            result = new ObjektartAttribut();
            result.ffc = mArt.getFfc();
            result.oac = mArt.getOac();
            result.spaltenname = spaltenname;
            result.klarname = spaltenname;
            result.sichtbar = false;
            return result;
        }

        public synchronized ObjektartAttribut find(String spaltenname)
            throws FWException
        {
            Map<Object, ObjektartAttribut> map = getMap();
            // Returns null when the column has no row for this exact pair; throws only if the map
            // cannot be loaded.
            ObjektartAttribut result = map.get(key(spaltenname));
            return result;
        }

        private Map<Object, ObjektartAttribut> getMap()
            throws FWException
        {
            // The map is filled on first access only; if initMap throws, mMap stays null and is
            // loaded again on the next access.
            if (mMap == null) {
                Map<Object, ObjektartAttribut> map = new HashMap<>();
                initMap(map);
                mMap = map;
            }
            return mMap;
        }

        /*
         * the object in the map is stored with upper case key, so we do too
         */
        private Object key(String spaltenname) {
            // Upper-casing makes lookups ignore case: a request for "name" finds a row stored as
            // "Name" or "NAME". toUpperCase uses the default locale.
            return spaltenname.toUpperCase();
        }
        
        /*
         * Initialisiert die Liste der bekannten Spalten
         */
        private void initMap(Map<Object, ObjektartAttribut> map)
            throws FWException
        {
            PreparedStatement statement = null;
            int ffc = mArt.getFfc(), oac = mArt.getOac();
            try {
                // Only the statement is closed below; the connection comes from Context.current()
                // and is left open here.
                Connection con = getConnection();
                statement = con.prepareStatement(SELECT);
                statement.setInt(1, ffc);
                statement.setInt(2, oac);
                ResultSet res = statement.executeQuery();
                int resCounter = 0;
                while (res.next()) {
                    ObjektartAttribut elem = new ObjektartAttribut();
                    elem.ffc = ffc;
                    elem.oac = oac;
                    elem.spaltenname = res.getString(1);
                    elem.klarname = res.getString(2);
                    // Column positions follow the order in SELECT: column name, display name,
                    // visibility.
                    elem.sichtbar = res.getBoolean(3);
                    // If two rows differ only in the case of their column name, the later row
                    // replaces the earlier one in the map.
                    map.put(key(elem.spaltenname), elem);
                    resCounter += 1;
                    Context.adjustFetchSize(res, resCounter);
                }
                res.close();
            }
            catch (SQLException ex) {
                // SQL errors are wrapped with the object kind in the message; getMap then leaves
                // mMap null, so the next lookup tries again.
                throw new FWDBException(
                    "Fehler beim Zugriff auf Attribute der Objektart " + mArt,
                    ex);
            }
            finally {
                if (statement != null) {
                    try {
                        statement.close();
                    }
                    catch (SQLException ex) {
                    }
                }
            }
        }

        private Connection getConnection() {
            return Context.current().connection;
        }

        /**
         * Built once when the class is initialised; the two placeholders take FFC and OAC in that
         * order.
         */
        private static String SELECT;

        static {
            init();
        }

        private static void init() {
            StringBuffer sb = new StringBuffer();
            sb.append("select ");
            sb.append(ATTR_SPALTENNAME);
            sb.append(", ");
            sb.append(ATTR_KLARNAME);
            sb.append(", ");
            sb.append(ATTR_SICHTBAR);
            sb.append(" from ");
            sb.append(TABLE);
            sb.append(" where ");
            sb.append(ATTR_FFC);
            sb.append(" = ? and ");
            sb.append(ATTR_OAC);
            sb.append(" = ?");
            SELECT = sb.toString();
        }

    }

}
