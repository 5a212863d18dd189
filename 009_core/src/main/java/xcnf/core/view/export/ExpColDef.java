package xcnf.core.view.export;

import xcnf.core.keylist.BuildinKeylist;

/**
 * Fixed keylist of the ways an export names its columns: by column label (1 and 2) or by mask
 * label (3); 0 writes no name.
 */
public final class ExpColDef extends BuildinKeylist<Integer, String> {

    public static final int NONE = 0;
    public static final int COLUMN_LABEL = 1;
    /**
     * CSV_LABEL is the default when a profile has no cd tag.
     */
    public static final int CSV_LABEL = 2;
    public static final int MASK_LABEL = 3;

    private static final Object[][] DATA = {
        {NONE, "keine Spaltenüberschrift"},
        {COLUMN_LABEL, "Spaltenbeschriftung"},
        {CSV_LABEL, "Spaltenbeschriftung (einzeilig)"},
        {MASK_LABEL, "Maskenbeschriftung"}};

    public ExpColDef(final String keylistName) {
        // clone gives the keylist its own outer array. The {key, label} rows inside are still
        // shared with DATA.
        super(keylistName, DATA.clone());
    }
}
