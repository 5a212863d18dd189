package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.SchluesselDarstellungFactory;
import de.priletia.uis.fw.dienste.schluessel.Schluesselliste;
import de.priletia.uis.fw.util.FWUtility;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;

/**
 * List-Model für Schlüsselliste.<br>
 * Nutzt alle Funktionen von SchluessellisteListModel zum sortieren, casheing, darstellen, Leereintrag.<br>
 * Zusätzliche Funktionen: Filter, Suche für ComboBox (autocomplete).<br>
 * Erzeugt und wartet eine ComboBoxModel für ein JComboBox<br>
 *
 */
public class SchluessellisteComboBoxModel extends SchluessellisteListModel implements ComboBoxModel<Object> {
    /**
     * Extends the list model with a selection, an optional filtered view and text lookup for
     * editable combo boxes.
     */
    private static final long serialVersionUID = -4026716992964489612L;

    /**
     * Aktuelles Element, kann null sein
     */
    private Object mSelected;

    /**
     * wenn true, werden auch Teilstrings der Einträge gefunden
     */
    private boolean mSubstringMatch = false;

    /**
     * wenn true, wird bei fehlendem Treffer der eingegebene String übernommen, bei false wird null geliefert
     */
    private boolean mNoMatch = false;

    /**
     * Liste der Einträge beim Filtern
     */
    private List<Object> mFilter = null;

    /**
     * String nach dem gefiltert wurde. Beliebiger String.<br>
     * '*' am Anfang: bedeutet in beliebiger Stelle des Einträge
     */
    private String mFilterPattern = null;

    /**
     * aktueller Eintrag bei gefiltert
     */
    private Object mSelectedCandidate;

    public SchluessellisteComboBoxModel() {
    }

    public SchluessellisteComboBoxModel(Class<? extends Schluesselliste> clazz) {
        super(clazz);
    }

    public SchluessellisteComboBoxModel(Class<? extends Schluesselliste> clazz, boolean createNullEntry) {
        super(clazz, createNullEntry);
    }

    public SchluessellisteComboBoxModel(Schluesselliste s) {
        super(s);
    }

    public SchluessellisteComboBoxModel(Schluesselliste s, boolean createNullEntry, SchluesselDarstellungFactory sdf) {
        super(s, createNullEntry, sdf);
    }

    public SchluessellisteComboBoxModel(Schluesselliste s, boolean createNullEntry, SchluesselDarstellungFactory sdf,
            boolean sorted) {
        super(s, createNullEntry, sdf, sorted);
    }

    public SchluessellisteComboBoxModel(Schluesselliste s, boolean createNullEntry) {
        super(s, createNullEntry, null);
    }

    public SchluessellisteComboBoxModel(Schluesselliste s, boolean createNullEntry, boolean sorted) {
        super(s, createNullEntry, null, sorted);
    }

    public SchluessellisteComboBoxModel(Schluessel[] s, boolean createNullEntry, SchluesselDarstellungFactory sdf) {
        super(s, createNullEntry, sdf);
    }

    public SchluessellisteComboBoxModel(Schluessel[] s, boolean createNullEntry) {
        super(s, createNullEntry, null);
    }

    public SchluessellisteComboBoxModel(Object[] c) {
        super(c);
    }

    public SchluessellisteComboBoxModel(Object[] c, boolean createNullEntry) {
        super(c, createNullEntry);
    }

