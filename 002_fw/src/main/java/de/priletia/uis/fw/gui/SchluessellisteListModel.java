package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.SchluesselComparator;
import de.priletia.uis.fw.dienste.schluessel.SchluesselDarstellungFactory;
import de.priletia.uis.fw.dienste.schluessel.Schluesselliste;
import de.priletia.uis.fw.dienste.schluessel.SchluessellisteProvider;
import de.priletia.uis.fw.util.FWUtility;

import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.AbstractListModel;

/**
 * List-Model für Schlüsselliste.<br>
 * Hält gleiche Listen im Cache, um mehrfache Instanzen zu vermeiden.<br>
 * Erzeugt und wartet eine ListModel für ein JList
 *
 */
public class SchluessellisteListModel extends AbstractListModel<Object> {
    private static final long serialVersionUID = 1285808978967892014L;

    /**
     * Rufer bekommt eine Referenz auf einen Array, bereit zum direkten
     * Zugriff.
     */
    protected Object[] content;

    /**
     * Merkt sich alle Referenzen auf die bereits instanzierten Schluesselsammlungen.<br>
     * Um daraus konstante Listen-Modelle zu erzeugen.<br>
     */
    private static Hashtable<String, TableEntry> table = new Hashtable<String, TableEntry>();

    /**
     * wenn 1, trägt extra als erstes ein NullElement ein
     */
    protected int wantNullEntry = 0;

    /**
     * wenn 1, steht ein extra Eintrag direkt nach dem NullElement vor dem Inhalt
     */
    protected int wantExtraEntry = 0;

    // Platzhalter für den Leereintrag
    protected NullElement nullElement = new NullElement();

    // extra Element
    protected Object extraElement = null;

    /**
     * Löscht alle gespeicherten Listen<br>
     */
    public static void flushAll() {
        table.clear();
    }

    /**
     * Löscht eine Liste, wird durch übergebene Schluessellisteklasse ermittelt
     * @param schluessellisteClass Klasse der Schluesselliste
     */
    public static void flush(Class<?> schluessellisteClass) {
        // The key must match the key made from s.getClass() in the constructor.
        String key = schluessellisteClass.toString();
        table.remove(key);
    }

    public SchluessellisteListModel() {
        content = new Object[0];
    }

    public SchluessellisteListModel(Class<? extends Schluesselliste> clazz) {
        this(clazz, false);
    }

    public SchluessellisteListModel(Class<? extends Schluesselliste> clazz, boolean createNullEntry) {
        this(SchluessellisteProvider.getInstance().getSchluesselliste(clazz), createNullEntry);
    }

    public SchluessellisteListModel(Schluesselliste s) {
        this(s, false, null);
    }

    public SchluessellisteListModel(Schluesselliste s, boolean createNullEntry) {
        this(s, createNullEntry, null);
    }

    public SchluessellisteListModel(Schluesselliste s, boolean createNullEntry, boolean sorted) {
        this(s, createNullEntry, null, sorted);
    }

    public SchluessellisteListModel(Schluesselliste s, boolean createNullEntry, SchluesselDarstellungFactory sdf) {
        this(s, createNullEntry, sdf, true);
    }

    /**
     * Erzeugt List Model
     * @param s Schluesselliste
     * @param createNullEntry bei true, wird an oberster Stelle ein extra Element 'Leereintrag' eingefügt
     * @param sdf Factory, erzeugt aus einem Schlüssel ein Object, das dargestellt wird im JList<br>
     * muss toString() implementieren <br>
     * mit null wird der Schlüssel in der Liste dargestellt<br>
     * @param sorted bei true, wird nach Namen sortiert, bei false, bleibt die Reihenfolge wie von mitgebracht<br>
     */
    public SchluessellisteListModel(Schluesselliste s, boolean createNullEntry, SchluesselDarstellungFactory sdf,
            boolean sorted) {
        // Vielleicht ist bereits eine Instanz dieser Liste im Cache
        if (createNullEntry) {
            wantNullEntry = 1;
        }
        // The cache is keyed by the class name, so only one list per class is kept. A different
        // list instance or a different factory rebuilds the content and replaces the entry.
        String key = s.getClass().toString();
        TableEntry entry = table.get(key);
        // On a cache hit the cached array is reused as is, so the sorted argument of this call is
        // ignored.
        if (entry != null && s.equals(entry.mListe) && FWUtility.areEqual(sdf, entry.mFactory)) {
            content = entry.mContent;
        }
        else {
            Schluessel[] c = s.holeAlleUnsortiert();
            if (sdf != null) {
                content = createDarstellung(c, sdf);
            }
            else {
                // The array is cloned so that sorting never reorders the array owned by the
                // Schluesselliste.
                content = c.clone();
            }
            if (sorted) {
                Arrays.sort(content, SchluesselComparator.byName());
            }
            // The entry is updated in place, so the models that were built earlier keep their old
            // array.
            if (entry == null) {
                entry = new TableEntry();
                table.put(key, entry);
            }
            entry.mContent = content;
            entry.mListe = s;
            entry.mFactory = sdf;
        }
    }

