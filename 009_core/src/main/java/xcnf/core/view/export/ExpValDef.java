package xcnf.core.view.export;

import xcnf.core.keylist.BuildinKeylist;

/**
 * Fixed keylist of the ways an export writes values: the value as stored (1) or the text shown in
 * the table (2).
 */
public final class ExpValDef extends BuildinKeylist<Integer, String> {

    public static final int ORIGINAL_VALUE = 1;
    public static final int DISPLAY_VALUE = 2;

    private static final Object[][] DATA = {
        {ORIGINAL_VALUE, "Originalwert"},
        {DISPLAY_VALUE, "Anzeigewert"}};

    public ExpValDef(final String keylistName) {
        // clone gives the keylist its own outer array; the rows inside stay shared.
        super(keylistName, DATA.clone());
    }
}