    /**
     * Setzt die Auswahl; ein String wird über entryFor in einen Eintrag der Liste umgesetzt
     */
    @Override
    public void setSelectedItem(Object anItem) {
        // Any call made while a filter is active fires an event even if the selection stays the
        // same, because removing the filter changes the list size and content.
        boolean fireEvent = (mFilterPattern != null);
        Object newSelected;
        // The pattern itself coming back (the editor text typed while filtering) selects the
        // candidate worked out in setFilter instead of searching again.
        if (mFilterPattern != null && mFilterPattern.equals(anItem)) {
            removeFilter();
            newSelected = mSelectedCandidate;
        }
        else {
            // The filter is always removed first, so entryFor and later size queries see the full
            // list, including the null and extra entries.
            removeFilter();
            if (anItem instanceof String) {
                newSelected = entryFor((String) anItem);
            }
            else {
                newSelected = anItem;
            }
        }
        // A null result maps to the placeholder whenever a null entry exists, so mSelected is null
        // only in models without one.
        if (hasNullelement() && newSelected == null) {
            newSelected = nullElement;
        }
        if (!FWUtility.areEqual(newSelected, mSelected)) {
            mSelected = newSelected;
            fireEvent = true;
        }
        if (fireEvent) {
            // Index -1 for both bounds marks a change of the selection rather than of a range of
            // entries, as the ComboBoxModel contract expects.
            fireContentsChanged(this, -1, -1);
        }
    }

    /**
     * Sucht einen Eintrag der Liste zu dem String.<br>
     * Wenn es einen Treffer gibt wird der gefundene Eintrag zurückgegeben.<br>
     * Bei Misserfolg, wird null oder der String geliefert, je nach dem wie setNoMatch gesetzt hat.<br>
     */
    public Object entryFor(String aString) {
        // erst exakt mit trim, dann substring wenn eingeschaltet
        String trimmed = aString.trim();

        // aktueller Eintrag, wird nicht nochmal gesucht
        if (mSelected != null && representation(mSelected).equals(trimmed)) {
            return mSelected;
        }
        // Order of the search: the current selection, then an exact match, then a case-insensitive
        // match, then a substring match if enabled. The first hit wins.
        Object result;
        result = findEntryExact(trimmed);
        if (result != null) {
            return result;
        }
        if (mSubstringMatch) {
            result = findEntrySubstring(trimmed);
            if (result != null) {
                return result;
            }
        }
        // The untrimmed input is returned, so surrounding spaces typed by the user are kept when
        // free text is allowed.
        if (mNoMatch) {
            return aString;
        }
        // At this point result is always null.
        return result;
    }

    /* (non-Javadoc)
     * @see javax.swing.ListModel#getElementAt(int)
     */
    @Override
    public Object getElementAt(int index) {
        // The bounds check uses the filtered size while a filter is active. Out-of-range indices
        // return null instead of throwing.
        if (index >= 0 && index < getSize()) {
            if (mFilter != null) {
                return mFilter.get(index);
            }
            return super.getElementAt(index);
        }
        return null;
    }

    /**
     * Gibt Anzahl der Einträge im ComboBox an
     * Beim Filtering wird die Filterliste ausgelesen
     * @see javax.swing.ListModel#getSize()
     */
    @Override
    public int getSize() {
        if (mFilter != null) {
            return mFilter.size();
        }
        return super.getSize();
    }

    // Funktionen für Filterfähigkeit
    public void removeFilter() {
        mFilter = null;
        mFilterPattern = null;
    }

