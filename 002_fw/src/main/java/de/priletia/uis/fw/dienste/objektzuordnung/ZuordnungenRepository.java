/*
 * Routes every read and write of object associations to the table that belongs to the
 * association's kind. Single-item operations resolve that kind through the kind repository. Bulk
 * operations fetch every kind matching a filter and repeat the work per table. Each step builds a
 * fresh ZuordnungenTab with the current user context. The two enumeration classes run their
 * queries lazily and chain the per-table results into one sequence.
 */
package de.priletia.uis.fw.dienste.objektzuordnung;

import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dienste.benutzerverwaltung.BenutzerKontext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

class ZuordnungenRepository {
    private final ObjektartZuordnungenRepository mOAZRepository;
    /**
     * Not final, because setBenutzerKontext may replace it; every ZuordnungenTab reads it when
     * created, including tabs that an open enumeration creates later.
     */
    private BenutzerKontext mBenutzerKontext;
    
    ZuordnungenRepository(
            ObjektartZuordnungenRepository rep, 
            BenutzerKontext bk
    ) {
        mOAZRepository = rep;
        mBenutzerKontext = bk;
    }

    void setBenutzerKontext(BenutzerKontext bk) {
        mBenutzerKontext = bk;
    }
    
    /**
     * Fügt die Zuordnung {@code z} in die Tabelle ihrer Objektartzuordnung ein.
     * @param context Datenbankkontext
     * @param z die einzufügende Zuordnung
     */
    void add(Context context, ZuordnungImpl z) {
        // Takes the kind straight from the association without a repository lookup, so add never
        // raises a not-found exception.
        ObjektartZuordnungImpl mz = z.getObjektartZuordnungImpl();
        ZuordnungenTab tab = new ZuordnungenTab(mz, mBenutzerKontext);
        tab.add(context, z);
    }

    void update(Context context, Zuordnung z) throws ZuordnungNichtGefundenException {
        // Resolves the stored kind first; if it is unknown, the exception is thrown before any
        // table is touched.
        ObjektartZuordnungImpl mz = mOAZRepository.retrieveUnique(context, z.getObjektartZuordnung());
        if (mz == null) {
            throw new ZuordnungNichtGefundenException();
        }
        ZuordnungenTab tab = new ZuordnungenTab(mz, mBenutzerKontext);
        tab.update(context, z);
    }

    void updateAll(Context context, FWUISID uisid, ObjektInfo info) {
        // Wir ändern alle Einträge, die auf uisid verweisen.
        final ZuordnungenFilter filter = new ZuordnungenFilter();
        filter.setUisid1(uisid);
        List<ObjektartZuordnungImpl> mzv = mOAZRepository.retrieveAll(context, filter);
        for (ObjektartZuordnungImpl mz : mzv) {
            ZuordnungenTab tab = new ZuordnungenTab(mz, mBenutzerKontext);
            tab.updateAll(context, uisid, info);
        }
    }
    
    void delete(Context context, Zuordnung z) throws ZuordnungNichtGefundenException {
        ObjektartZuordnungImpl mz = mOAZRepository.retrieveUnique(context, z.getObjektartZuordnung());
        if (mz == null) {
            throw new ZuordnungNichtGefundenException();
        }
        ZuordnungenTab tab = new ZuordnungenTab(mz, mBenutzerKontext);
        tab.delete(context, z);
    }

    void deleteAll(Context context, ZuordnungenFilter filter) {
        // The same filter picks the kinds and, in each table, the rows to check and delete.
        List<ObjektartZuordnungImpl> mzv = mOAZRepository.retrieveAll(context, filter);
        for (ObjektartZuordnungImpl mz : mzv) {
            ZuordnungenTab tab = new ZuordnungenTab(mz, mBenutzerKontext);
            // Wir sparen uns das Delete Statement, wenn select schon keine Zeile
            // liefert.
            if (! tab.retrieveAll(context, filter).isEmpty()) {
                tab.deleteAll(context, filter);
            }
        }
    }

