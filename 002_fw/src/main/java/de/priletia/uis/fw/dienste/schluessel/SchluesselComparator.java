/*
 * Supplies comparators that sort keys by display string, long name, short name, ID or rank. All
 * string comparisons go through compareStrings, which ignores case and puts null or empty strings
 * after non-empty ones. The name and ID comparators are shared stateless instances. byRang builds
 * a new comparator around a fallback that is used when neither key has a rank.
 */
package de.priletia.uis.fw.dienste.schluessel;

import java.util.Comparator;

public class SchluesselComparator {

    private static final Comparator<Object> BY_NAME = new ByName();
    private static final Comparator<Schluessel> BY_LANGNAME = new ByLangname();
    private static final Comparator<Schluessel> BY_KURZNAME = new ByKurzname();
    private static final Comparator<Schluessel> BY_ID = new ByID();

    public static Comparator<Object> byName() {
        return BY_NAME;
    }

    public static Comparator<Schluessel> byLangname() {
        return BY_LANGNAME;
    }

    public static Comparator<Schluessel> byKurzname() {
        return BY_KURZNAME;
    }

    public static Comparator<Schluessel> byID() {
        return BY_ID;
    }

    public static Comparator<Schluessel> byRang() {
        return new ByRang(byName());
    }
    
    public static Comparator<Schluessel> byRang(
        Comparator<? super Schluessel> defaultComp)
    {
        return new ByRang(defaultComp);
    }
    
    /**
     * Example: (null, "x") gives 1 and ("x", "") gives -1, so blanks sort last; ("b", "A")
     * compares "b" with "a" and gives a positive result.
     */
    private static int compareStrings(String s1, String s2) {
        if ((s1 == null) || (s1.length() == 0)) {
            if ((s2 == null) || (s2.length() == 0)) {
                return 0;
            }
            return 1;
        }
        if ((s2 == null) || (s2.length() == 0)) {
            return -1;
        }
        return s1.toLowerCase().compareTo(s2.toLowerCase());
    }

    private static class ByName implements Comparator<Object> {
        public int compare(Object o1, Object o2) {
            // Works on any object through toString, so it sorts keys by whatever their toString
            // shows, for example ObjektartAttribut by its display name.
            return compareStrings(o1.toString(), o2.toString());
        }
    }

    private static class ByKurzname implements Comparator<Schluessel> {
        public int compare(Schluessel o1, Schluessel o2) {
            String s1 = o1.getKurzname();
            String s2 = o2.getKurzname();
            return compareStrings(s1, s2);
        }
    }

    private static class ByLangname implements Comparator<Schluessel> {
        public int compare(Schluessel o1, Schluessel o2) {
            String s1 = o1.getLangname();
            String s2 = o2.getLangname();
            return compareStrings(s1, s2);
        }
    }

    private static class ByID implements Comparator<Schluessel> {
        @SuppressWarnings("unchecked")
        public int compare(Schluessel o1, Schluessel o2) {
            Object id1 = o1.getID();
            Object id2 = o2.getID();

            if (id1 == null) {
                return (id2 == null) ? 0 : 1;
            }
            if (id2 == null) {
                return -1;
            }
            // String IDs are compared ignoring case; other Comparable IDs use their natural order,
            // and anything else falls back to comparing toString results.
            if ((id1 instanceof String) && (id2 instanceof String)) {
                return compareStrings((String)id1, (String)id2);
            }
            if (id1 instanceof Comparable) {
                return ((Comparable<Object>)id1).compareTo(id2);
            }
            String s1 = id1.toString();
            String s2 = id2.toString();
            return compareStrings(s1, s2);
        }
    }
    
    private static class ByRang implements Comparator<Schluessel> {
        private final Comparator<? super Schluessel> mDefaultComp;
        
        public ByRang(Comparator<? super Schluessel> comp) {
            mDefaultComp = comp;
        }
        
        public int compare(Schluessel o1, Schluessel o2) {
            // Keys with a rank come before keys without one; the fallback comparator is used only
            // when neither key has a rank.
            if (!(o1 instanceof Schluessel.MitRang)) {
                return (!(o2 instanceof Schluessel.MitRang)) ?
                    mDefaultComp.compare(o1, o2) : 1;
            }
            if (!(o2 instanceof Schluessel.MitRang)) {
                return -1;
            }
            int r1 = ((Schluessel.MitRang)o1).getRang();
            int r2 = ((Schluessel.MitRang)o2).getRang();
            // Equal ranks return 0 without consulting the fallback; Integer.compare avoids the
            // overflow that a subtraction could cause with extreme ranks.
            return Integer.compare(r1, r2);
        }
    }
}