    private static Object[] createDarstellung(Schluessel[] content, SchluesselDarstellungFactory sdf) {
        Object[] c = new Object[content.length];
        for (int i = 0; i < content.length; i++) {
            c[i] = sdf.create(content[i]);
        }
        return c;
    }

    public SchluessellisteListModel(Schluessel[] keys, boolean createNullEntry) {
        this(keys, createNullEntry, null);
    }

    public SchluessellisteListModel(Schluessel[] keys, boolean createNullEntry, SchluesselDarstellungFactory sdf) {
        if (createNullEntry) {
            wantNullEntry = 1;
        }
        if (sdf == null) {
            // The caller's array is used without copying, so later changes to it show up in the
            // model and the model is not cached.
            content = keys;
        }
        else {
            content = createDarstellung(keys, sdf);
        }
    }

    public SchluessellisteListModel(Object[] c) {
        content = c;
    }

    public SchluessellisteListModel(Object[] c, boolean createNullEntry) {
        content = c;
        if (createNullEntry) {
            wantNullEntry = 1;
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.ListModel#getElementAt(int)
     */
    @Override
    public Object getElementAt(int index) {
        if (wantNullEntry == 1 && index == 0) {
            return nullElement;
        }
        // The extra element sits right after the NullElement. For example, with both present,
        // index 0 is the NullElement, index 1 is the extra element and index 2 is content[0].
        if (wantExtraEntry == 1 && (index - wantNullEntry) == 0) {
            return extraElement;
        }
        // The index is not checked; callers must stay below getSize().
        return content[index - wantNullEntry - wantExtraEntry];
    }

    /* (non-Javadoc)
     * @see javax.swing.ListModel#getSize()
     */
    @Override
    public int getSize() {
        // Content can be null only when a null array is passed to the constructor. In that case
        // the null and extra entries are not counted either.
        if (content == null) {
            return 0;
        }
        else {
            return content.length + wantNullEntry + wantExtraEntry;
        }
    }

    /**
     * Liefert den ersten Eintrag ungleich null, ohne NullElement
     * @return Index des Eintrag, oder -1, wenn kein solches existiert.
     */
    public final int getIndexOfFirstNonNull() {
        int size = getSize();
        for (int i = 0; i < size; i++) {
            Object element = getElementAt(i);
            if (element != null && !(element instanceof NullElement)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Index des Nullelement
     * @return Index des Eintrags mit leerem Eintrag, oder -1
     */
    public final int getIndexOfNull() {
        int size = getSize();
        for (int i = 0; i < size; i++) {
            Object element = getElementAt(i);
            if (element instanceof NullElement) {
                return i;
            }
        }
        return -1;
    }

    /**
     * ist im Model das NullElement
     * @return true, wenn ein NullElement eingetragen ist
     */
    public boolean hasNullelement() {
        return (wantNullEntry == 1);
    }

    /**
     * setzt zusätzliches Element obj in der Liste ein<br>
     * @param obj steht direkt nach dem NullElement vor dem Inhalt
     */
    public void addExtraElement(Object obj) {
        // No event is fired, so views already showing the model do not notice the shift in
        // indices.
        wantExtraEntry = 1;
        extraElement = obj;
    }

    /**
     * entfernt das extra hinzugefügte Element
     */
    public void deleteExtraElement() {
        wantExtraEntry = 0;
        extraElement = null;
    }

    public boolean hasExtraElement() {
        return (wantExtraEntry == 1);
    }

    /**
     * Dummy-Klasse für leeren Eintrag einer Liste, bei der optionalen Option für
     * JComboBox und JList
     */
    public static class NullElement {
        /**
         * Leere Darstellung des Eintrags
         */
        @Override
        public String toString() {
            return "";
        }
    }

    private static class TableEntry {
        public Schluesselliste mListe;
        public Object[] mContent;
        public SchluesselDarstellungFactory mFactory;
    }
}