    Vector<ZuordnungImpl> retrieveAll(Context context, ZuordnungenFilter filter) {
        List<ObjektartZuordnungImpl> mzv = mOAZRepository.retrieveAll(context, filter);
        // With no matching kind, no table is queried and a new empty vector is returned.
        if (mzv.size() == 0) {
            return new Vector<ZuordnungImpl>();
        }
        else {
            List<Vector<ZuordnungImpl>> zv = new ArrayList<Vector<ZuordnungImpl>>(mzv.size());
            // Sums the row counts so the merged vector can be sized once; for example, kinds with
            // 3 and 2 rows give a capacity of 5, in kind order then row order.
            int zNumber = 0;
            for (ObjektartZuordnungImpl mz : mzv) {
                ZuordnungenTab tab = new ZuordnungenTab(mz, mBenutzerKontext);
                Vector<ZuordnungImpl> z = tab.retrieveAll(context, filter);
                zv.add(z);
                zNumber += z.size();
            }
            Vector<ZuordnungImpl> z;
            if (zv.size() == 1) {
                z = zv.get(0);
                // Wir lösen nicht auf und senden den enthaltenen Vector zurück.
            }
            else { 
                z = new Vector<ZuordnungImpl>(zNumber);
                for (Vector<ZuordnungImpl> element : zv) {
                    Vector<ZuordnungImpl> ztmp = element;
                    for (ZuordnungImpl element2 : ztmp) {
                        z.addElement(element2);                        
                    }
                }
            }
            return z;
        }
    }        

    ZuordnungsDienst.ResultEnumeration<Zuordnung> retrieveAllEnum(Context context, ZuordnungenFilter filter) {
        List<ObjektartZuordnungImpl> mzv = mOAZRepository.retrieveAll(context, filter);
        // The returned enumeration already holds its first element, so the first query runs here.
        return new RetrieveResult(context, mzv, filter);
    }        

    ZuordnungsDienst.ResultEnumeration<Zuordnung> retrieveAllEnum(Context context, List<? extends FWUISID> uisids, ZuordnungenFilter filter) {
        // Kinds are not looked up here; each UISID gets its own kind lookup while the enumeration
        // advances.
        return new RetrieveResultUISIDs(context, uisids, filter);
    }        

    ZuordnungImpl retrieveUnique(Context context, Zuordnung z) {
        ObjektartZuordnungImpl mz = mOAZRepository.retrieveUnique(context, z.getObjektartZuordnung());
        // Returns null for an unknown kind, while update and delete throw instead.
        if (mz == null) {
            return null;
        } else {
            ZuordnungenTab tab = new ZuordnungenTab(mz, mBenutzerKontext);
            return tab.retrieveUnique(context, z);
        }
    }        
    
    /**
     * Joins the per-kind enumerations into one; mCurrent holds the element fetched ahead, and
     * hasMoreElements is true only while it is non-null.
     */
    private class RetrieveResult implements ZuordnungsDienst.ResultEnumeration<Zuordnung> {
        private final Context mContext;
        private final ZuordnungenFilter mFilter;
        private final Iterator<? extends ObjektartZuordnungImpl> mOAZs;
        private ZuordnungsDienst.ResultEnumeration<Zuordnung> mCurrentEnum;
        private Zuordnung mCurrent;
        /**
         * Keeps only the first error reported by a finished sub-enumeration; later errors are
         * ignored.
         */
        private Throwable mError;
        RetrieveResult(Context context, List<? extends ObjektartZuordnungImpl> mzv, ZuordnungenFilter filter) {
            this.mContext = context;
            this.mFilter = filter;
            this.mOAZs = mzv.iterator();
            // Fetches the first element in advance so hasMoreElements can answer without querying.
            takeNext();
        }

        public boolean hasMoreElements() {
            return mCurrent != null;
        }

        public Zuordnung nextElement() {
            Zuordnung next = mCurrent;
            takeNext();
            return next;
        }