    /**
     * A leading run of '*' switches to a contains search, for example "**ab" matches "Grab".
     * Without a star the search is a case-insensitive prefix match. An empty pattern clears the
     * list but still sets mFilterPattern. A null pattern throws.
     */
    public void setFilter(String pattern) {
        removeFilter();
        mFilterPattern = pattern;
        if (pattern.length() == 0) {
            mFilter = null;
        }
        else {
            boolean prefixMatch = pattern.charAt(0) != '*';
            if (!prefixMatch) {
                // remove stars
                int length = pattern.length();
                int j;
                for (j = 0; j < length && pattern.charAt(j) == '*'; j++) {
                }
                pattern = pattern.substring(j);
            }
            // The filter was just removed, so the entries are taken from the full list, including
            // the NullElement, whose text "" matches any prefix search and any empty contains
            // search.
            int size = getSize();
            List<Object> filter = new ArrayList<Object>(size);
            if (prefixMatch) {
                String patternLower = pattern.toLowerCase();
                for (int i = 0; i < size; i++) {
                    Object entry = getElementAt(i);
                    String entryString = representation(entry).toLowerCase();
                    if (entryString.startsWith(patternLower)) {
                        filter.add(entry);
                    }
                }
            }
            else {
                String patternLower = pattern.toLowerCase();
                for (int i = 0; i < size; i++) {
                    Object entry = getElementAt(i);
                    String entryString = representation(entry).toLowerCase();
                    if (entryString.indexOf(patternLower) >= 0) {
                        filter.add(entry);
                    }
                }
            }
            mFilter = filter;
        }
        // The candidate is searched in the filtered list, because mFilter is already set. If
        // nothing matches, it falls back to the current selection, then to the free text if
        // allowed, and otherwise to the first filtered entry. It can stay null on an empty list.
        mSelectedCandidate = findEntryExact(pattern);
        if (mSelectedCandidate == null && mSelected != null) {
            mSelectedCandidate = findEntryExact(representation(mSelected));
        }
        if (mSelectedCandidate == null) {
            if (mNoMatch) {
                mSelectedCandidate = pattern;
            }
            else if (getSize() > 0) {
                mSelectedCandidate = getElementAt(0);
            }
        }
    }

    /**
     * Baut eine String-Darstellung des Schlüssels bzw. Objekts
     * Wenn toString() null liefert, wird leeres String zurückgegeben
     * @return Darstellung des Schlüssels
     */
    private static String representation(Object obj) {
        // Elements must not be null. An extra element set to null would throw here.
        String objString = obj.toString();
        if (objString == null) {
            return "";
        }
        return objString;
    }

    /**
     * Sucht nach einem Schlüssel dessen Name den keyString als Substring enthält
     * @param keyString
     * @return Object oder null
     */
    private Object findEntrySubstring(String keyString) {
        int size = getSize();
        String substring = keyString.toLowerCase();
        for (int i = 0; i < size; i++) {
            Object entry = getElementAt(i);
            String vergleichsString = representation(entry).toLowerCase();
            if (vergleichsString.indexOf(substring) >= 0) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Sucht exakten Schlüssel, exact nach Name, wenn nicht gefunden, dann durch ignorieren von Groß/Kleinschreibung
     * Bei leerem keyString wird nur exakt gesucht
     * @param keyString
     * @return Schlüssel oder null
     */
    private Object findEntryExact(String keyString) {
        // With keyString "" only entries showing "" match, for example the NullElement.
        int size = getSize();
        Object result = null;
        // exact find
        for (int i = 0; i < size; i++) {
            result = getElementAt(i);
            String vergleichsString = representation(result);
            if (keyString.equals(vergleichsString)) {
                return result;
            }
        }
        // wenn keystring eine Null-Länge hat, wird nix mehr angewendet
        if (keyString.length() == 0) {
            return null;
        }
        // lowercase find
        String lowerstring = keyString.toLowerCase();
        for (int i = 0; i < size; i++) {
            result = getElementAt(i);
            String vergleichsString = representation(result).toLowerCase();
            if (lowerstring.equals(vergleichsString)) {
                return result;
            }
        }
        return null;
    }

    /**
     * @see javax.swing.ComboBoxModel#getSelectedItem()
     */
    @Override
    public Object getSelectedItem() {
        // The placeholder is never handed out; callers see null instead.
        if (mSelected instanceof NullElement) {
            return null;
        }
        return mSelected;
    }

    /**
     * Einstellung Teilstring werden auch gefunden.<br>
     * Default: false<br>
     */
    public final void setSubstringMatch(boolean val) {
        mSubstringMatch = val;
    }

    public final boolean getSubstringMatch() {
        return mSubstringMatch;
    }

    /**
     * Einstellung bei eingetragener Zeile, die nicht in der Liste vorkommt.<br>
     * Default: false: es wird kein Eintrag gefunden<br>
     * true: der eingegebene Text wird übernommen<br>
     */
    public final void setNoMatch(boolean val) {
        mNoMatch = val;
    }

    public final boolean getNoMatch() {
        return mNoMatch;
    }

}