        /**
         * Closes only the sub-enumeration in progress.
         */
        public void close() {
            if (mCurrentEnum != null) {
                mCurrentEnum.close();
            }
        }

        public Throwable getError() {
            return mError;
        }

        /**
         * Serves the next element from the current table while it has rows; otherwise records that
         * table's error and moves on to the next kind.
         */
        private void takeNext() {
            if (mCurrentEnum != null) {
                if (mCurrentEnum.hasMoreElements()) {
                    mCurrent = mCurrentEnum.nextElement();
                    return;
                } else {
                    mCurrent = null;
                    if (mError == null)
                        mError = mCurrentEnum.getError();
                }
                mCurrentEnum = null;
            }

            // Skips kinds without rows. Example: kind A has 0 rows and B has 2. Here A yields
            // nothing and its error is kept, B supplies b1, the next call supplies b2, and then
            // mCurrent becomes null.
            while (mOAZs.hasNext()) {
                ObjektartZuordnungImpl mz = mOAZs.next();
                ZuordnungenTab tab = new ZuordnungenTab(mz, mBenutzerKontext);
                mCurrentEnum = tab.retrieveAllEnum(mContext, mFilter);
                if (mCurrentEnum.hasMoreElements()) {
                    mCurrent = mCurrentEnum.nextElement();
                    return;
                }
                if (mError == null)
                    mError = mCurrentEnum.getError();
            }
            mCurrentEnum = null;
            mCurrent = null;
        }
    }

    /**
     * For each distinct UISID, runs the kind-chaining enumeration with uisid1 set to that UISID
     * and joins the results.
     */
    private class RetrieveResultUISIDs implements ZuordnungsDienst.ResultEnumeration<Zuordnung> {
        private final Context mContext;
        private final ZuordnungenFilter mFilter;
        private final Iterator<? extends FWUISID> mUisids;
        private ZuordnungsDienst.ResultEnumeration<Zuordnung> mCurrentEnum;
        private Zuordnung mCurrent;
        private Throwable mError;
        /**
         * Serves as a set of UISIDs already queried; keys and values are the same object.
         */
        private final Map<FWUISID, FWUISID> mMap;
        public RetrieveResultUISIDs(
                Context context, 
                List<? extends FWUISID> uisids, 
                ZuordnungenFilter filter) 
        {
            this.mContext = context;
            this.mFilter = filter;
            this.mUisids = uisids.iterator();
            mMap = new HashMap<FWUISID, FWUISID>();
            takeNext();
        }

        public boolean hasMoreElements() {
            return mCurrent != null;
        }

        public Zuordnung nextElement() {
            Zuordnung next = mCurrent;
            takeNext();
            return next;
        }

        public void close() {
            if (mCurrentEnum != null) {
                mCurrentEnum.close();
            }
        }

        public Throwable getError() {
            return mError;
        }

        private void takeNext() {
            if (mCurrentEnum != null) {
                if (mCurrentEnum.hasMoreElements()) {
                    mCurrent = mCurrentEnum.nextElement();
                    return;
                } else {
                    if (mError == null)
                        mError = mCurrentEnum.getError();
                }
                mCurrentEnum = null;
                mCurrent = null;
            }
            while (mUisids.hasNext()) {
                FWUISID uisid = mUisids.next();
                // Jede UISID wird nur einmal abgefragt.
                if (mMap.containsKey(uisid)) {
                    // Example: for [u1, u2, u1], u1 and u2 are queried and the second u1 is
                    // skipped.
                    continue;
                }
                mMap.put(uisid, uisid);
                // Points the filter at the current UISID, then calls the outer method, which looks
                // up the matching kinds and returns an enumeration already on its first element.
                mCurrentEnum = retrieveAllEnum(mContext,mFilter.setUisid1(uisid));
                if (mCurrentEnum.hasMoreElements()) {
                    mCurrent = mCurrentEnum.nextElement();
                    return;
                }
                if (mError == null)
                    mError = mCurrentEnum.getError();
            }
            mCurrentEnum = null;
            mCurrent = null;
            return;
        }
    }
}
